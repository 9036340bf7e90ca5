/*
 * Base for checks that report a root finding: a subclass writes its outcome to the shared
 * FlagStore through setRootFlag, then passes its CheckResult to handleResult. handleResult records
 * every result under KEY_RESULT. It stores an int marker and logs the key only when the decrypted
 * comparison with KEY_EXPECTED holds and the result reports a detection.
 */
package app.security.check;

import app.security.prefs.FlagKeys;
import app.security.prefs.FlagStore;
import app.util.crypt.StringCipher;
import report.AppConfig;

import app.core.security.engine.task.AbstractTask;
import app.core.security.engine.task.CheckResult;
import app.core.security.engine.task.Logger;

public abstract class BaseCheck extends AbstractTask {
    private static final String KEY_RESULT = StringCipher.decrypt("");
    private static final String KEY_EXPECTED = StringCipher.decrypt("");

    private final FlagStore flags;
    private final Logger log;

    public BaseCheck(AppConfig config, FlagStore flags, Logger log) {
        super(config);
        this.flags = flags;
        this.log = log;
    }

    /**
     * Writes the ROOT bit through FlagStore, which saves the whole flag array on every call.
     */
    public void setRootFlag(boolean on) {
        flags.updateFlag(FlagKeys.FlagKey.ROOT, on);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * record runs for every result, while putInt and the log call run only inside the
     * decrypted-string comparison.
     */
    public void handleResult(CheckResult result) {
        record(KEY_RESULT, result);
        if (StringCipher.decrypt("").equals(KEY_EXPECTED)) {
            if (result.isDetected()) {
                putInt(KEY_RESULT, 1);
            }

            if (result.isDetected()) {
                log.log(1, KEY_RESULT);
            }
        }
    }
}
