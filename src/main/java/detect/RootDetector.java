/*
 * Runs a battery of root-indicator probes on Android and folds them into one CheckResult. The
 * probes cover file and directory existence, writable system paths, shell commands whose first
 * output token is compared or searched, running processes, recent app usage, installed packages,
 * build tags, and native checks through NativeBridge. Each probe that hits stores a detail string
 * via putString before returning true. collectResult runs the probes in three groups, and run and
 * runChecks pass that work through the inherited guard and hand the result to
 * BaseCheck.applyResult.
 */
package detect;

import report.AppConfig;
import app.core.security.engine.task.CheckResult;
import app.core.security.engine.task.Logger;
import app.security.prefs.FlagStore;
import app.util.crypt.StringCipher;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class RootDetector extends BaseCheck {

    /**
     * Returns null instead of throwing when the package is not installed; callers treat null as
     * absent.
     */
    private ApplicationInfo getAppInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns only the first token, trimmed, or null when the stream yields none, as with a
     * command that prints nothing.
     */
    private String readFirstToken(InputStream inputStream) {
        try {
            return new Scanner(inputStream).useDelimiter(StringCipher.decrypt("")).next().trim();
        } catch (NoSuchElementException e) {
            return null;
        }
    }

    /**
     * Uninstalled packages are skipped, so the array can be shorter than the input and is empty
     * when none are installed.
     */
    private String[] getSourceDirs(Context context, String[] packageNames) {
        ArrayList<String> sourceDirs = new ArrayList<>();
        for (String packageName : packageNames) {
            ApplicationInfo appInfo = getAppInfo(context, packageName);
            if (appInfo != null) {
                sourceDirs.add(appInfo.sourceDir);
            }
        }
        return sourceDirs.toArray(new String[sourceDirs.size()]);
    }

    /**
     * Splits an environment variable into directories and probes each for a fixed file name,
     * recording the first directory that has it.
     */
    private boolean checkEnvDirs() {
        for (String dir : System.getenv(StringCipher.decrypt("")).split(StringCipher.decrypt(""))) {
            if (new File(dir, StringCipher.decrypt("")).exists()) {
                putString(StringCipher.decrypt(""), dir);
                return true;
            }
        }
        return false;
    }

    /**
     * Directory and name are joined with no separator, so each binDirs entry must end in one;
     * stops at the first existing path.
     */
    private boolean checkBinDirs(String name) {
        for (String dir : SuspiciousPaths.binDirs) {
            if (new File(dir + name).exists()) {
                putString(StringCipher.decrypt(""), dir + name);
                return true;
            }
        }
        return false;
    }

    /**
     * Flags the first listed path that File.canWrite reports writable and records that path.
     */
    private boolean checkWritableSystem() {
        for (String path : SuspiciousPaths.writablePaths) {
            if (new File(path).canWrite()) {
                putString(StringCipher.decrypt(""), path);
                return true;
            }
        }
        return false;
    }

    /**
     * Tries every binary name against every binDirs entry, stopping at the first file found; with
     * 3 names and 16 dirs that is at most 48 probes.
     */
    private boolean hasKnownBinary() {
        for (String name : SuspiciousPaths.binaryNames) {
            if (checkBinDirs(name)) {
                return true;
            }
        }
        return false;
    }

    private boolean checkExecutable(String command) {
        boolean executable = canExecute(command);
        if (executable) {
            putString(StringCipher.decrypt(""), command);
        }
        return executable;
    }

    /**
     * Any successful exec counts as executable, since a started Process always supplies an input
     * stream; only an IOException, such as for an unknown program, gives false. The process is
     * destroyed right away without reading output.
     */
    private boolean canExecute(String command) {
        boolean started = false;
        try {
            Process process = Runtime.getRuntime().exec(command);
            if (process.getInputStream() != null) {
                started = true;
            }
            process.destroy();
            return started;
        } catch (IOException e) {
            return false;
        }
    }

    private boolean checkCommandMatch() {
        String output = null;
        try {
            output = runCommand(StringCipher.decrypt(""));
        } catch (NoSuchElementException e) {
            // Logs only the exception type; output stays null, so the check reports false.
            log(StringCipher.decrypt(""), e.getClass().getSimpleName());
        }
        boolean matches = output != null && output.equals(StringCipher.decrypt(""));
        if (matches) {
            putString(StringCipher.decrypt(""), output);
        }
        return matches;
    }

    /**
     * Tries each prefix joined to the name by a fixed separator; any command that yields at least
     * one token counts, and the composed command is recorded.
     */
    private boolean checkPrefixedCommand(String name) {
        for (String prefix : SuspiciousPaths.commandPrefixes) {
            if (runCommand(prefix + StringCipher.decrypt("") + name) != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(prefix);
                sb.append(StringCipher.decrypt(""));
                sb.append(name);
                putString(StringCipher.decrypt(""), sb.toString());
                return true;
            }
        }
        return false;
    }

    private boolean checkExtraCommandOutput() {
        return checkCommandOutput(StringCipher.decrypt(""), StringCipher.decrypt(""));
    }

    /**
     * Runs a fixed command with the argument appended and requires its first token to equal
     * expected exactly; the recorded detail joins argument and expected.
     */
    private boolean checkCommandOutput(String argument, String expected) {
        boolean matches = false;
        String output = runCommand(StringCipher.decrypt("") + argument);
        if (output != null && output.equals(expected)) {
            matches = true;
        }
        if (matches) {
            putString(StringCipher.decrypt(""), argument + StringCipher.decrypt("") + expected);
        }
        return matches;
    }

    private boolean checkCommandOutputs() {
        // Plain || here, so probing stops at the first matching pair and later commands are not
        // run.
        return checkCommandOutput(StringCipher.decrypt(""), StringCipher.decrypt("")) || checkCommandOutput(StringCipher.decrypt(""), StringCipher.decrypt("")) || checkCommandOutput(StringCipher.decrypt(""), StringCipher.decrypt("")) || checkCommandOutput(StringCipher.decrypt(""), StringCipher.decrypt(""));
    }

    private boolean checkProcesses(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(StringCipher.decrypt(""));
        if (activityManager == null) {
            return false;
        }
        boolean found = false;
        // Stops at the first process whose name contains one of three markers; only that name is
        // recorded.
        for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
            String processName = processInfo.processName;
            if (processName.contains(StringCipher.decrypt("")) || processName.contains(StringCipher.decrypt("")) || processName.contains(StringCipher.decrypt(""))) {
                found = true;
                putString(StringCipher.decrypt(""), processName);
            }
            if (found) {
                break;
            }
        }
        return found;
    }

    private boolean checkUsageStats(Context context) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(StringCipher.decrypt(""));
        boolean found = false;
        if (usageStatsManager == null) {
            return false;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // The window is the last 100,000,000 ms, about 27.8 hours, queried in daily buckets; the
        // first matching package name ends the scan.
        for (UsageStats stats : usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currentTimeMillis - 100000000L, currentTimeMillis)) {
            String packageName = stats.getPackageName();
            if (packageName.contains(StringCipher.decrypt("")) || packageName.contains(StringCipher.decrypt("")) || packageName.contains(StringCipher.decrypt(""))) {
                putString(StringCipher.decrypt(""), packageName);
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Searches the command's first output token for any of three markers; unlike
     * checkCommandOutput, a substring is enough.
     */
    private boolean checkOutputMarkers(String command) {
        String output = runCommand(command);
        boolean found = false;
        if (output != null && (output.contains(StringCipher.decrypt("")) || output.contains(StringCipher.decrypt("")) || output.contains(StringCipher.decrypt("")))) {
            found = true;
        }
        if (found) {
            putString(StringCipher.decrypt(""), command);
        }
        return found;
    }

    private boolean checkNativeRoot() {
        if (NativeBridge.isNativeRooted()) {
            putString(StringCipher.decrypt(""), StringCipher.decrypt(""));
            return true;
        }
        return false;
    }

    /**
     * Resolves the native list of root packages to installed APK paths, then lets native code
     * inspect those paths; an empty array is still passed on when none are installed.
     */
    private boolean checkNativeApps(Context context) {
        boolean verifyNative = NativeBridge.verifyNative(getSourceDirs(context, NativeBridge.getRootPackages()));
        if (verifyNative) {
            putString(StringCipher.decrypt(""), StringCipher.decrypt(""));
        }
        return verifyNative;
    }

    /**
     * A null Build.TAGS counts as no finding; on a hit the whole tag string is recorded.
     */
    private boolean checkBuildTags() {
        String tags = Build.TAGS;
        boolean found = tags != null && tags.contains(StringCipher.decrypt(""));
        if (found) {
            putString(StringCipher.decrypt(""), tags);
        }
        return found;
    }

    private boolean checkTrimmedCommandMatch() {
        String output = readDefaultCommand();
        boolean matches = output != null && output.trim().equals(StringCipher.decrypt(""));
        if (matches) {
            putString(StringCipher.decrypt(""), StringCipher.decrypt(""));
        }
        return matches;
    }

    /**
     * Same as runCommand for a fixed command, except that any Exception, not just IOException,
     * yields null.
     */
    private String readDefaultCommand() {
        Process process = null;
        try {
            String command = StringCipher.decrypt("");
            process = Runtime.getRuntime().exec(command);
            InputStream inputStream = process.getInputStream();
            if (inputStream != null) {
                return readFirstToken(inputStream);
            }
        } catch (Exception e) {
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return null;
    }

    /**
     * Inverted test: the absence of the file is what counts as a finding.
     */
    private boolean checkMissingFile() {
        boolean missing = !new File(StringCipher.decrypt("")).exists();
        if (missing) {
            putString(StringCipher.decrypt(""), StringCipher.decrypt(""));
        }
        return missing;
    }

    /**
     * Only the first output token is returned; the process is destroyed in finally whether or not
     * reading succeeded, and an IOException from exec gives null.
     */
    private String runCommand(String command) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            InputStream inputStream = process.getInputStream();
            if (inputStream != null) {
                return readFirstToken(inputStream);
            }
        } catch (IOException e) {
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return null;
    }

    // Non-short-circuit ORs run every check so that each finding gets recorded.
    private CheckResult collectResult(Context context) {
        boolean detected = checkBuildTags() | checkNativeApps(context) | checkCommandOutput(StringCipher.decrypt(""), StringCipher.decrypt("")) | checkRootFiles() | hasKnownBinary() | checkEnvDirs() | checkProcesses(context);
        // Usage stats are only queried on API 22 and above; on older devices this probe is left
        // out of the first group.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            detected |= checkUsageStats(context);
        }
        // The first group feeds into the second, so systemDetected covers both.
        boolean systemDetected = detected | checkOutputMarkers(StringCipher.decrypt("")) | checkOutputMarkers(StringCipher.decrypt("")) | checkOutputMarkers(StringCipher.decrypt("")) | checkRootManagers(context) | checkMissingFile() | checkWritableSystem();
        boolean commandDetected = checkNativeRoot() | checkPrefixedCommand(StringCipher.decrypt("")) | checkCommandMatch() | checkExtraCommandOutput() | checkCommandOutputs() | checkTrimmedCommandMatch();
        // Each CheckResult argument is the negation of its group, so it is true when that group
        // found nothing; the third group's three probes are evaluated inline.
        return new CheckResult(!systemDetected, !commandDetected, !(checkBinDirs(StringCipher.decrypt("")) | checkExecutable(StringCipher.decrypt("")) | checkPrefixedCommand(StringCipher.decrypt(""))));
    }

    private boolean checkRootFiles() {
        for (String path : SuspiciousPaths.rootFiles) {
            if (new File(path).exists()) {
                putString(StringCipher.decrypt(""), path);
                return true;
            }
        }
        return false;
    }

    /**
     * A successful getApplicationInfo means the package is installed; the recorded detail is a
     * fixed value, not the package name.
     */
    private boolean checkRootManagers(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : SuspiciousPaths.rootPackages) {
            try {
                packageManager.getApplicationInfo(packageName, 0);
                putString(StringCipher.decrypt(""), StringCipher.decrypt(""));
                return true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return false;
    }

    public RootDetector(AppConfig appConfig, FlagStore flagStore, Logger logger) {
        super(appConfig, flagStore, logger);
    }

    @Override
    public void run(Context context) {
        runChecks(context);
    }

    public void runChecks(Context context) {
        // collectResult runs through the inherited guard, and its result is handed to
        // BaseCheck.applyResult to set the flag and log.
        applyResult(guard(() -> collectResult(context)));
    }
}
