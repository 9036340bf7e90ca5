/*
 * Receives local broadcasts that carry a threat type string and dispatches each one to a callback
 * method. register subscribes the receiver through LocalBroadcastManager for a single action, so
 * only intents sent inside this app's process reach onReceive. onReceive reads the type from one
 * extra, selects a case by the string's hashCode, and confirms the match with equals against a
 * decrypted constant before calling the listener. Two types are routed to a SecondaryCallback and
 * are skipped while it is null, as the constructor leaves it.
 */
package com.zallador.talsec_security.security.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.crypt.StringCipher;

/**
 * Utilize as a broadcast receiver
 */
public class ThreatBroadcastReceiver extends BroadcastReceiver {

    private final ThreatCallback listener;
    private final SecondaryCallback secondaryListener;

    /**
     * The action and the extra key are decrypted once when the class loads, and senders must use
     * the same values for delivery to work.
     */
    private final static String ACTION_INTENT = StringCipher.decrypt("");
    private final static String EXTRA_KEY = StringCipher.decrypt("");

    /**
     * An interface taking care of realtime threat detection
     */
    public interface ThreatCallback {
        void onRootDetected();
        void onDebuggerDetected();
        void onEmulatorDetected();
        void onTamperDetected();
        void onUnofficialStore();
        void onHookDetected();
        void onScreenshot();
    }

    public interface SecondaryCallback {
        void onSecondary();
        void onPrimary();
    }

    /**
     * A null listener is rejected here, so onReceive can call it without a check.
     */
    public ThreatBroadcastReceiver(ThreatCallback listener) {
        if (listener == null) {
            throw new IllegalArgumentException(StringCipher.decrypt(""));
        }
        this.listener = listener;
        this.secondaryListener = null;
    }

    public void register(Context context) {
        if (context == null) {
            throw new IllegalArgumentException(StringCipher.decrypt(""));
        }

        // The filter matches only ACTION_INTENT, and LocalBroadcastManager delivers matching
        // intents on the main thread.
        LocalBroadcastManager.getInstance(context).registerReceiver(this,
                new IntentFilter(ACTION_INTENT));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without the extra are ignored before any matching is attempted.
        if (intent == null || !intent.hasExtra(EXTRA_KEY)) return;
        String threatType = intent.getStringExtra(EXTRA_KEY);

        if (context == null) return;

        // Threat types are matched by hash first, then by their decrypted name
        switch (threatType.hashCode()) {
            // The hash only narrows the candidates; equals confirms the match, because different
            // strings can share a hashCode.
            case -1226736817:
                if (threatType.equals(StringCipher.decrypt(""))) {
                    listener.onHookDetected();
                }
                break;
            case -881046147:
                if (threatType.equals(StringCipher.decrypt(""))) {
                    listener.onEmulatorDetected();
                }
                break;
            case -328950239:
                if (threatType.equals(StringCipher.decrypt(""))) {
                    // Primary and secondary events are dropped when no SecondaryCallback is set.
                    if (secondaryListener != null) {
                        secondaryListener.onPrimary();
                    }
                }
                break;
            case 3506402:
                if (threatType.equals(StringCipher.decrypt(""))) {
                    listener.onTamperDetected();
                }
                break;
            case 95458899:
                if (threatType.equals(StringCipher.decrypt(""))) {
                    listener.onScreenshot();
                }
                break;
            case 99463088:
                if (threatType.equals(StringCipher.decrypt(""))) {
                    listener.onRootDetected();
                }
                break;
            case 639597323:
                if (threatType.equals(StringCipher.decrypt(""))) {
                    if (secondaryListener != null) {
                        secondaryListener.onSecondary();
                    }
                }
                break;
            case 1336193813:
                if (threatType.equals(StringCipher.decrypt(""))) {
                    listener.onUnofficialStore();
                }
                break;
            case 1556684755:
                if (threatType.equals(StringCipher.decrypt(""))) {
                    listener.onDebuggerDetected();
                }
                break;
            // Unknown threat types are ignored.
            default:
                break;
        }
    }
}
