/*
 * start spawns a named thread that sets up the shared state for one round of checks: an AppConfig
 * collecting details, a FlagStore over IdentityPrefs, a Logger and an AppInfoSource built from the
 * TalsecConfig. The six checks then run once each, in array order, on that thread, and they share
 * those objects.
 */
package app.util.security.threat.monitor;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.security.engine.info.AppInfoSource;
import app.core.security.engine.task.AbstractTask;
import app.core.security.engine.task.Logger;
import app.emulator.base.IntegrityChecker;
import app.emulator.detect.EmulatorCheck;
import app.security.check.RootCheck;
import app.security.check.SignatureCheck;
import app.security.keystore.RsaKeyStoreChecker;
import app.security.prefs.FlagStore;
import app.security.prefs.IdentityPrefs;
import app.util.crypt.StringCipher;
import com.zallador.talsec_security.security.core.TalsecConfig;
import detect.RootDetector;
import report.AppConfig;

// Runs every security check in the background; each threat a check logs goes out as a local broadcast
public final class ThreatMonitor {
    /**
     * The action and extra name are decrypted once, at class load; anything listening for these
     * broadcasts must register for the same decrypted action.
     */
    private static final String ACTION_INTENT = StringCipher.decrypt("");
    private static final String EXTRA_KEY = StringCipher.decrypt("");

    private ThreatMonitor() {
    }

    public static void start(Context context, TalsecConfig config) {
        // The thread is neither kept nor joined; start returns at once, and the checks finish
        // later, off the caller's thread.
        new Thread(() -> runChecks(context, config), ThreatMonitor.class.getSimpleName()).start();
    }

    private static void runChecks(Context context, TalsecConfig config) {
        AppConfig appConfig = new AppConfig();
        FlagStore flags = new FlagStore(new IdentityPrefs(context));
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        // Each reported threat becomes its own Intent carrying the threat as the extra;
        // LocalBroadcastManager delivers it only inside this app's process.
        Logger logger = (level, threat) -> broadcasts.sendBroadcast(new Intent(ACTION_INTENT).putExtra(EXTRA_KEY, threat));
        AppInfoSource info = new AppInfoSource(config);
        // All checks share appConfig and logger; all but RsaKeyStoreChecker also share the flags
        // store, so what an earlier check stores there is already present when later ones run.
        AbstractTask[] tasks = {
                new RootDetector(appConfig, flags, logger),
                new RootCheck(appConfig, flags, logger, info),
                new SignatureCheck(appConfig, flags, logger, info),
                new IntegrityChecker(appConfig, flags, logger),
                new EmulatorCheck(appConfig, flags, logger),
                new RsaKeyStoreChecker(appConfig, logger, context)
        };
        for (AbstractTask task : tasks) {
            // Only RuntimeException is caught; an Error thrown by a check still ends the thread
            // and skips the checks after it.
            try {
                task.run(context);
            } catch (RuntimeException e) {
                // one failing check does not stop the others
                Log.w(task.getClass().getSimpleName(), e);
            }
        }
    }
}
