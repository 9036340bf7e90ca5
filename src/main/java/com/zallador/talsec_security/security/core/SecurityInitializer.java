package com.zallador.talsec_security.security.core;

import android.content.Context;

import app.util.crypt.StringCipher;
import app.util.security.threat.monitor.ThreatMonitor;

public final class SecurityInitializer extends SecurityBase {
    /**
     * Initialize the Talsec security class
     *
     * @param context application context
     * @param  config Talsec Config.
     */
    public static void initialize(Context context, TalsecConfig config) {
        if (context == null) {
            throw new IllegalArgumentException(StringCipher.decrypt(""));
        }

        ThreatMonitor.start(context, config);
    }

}
