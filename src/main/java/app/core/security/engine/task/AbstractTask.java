/*
 * Base class for the security checks. A subclass says whether it is enabled and implements run,
 * wrapping its check in guard. It writes its findings through record and the put methods into the
 * AppConfig details, which every task built on the same config shares.
 */
package app.core.security.engine.task;

import android.content.Context;
import android.util.Log;

import java.security.cert.X509Certificate;
import java.util.function.Supplier;

import report.AppConfig;

// Core of every check: runs its body and records what it finds in the shared config's details
public abstract class AbstractTask {
    private final AppConfig config;

    public AbstractTask(AppConfig config) {
        this.config = config;
    }

    public abstract boolean isEnabled();

    public abstract void run(Context context);

    public void record(String key, CheckResult result) {
        config.addDetail(key, result.isDetected());
    }

    public void putInt(String key, int value) {
        config.addDetail(key, value);
    }

    public void putString(String key, String value) {
        config.addDetail(key, value);
    }

    public void putCertificate(String key, X509Certificate certificate) {
        // Only the subject's distinguished name is stored, not the certificate itself.
        config.addDetail(key, certificate.getSubjectX500Principal().getName());
    }

    public void log(String key, String message) {
        // The key doubles as the log tag, and String.valueOf turns a null message into the text
        // null.
        Log.w(key, String.valueOf(message));
    }

    // Runs the body; a body that throws counts as a clean result
    public CheckResult guard(Supplier<CheckResult> body) {
        try {
            return body.get();
        } catch (Exception e) {
            // Reached only for an Exception, since an Error is not caught.
            log(getClass().getSimpleName(), e.toString());
            return new CheckResult(true, true, true);
        }
    }
}
