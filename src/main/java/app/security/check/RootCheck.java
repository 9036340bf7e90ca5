/*
 * Detects root by testing whether the build tags start with MARKER and whether any path supplied
 * by AppInfoSource exists on disk. run and execute both wrap runCheck in guard and pass the
 * CheckResult to BaseCheck.handleResult. Before returning, runCheck stores the finding in the ROOT
 * flag. The first CheckResult argument is the negated finding, so a rooted device yields false
 * there.
 */
package app.security.check;

import app.security.prefs.FlagStore;
import app.util.crypt.StringCipher;
import report.AppConfig;

import app.core.security.engine.task.CheckResult;
import app.core.security.engine.task.Logger;
import app.core.security.engine.info.AppInfoSource;

import android.content.Context;

import java.io.File;

public class RootCheck extends BaseCheck {
    private static final String MARKER = StringCipher.decrypt("");

    private final AppInfoSource info;

    public RootCheck(
            AppConfig config,
            FlagStore flags,
            Logger log,
            AppInfoSource info
    ) {
        super(config, flags, log);
        this.info = info;
    }

    @Override
    public void run(Context context) {
        execute();
    }

    public void execute() {
        super.handleResult(guard(this::runCheck));
    }

    private CheckResult runCheck() {
        boolean root = detectRoot(info);
        setRootFlag(root);
        return new CheckResult(!root, true, true);
    }

    private boolean detectRoot(AppInfoSource source) {
        String tags = source.getBuildTags();
        // Null tags are replaced by the decrypted default, so startsWith in hasPrefix is never
        // called on null.
        if (tags == null) tags = StringCipher.decrypt("");
        boolean firstMatch = hasPrefix(tags, MARKER);
        boolean secondMatch = hasPrefix(tags, MARKER);

        boolean paths = false;
        // Every path is tested with no early exit, and |= keeps the value true once any file
        // exists.
        for (String path : source.getPaths()) {
            paths |= new File(path).exists();
        }
        boolean result = paths || secondMatch || firstMatch;

        // The tags are stored under MARKER only when neither the prefix test nor any path matched.
        if (!result) {
            putString(MARKER, tags);
        }

        return result;
    }

    private boolean hasPrefix(String value, String prefix) {
        return value.startsWith(prefix);
    }

}
