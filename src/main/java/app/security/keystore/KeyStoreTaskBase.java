/*
 * Base for key store checks. It records each check result under a fixed key and, for a detected
 * result, sets an integer marker to 1 and logs at level 1.
 */
package app.security.keystore;

public abstract class KeyStoreTaskBase extends app.core.security.engine.task.AbstractTask {

    private final app.core.security.engine.task.Logger logger;

    public KeyStoreTaskBase(report.AppConfig config, app.core.security.engine.task.Logger logger) {
        super(config);
        this.logger = logger;
    }

    /**
     * Recording happens for every result. The marker and the log happen only when isDetected is
     * true, and in that order.
     */
    public void handleResult(app.core.security.engine.task.CheckResult result) {
        this.record(app.util.crypt.StringCipher.decrypt(""), result);
        if (result.isDetected()) {
            this.putInt(app.util.crypt.StringCipher.decrypt(""), 1);
        }

        if (result.isDetected()) {
            this.logger.log(1, app.util.crypt.StringCipher.decrypt(""));
        }

    }

    /**
     * Always returns false unless a subclass overrides it.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    static {
        app.util.crypt.StringCipher.decrypt("");
    }
}
