/*
 * Base for detection tasks: applyResult copies a CheckResult's detected state into the flag store
 * under the ROOTED key and records the result. On detection it also stores an integer 1 and writes
 * a level-1 log entry.
 */
package detect;

import report.AppConfig;
import app.core.security.engine.task.AbstractTask;
import app.core.security.engine.task.CheckResult;
import app.core.security.engine.task.Logger;
import app.security.prefs.FlagKeys;
import app.security.prefs.FlagStore;
import app.util.crypt.StringCipher;

public abstract class BaseCheck extends AbstractTask {
    static {
        StringCipher.decrypt("");
        StringCipher.decrypt("");
    }

    private final Logger logger;
    private final FlagStore flagStore;

    public BaseCheck(AppConfig appConfig, FlagStore flagStore, Logger logger) {
        super(appConfig);
        this.flagStore = flagStore;
        this.logger = logger;
    }

    @Override
    public boolean isEnabled() {
        // Returns a fixed false, and RootDetector does not override it.
        return false;
    }

    private void setFlag(boolean flag) {
        this.flagStore.updateFlag(FlagKeys.FlagKey.ROOTED, flag);
    }

    public void applyResult(CheckResult checkResult) {
        // Runs for clean results too, so the ROOTED flag gets false when nothing was detected.
        setFlag(checkResult.isDetected());
        record(StringCipher.decrypt(""), checkResult);
        if (checkResult.isDetected()) {
            putInt(StringCipher.decrypt(""), 1);
        }
        if (checkResult.isDetected()) {
            this.logger.log(1, StringCipher.decrypt(""));
        }
    }
}
