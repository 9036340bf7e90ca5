/*
 * Supplies the reference values the checks compare against: the build tags from Build.TAGS, one
 * fixed path list, and the allowed installers and signing-certificate hash, both read from the
 * config on every call.
 */
package app.core.security.engine.info;

import android.os.Build;

import app.util.crypt.StringCipher;
import com.zallador.talsec_security.security.core.TalsecConfig;

// What the checks compare the app and device with, taken from the app's TalsecConfig
public class AppInfoSource {
    /**
     * Built once when the class loads, and getPaths returns this same array every time.
     */
    private static final String[] PATHS = {StringCipher.decrypt("")};

    private final TalsecConfig config;

    public AppInfoSource(TalsecConfig config) {
        this.config = config;
    }

    public String getBuildTags() {
        return Build.TAGS;
    }

    public String[] getPaths() {
        return PATHS;
    }

    public String[] getInstallers() {
        return config.getAllowedInstallers();
    }

    public String getSignatureHash() {
        return config.getSigningCertHash();
    }
}
