/*
 * Base class for checks that report through onResult. It sets the INTEGRITY flag in the FlagStore
 * to the detection and records the result in the config details. Only when something was detected
 * does it also add the int 1 to the details and log at level 1.
 */
package app.emulator.base;

import app.core.security.engine.task.AbstractTask;
import app.core.security.engine.task.CheckResult;
import app.core.security.engine.task.Logger;
import app.security.prefs.FlagKeys;
import app.security.prefs.FlagStore;
import app.util.crypt.StringCipher;
import report.AppConfig;

public abstract class DetectionReporter extends AbstractTask {
    private final FlagStore flagStore;
    private final Logger logger;

    public DetectionReporter(AppConfig appConfig, FlagStore flagStore, Logger logger) {
        super(appConfig);
        this.flagStore = flagStore;
        this.logger = logger;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    public void onResult(CheckResult checkResult) {
        flagStore.updateFlag(FlagKeys.FlagKey.INTEGRITY, checkResult.isDetected());
        record(StringCipher.decrypt(""), checkResult);
        if (checkResult.isDetected()) {
            putInt(StringCipher.decrypt(""), 1);
            logger.log(1, StringCipher.decrypt(""));
        }
    }
}
