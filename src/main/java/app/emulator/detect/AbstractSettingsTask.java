package app.emulator.detect;

import app.security.prefs.FlagStore;

public abstract class AbstractSettingsTask extends app.security.check.AbstractTask {

    private final FlagStore flagStore;
    private final app.security.check.Logger logger;

    public AbstractSettingsTask(report.AppConfig config, FlagStore flagStore, app.security.check.Logger logger) {
        super(config);
        this.flagStore = flagStore;
        this.logger = logger;
    }

    private void storeFlag(boolean value) {
        this.flagStore.setFlag(app.security.prefs.FlagKeys.FlagKey.SETTINGS_CHECK, value);
    }

    public void execute(app.security.check.CheckResult result) {
        this.storeFlag(result.b());
        this.reportResult(app.util.crypt.StringCipher.decrypt(""), result);
        if (app.util.crypt.StringCipher.decrypt("").equals(app.util.crypt.StringCipher.decrypt(""))) {
            if (result.c()) {
                this.reportCode(app.util.crypt.StringCipher.decrypt(""), 1);
            }

            if (result.b()) {
                this.logger.log(1, app.util.crypt.StringCipher.decrypt(""));
            }
        }

    }

    @Override
    public boolean isSupported() {
        return false;
    }

    static {
        app.util.crypt.StringCipher.decrypt("");
        app.util.crypt.StringCipher.decrypt("");
    }
}
