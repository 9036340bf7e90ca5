package app.security.keystore;

public abstract class KeyStoreTaskBase extends app.security.check.AbstractTask {

    private final app.security.check.Logger logger;

    public KeyStoreTaskBase(report.AppConfig config, app.security.check.Logger logger) {
        super(config);
        this.logger = logger;
    }

    public void execute(app.security.check.CheckResult result) {
        this.reportResult(app.util.crypt.StringCipher.decrypt(""), result);
        if (result.c()) {
            this.reportCode(app.util.crypt.StringCipher.decrypt(""), 1);
        }

        if (result.b()) {
            this.logger.log(1, app.util.crypt.StringCipher.decrypt(""));
        }

    }

    @Override
    public boolean isSupported() {
        return false;
    }

    static {
        app.util.crypt.StringCipher.decrypt("");
    }
}
