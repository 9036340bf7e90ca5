/*
 * Looks for an emulator in two ways: every PropertyProbe in SettingsConstants, and every path in
 * seven path lists that exists. Each hit is stored as a string detail, and both scans continue
 * past the first hit so that every match is recorded.
 */
package app.emulator.detect;

import android.content.Context;

import java.io.File;

import app.core.security.engine.task.CheckResult;
import app.core.security.engine.task.Logger;
import app.security.prefs.FlagStore;
import app.util.crypt.StringCipher;
import report.AppConfig;

public class EmulatorCheck extends AbstractSettingsTask {

    public EmulatorCheck(AppConfig config, FlagStore flagStore, Logger logger) {
        super(config, flagStore, logger);
    }

    private boolean hasEmulatorProperties() {
        boolean found = false;
        for (PropertyProbe probe : SettingsConstants.propertyProbes) {
            if (probe.matches()) {
                putString(StringCipher.decrypt(""), probe.getName());
                found = true;
            }
        }
        return found;
    }

    private boolean hasEmulatorFiles() {
        String[][] lists = {SettingsConstants.primaryKeys, SettingsConstants.secondaryKeys, SettingsConstants.tertiaryKeys,
                SettingsConstants.quaternaryKeys, SettingsConstants.quinaryKeys, SettingsConstants.senaryKeys, SettingsConstants.septenaryKeys};
        boolean found = false;
        for (String[] list : lists) {
            for (String path : list) {
                if (new File(path).exists()) {
                    putString(StringCipher.decrypt(""), path);
                    found = true;
                }
            }
        }
        return found;
    }

    @Override
    public void run(Context context) {
        // Each found result is negated into a slot meaning nothing found. Properties are checked
        // before files because arguments evaluate left to right, and a throw in either makes guard
        // return all clear. For example, one probe hit and no file gives (false, true, true).
        handleResult(guard(() -> new CheckResult(!hasEmulatorProperties(), !hasEmulatorFiles(), true)));
    }
}
