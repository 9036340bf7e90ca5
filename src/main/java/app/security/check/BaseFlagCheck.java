/*
 * Base for checks that report a flag-based finding, with the same result handling as the root
 * base. Each CheckResult is recorded under KEY_MAIN; when the decrypted comparison with
 * KEY_EXPECTED holds and a detection is reported, an int marker is stored and the key is logged.
 * Its setters write the SECONDARY and TERTIARY bits of the shared FlagStore, and each saves
 * immediately.
 */
package app.security.check;

import app.security.prefs.FlagKeys;
import app.security.prefs.FlagStore;
import app.util.crypt.StringCipher;
import report.AppConfig;

import app.core.security.engine.task.AbstractTask;
import app.core.security.engine.task.CheckResult;
import app.core.security.engine.task.Logger;

public abstract class BaseFlagCheck extends AbstractTask {
    private static final String KEY_MAIN = StringCipher.decrypt("");
    private static final String KEY_EXPECTED = StringCipher.decrypt("");

    private final FlagStore flags;
    private final Logger log;

    public BaseFlagCheck(AppConfig config, FlagStore flags, Logger log) {
        super(config);
        this.flags = flags;
        this.log = log;
    }

    public void setTertiaryFlag(boolean on) {
        flags.updateFlag(FlagKeys.FlagKey.TERTIARY, on);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * record runs before the comparison, so a result is recorded even when the comparison fails.
     */
    public void handleResult(CheckResult result) {
        record(KEY_MAIN, result);
        if (StringCipher.decrypt("").equals(KEY_EXPECTED)) {
            if (result.isDetected()) {
                putInt(KEY_MAIN, 1);
            }

            if (result.isDetected()) {
                log.log(1, KEY_MAIN);
            }
        }
    }

    public void setSecondaryFlag(boolean on) {
        flags.updateFlag(FlagKeys.FlagKey.SECONDARY, on);
    }
}
