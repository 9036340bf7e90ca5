package detect;

import report.AppConfig;
import check.AbstractCheck;
import check.CheckResult;
import check.Logger;
import app.security.prefs.FlagKeys;
import app.security.prefs.FlagStore;
import app.util.crypt.StringCipher;

public abstract class BaseCheck extends AbstractCheck {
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
        return false;
    }

    private void setFlag(boolean flag) {
        this.flagStore.set(FlagKeys.FlagKey.ROOTED, flag);
    }

    public void applyResult(CheckResult checkResult) {
        setFlag(checkResult.isDetected());
        addResult(StringCipher.decrypt(""), checkResult);
        if (checkResult.shouldCount()) {
            addCount(StringCipher.decrypt(""), 1);
        }
        if (checkResult.isDetected()) {
            this.logger.log(1, StringCipher.decrypt(""));
        }
    }
}
