/*
 * Stores the outcome of a settings check as a flag and reports it to the base task. The flag is
 * written for every result, then the result is recorded under a fixed key. Only a detected result
 * also sets an integer marker to 1 and logs at level 1, and only when two decrypted strings match.
 */
package app.emulator.detect;

import app.security.prefs.FlagStore;

public abstract class AbstractSettingsTask extends app.core.security.engine.task.AbstractTask {

    private final FlagStore flagStore;
    private final app.core.security.engine.task.Logger logger;

    public AbstractSettingsTask(report.AppConfig config, FlagStore flagStore, app.core.security.engine.task.Logger logger) {
        super(config);
        this.flagStore = flagStore;
        this.logger = logger;
    }

    private void storeFlag(boolean value) {
        this.flagStore.updateFlag(app.security.prefs.FlagKeys.FlagKey.SETTINGS_CHECK, value);
    }

    /**
     * The flag is written before anything else, so it reflects the latest result even if recording
     * or logging later throws. A result that is not detected still updates the flag (to false) and
     * is still recorded.
     */
    public void handleResult(app.core.security.engine.task.CheckResult result) {
        this.storeFlag(result.isDetected());
        this.record(app.util.crypt.StringCipher.decrypt(""), result);
        // Both marker and log steps run only when these two decrypted strings are equal; otherwise
        // only the flag and the record are updated.
        if (app.util.crypt.StringCipher.decrypt("").equals(app.util.crypt.StringCipher.decrypt(""))) {
            if (result.isDetected()) {
                this.putInt(app.util.crypt.StringCipher.decrypt(""), 1);
            }

            if (result.isDetected()) {
                this.logger.log(1, app.util.crypt.StringCipher.decrypt(""));
            }
        }

    }

    /**
     * Returns false without any condition, so callers that check this see every subclass that does
     * not override it as disabled.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    static {
        app.util.crypt.StringCipher.decrypt("");
        app.util.crypt.StringCipher.decrypt("");
    }
}
