/*
 * Runs a series of device and runtime checks against a Context and merges their outcomes into one
 * CheckResult. buildResult calls the checks in a fixed order: installed packages, then the native
 * hook, emulator and root queries through NativeBridge, then an optional external dex, the current
 * call stack, the app's own native methods and finally the process memory maps. The byte-array
 * checks return either the shared threatResult or the shared cleanResult array, and buildResult
 * compares them by reference. The boolean checks return true on a finding, and every finding is
 * also recorded through putString. The byte constants are turned into strings by XOR with xorKey
 * each time they are compared.
 */
package app.emulator.base;

import report.AppConfig;
import app.security.prefs.FlagStore;
import app.util.crypt.StringCipher;
import app.core.security.engine.task.CheckResult;
import app.core.security.engine.task.Logger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import dalvik.system.DexClassLoader;
import dalvik.system.DexFile;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class IntegrityChecker extends DetectionReporter {
    /**
     * threatResult and cleanResult act as sentinel return values. Every byte[] check must return
     * one of these exact arrays, never a copy, because buildResult tests them with ==.
     */
    private static final byte[] xorKey, threatResult, cleanResult, packageNameA, packageNameB, stackClassA, stackClassB, stackMethodB, stackClassC, stackMethodC, stackMethodA, mapsPattern, listEntry1, listEntry2, listEntry3, listEntry4, listEntry5, listEntry6, listEntry7, listEntryEmpty;

    static {
        StringCipher.decrypt("");
        StringCipher.decrypt("");
        StringCipher.decrypt("");
        StringCipher.decrypt("");
        StringCipher.decrypt("");
        StringCipher.decrypt("");
        StringCipher.decrypt("");
        StringCipher.decrypt("");
        // Each constant is assigned once here, and the encoded values are decoded again on every
        // use rather than cached.
        xorKey = new byte[] {};
        threatResult = new byte[] {};
        cleanResult = new byte[] {};
        packageNameA = new byte[] {};
        packageNameB = new byte[] {};
        stackClassA = new byte[] {};
        stackClassB = new byte[] {};
        stackMethodB = new byte[] {};
        stackClassC = new byte[] {};
        stackMethodC = new byte[] {};
        stackMethodA = new byte[] {};
        mapsPattern = new byte[] {};
        listEntry1 = new byte[] { -74 };
        listEntry2 = new byte[] { -75 };
        listEntry3 = new byte[] { -76 };
        listEntry4 = new byte[] { -77 };
        listEntry5 = new byte[] { -78 };
        listEntry6 = new byte[] { -79 };
        listEntry7 = new byte[] { -80 };
        listEntryEmpty = new byte[] {};
    }
    public IntegrityChecker(AppConfig appConfig, FlagStore flagStore, Logger logger) {
        super(appConfig, flagStore, logger);
    }
    /**
     * Runs xorDecode and reads the result as UTF-8. It is called afresh for each comparison.
     */
    private String decodeString(byte[] encoded) {
        byte[] decoded = xorDecode(encoded);
        return new String(decoded, java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Opens the APK at sourceDir as a DexFile and collects every class name it lists. On
     * IOException the failure is reported and the names gathered so far are returned, which may be
     * none.
     */
    private Set<String> listDexEntries(ApplicationInfo applicationInfo) {
        HashSet<String> entries = new HashSet<>();
        try {
            DexFile dexFile = new DexFile(applicationInfo.sourceDir);
            Enumeration<String> entryList = dexFile.entries();
            while (entryList.hasMoreElements()) {
                entries.add(entryList.nextElement());
            }

            dexFile.close();
        } catch (IOException exception) {
            reportException(
                    StringCipher.decrypt(""),
                    exception
            );
        }

        return entries;
    }

    /**
     * A null-tolerant close used from the finally block in readMemoryMaps. A failing close is
     * reported instead of thrown, so it cannot replace the method's return value.
     */
    private void closeQuietly(final Closeable resource) {
        if (resource != null) {
            try {
                resource.close();
            } catch (IOException exception) {
                reportException(
                        StringCipher.decrypt(""),
                        exception
                );
            }
        }
    }

    /**
     * Records a status through putString and returns true when the native emulator query reports
     * one.
     */
    private boolean checkEmulator() {
        if (NativeBridge.isEmulator()) {
            putString(
                    StringCipher.decrypt(""),
                    StringCipher.decrypt("")
            );
            return true;
        }
        return false;
    }
    /**
     * Returns threatResult when the frame's class matches stackClassC and its method matches
     * stackMethodA. Otherwise it passes the incoming flag through unchanged, so a threat found by
     * an earlier check is never cleared.
     */
    private byte[] checkStackB(byte[] threatFlag, StackTraceElement element) {
        String className = element.getClassName();
        String methodName = element.getMethodName();

        if (className.equals(decodeString(stackClassC))) {
            if (methodName.equals(decodeString(stackMethodA))) {
                logEvent(
                        StringCipher.decrypt(""),
                        StringCipher.decrypt("")
                );
                threatFlag = threatResult;
            }
        }
        return threatFlag;
    }


    /**
     * Falls back to the exception's simple class name when the exception has no message, so log
     * never receives a null message.
     */
    private void reportException(String prefix, Exception exception) {
        String message = exception.getMessage()
                == null ? exception.getClass().getSimpleName() : exception.getMessage();
        log(prefix, message);
    }

    /**
     * True only when flag is false and a random int in [0, cleanResult.length) is positive. For a
     * length of 3, that is two draws in three.
     */
    private boolean randomDraw(boolean flag) {
        return new Random().nextInt(cleanResult.length) > 0 && !flag;
    }
    /**
     * Same pattern as checkEmulator, driven by the native hook-library query.
     */
    private boolean checkHooks() {
        if (NativeBridge.hasHooks()) {
            putString(
                    StringCipher.decrypt(""),
                    StringCipher.decrypt("")
            );
            return true;
        }
        return false;
    }
    /**
     * Same pattern as checkEmulator, driven by the native root query.
     */
    private boolean checkRoot() {
        if (NativeBridge.isRooted()) {
            putString(
                    StringCipher.decrypt(""),
                    StringCipher.decrypt("")
            );
            return true;
        }
        return false;
    }
    /**
     * For each dex entry that starts with the decrypted prefix, loads the class and flags every
     * declared native method whose name is not in the exceptions list, logging each hit with the
     * class and method name. A class that cannot be loaded is logged and skipped, and the flag is
     * left as it was.
     */
    private byte[] scanNativeMethods(final Set<String> dexEntries) {
        byte[] flag = cleanResult;

        Class<?> clazz;
        // The order of these names does not matter, since the list is used only through contains.
        List<String> exceptions = Arrays.asList(
                decodeString(listEntry1),
                decodeString(listEntryEmpty),
                decodeString(listEntry3),
                decodeString(listEntry2),
                decodeString(listEntry5),
                decodeString(listEntry4),
                decodeString(listEntry6),
                decodeString(listEntry7)
        );
        for(String dexEntry : dexEntries) {
            if(dexEntry.startsWith(StringCipher.decrypt(""))) {
                try {
                    clazz = Class.forName(dexEntry);

                    for(Method method : clazz.getDeclaredMethods()) {
                        if(!exceptions.contains(method.getName()) && Modifier.isNative(method.getModifiers())) {
                            logEvent(
                                    StringCipher.decrypt(""),
                                    StringCipher.decrypt("") + clazz.getCanonicalName()  + StringCipher.decrypt("") + method.getName()
                            );
                            flag = threatResult;
                        }
                    }
                } catch (ClassNotFoundException | NoClassDefFoundError exception) {
                    log(
                            StringCipher.decrypt(""),
                            exception.getMessage()
                    );
                }
            }
        }
        return flag;
    }
    /**
     * Marks a threat only when the count is exactly 2, so the first and third stackClassA frames
     * leave the flag unchanged.
     */
    private byte[] checkHookIndex(byte[] threatFlag, int index) {
        if (index == 2) {
            logEvent(
                    StringCipher.decrypt(""),
                    StringCipher.decrypt("")
            );
            threatFlag = threatResult;
        }

        return threatFlag;
    }
    /**
     * Same shape as checkStackB, matching stackClassC with stackMethodC.
     */
    private byte[] checkStackC(byte[] threatFlag, StackTraceElement element) {
        String className = element.getClassName();
        String methodName = element.getMethodName();

        if (className.equals(decodeString(stackClassC))) {
            if (methodName.equals(decodeString(stackMethodC))) {
                logEvent(
                        StringCipher.decrypt(""),
                        StringCipher.decrypt("")
                );
                threatFlag = threatResult;
            }
        }
        return threatFlag;
    }
    /**
     * Tests each entry against two substrings, and both tests always run. An entry containing both
     * is therefore logged twice. Once the flag is set it stays threatResult for the rest of the
     * loop.
     */
    private byte[] scanMapEntries(Set<String> mapEntries) {
        byte[] flag = cleanResult;
        String packageNameB = decodeString(IntegrityChecker.packageNameB);
        String mapsPattern = decodeString(IntegrityChecker.mapsPattern);

        for (String entries : mapEntries) {
            if (packageNameB != null && entries.contains(packageNameB)) {
                logEvent(
                        StringCipher.decrypt(""),
                        StringCipher.decrypt("") + entries
                );
                flag = threatResult;
            }

            if (mapsPattern != null && entries.contains(mapsPattern)) {
                logEvent(
                        StringCipher.decrypt(""),
                        StringCipher.decrypt("") + entries
                );
                flag = threatResult;
            }
        }

        return flag;
    }

    /**
     * Applies the key cyclically, so byte i is XORed with xorKey[i % key length]. With a 4-byte
     * key, byte 5 uses key byte 1. The output has the same length as the input.
     */
    private byte[] xorDecode(byte[] encoded) {
        byte[] decoded = new byte[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = (byte) (encoded[i] ^ xorKey[i % xorKey.length]);
        }
        return decoded;
    }

    /**
     * A thin wrapper over putString, used for every finding.
     */
    private void logEvent(String statusCode, String message) {
        putString(statusCode, message);
    }

    /**
     * Provokes an exception so that its stack trace describes the current call chain. If no
     * exception occurs, the three-byte array is returned and no frame is inspected. Otherwise
     * every frame goes through checkStackA, then checkStackC, then checkStackB.
     */
    private byte[] detectStackTraces() {
        byte[] flag = cleanResult;
        int stackIndex = 0;

        try {
            // The index is expected to fall outside the array, so the catch block can inspect the call stack
            byte threatByte = flag[threatResult.length + 1 - flag.length * threatResult.length];
            return new byte[] { threatByte, threatByte, threatByte };
        } catch (final  Exception exception) {
            final StackTraceElement[] elements = exception.getStackTrace();

            // Frames are visited from the top of the stack. stackClassA frames are counted as they
            // appear, so checkHookIndex sees a running count.
            for (StackTraceElement element : elements) {
                if (element.getClassName().equals(decodeString(stackClassA))) {
                    stackIndex++;
                    flag = checkHookIndex(flag, stackIndex);
                }
                flag = checkStackB(checkStackC(checkStackA(flag, element), element), element);
            }
        }

        return flag;
    }
    /**
     * Compares every installed application's name with two decoded package names. Each match logs
     * a finding and clears integrityFlag before the draw loop runs. The result is threatResult
     * once any match has passed through that loop.
     */
    private byte[] scanInstalledPackages(Context context) {
        PackageManager manager = context.getPackageManager();
        byte[] flag = cleanResult;
        List<String> packages = new ArrayList<>(2);
        packages.add(decodeString(packageNameA));
        packages.add(decodeString(packageNameB));
        boolean integrityFlag = true;
        // On Android 11 and later, the platform filters this list according to the package
        // visibility the app declares. The annotation only silences the lint warning about that.
        @SuppressLint("QueryPermissionsNeeded") List<ApplicationInfo> applications = manager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo application : applications) {
            if(application.packageName.equals(packages.get(0))) {
                logEvent(
                        StringCipher.decrypt(""),
                        StringCipher.decrypt("")
                );
                integrityFlag = false;
            }
            if(application.packageName.equals(packages.get(1))) {
                logEvent(
                        StringCipher.decrypt(""),
                        StringCipher.decrypt("")
                );
                integrityFlag = false;
            }
            // Repeats the random draw until it marks the matched package as a threat
            while(packages.contains(application.packageName)) {
                // After a match, integrityFlag is false, so only randomDraw can end the loop. On
                // exit integrityFlag flips back to true until the next match clears it.
                if(randomDraw(integrityFlag) || integrityFlag) {
                    flag = threatResult;
                    integrityFlag = !integrityFlag;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * Same shape as checkStackB, matching stackClassB with stackMethodB.
     */
    private byte[] checkStackA(byte[] threatFlag, StackTraceElement element) {
        String className = element.getClassName();
        String methodName = element.getMethodName();
        if (className.equals(decodeString(stackClassB))) {
            if (methodName.equals(decodeString(stackMethodB))) {
                logEvent(
                        StringCipher.decrypt(""),
                        StringCipher.decrypt("")
                );
                threatFlag = threatResult;
            }
        }
        return threatFlag;
    }
    /**
     * Builds a path from the current process id between two decrypted parts and reads it line by
     * line. It keeps the last space-separated field of each line that ends with either decrypted
     * suffix. The resulting set is passed to scanMapEntries. Any exception is reported and yields
     * cleanResult, and the reader is closed in every case.
     */
    private byte[] readMemoryMaps() {
        BufferedReader reader = null;

        try {
            String path = StringCipher.decrypt("") + android.os.Process.myPid() + StringCipher.decrypt("");
            reader = new BufferedReader(new FileReader(path));
            String line;
            final Set<String> libs = new HashSet<>();

            while ((line = reader.readLine()) != null) {

                if (line.endsWith(StringCipher.decrypt("")) || line.endsWith(StringCipher.decrypt(""))) {
                    // lastIndexOf returns -1 when the line has no space, so adding 1 gives 0 and
                    // the whole line is kept.
                    final String fragments = line.substring(line.lastIndexOf(' ') + 1);
                    libs.add(fragments);
                }
            }

            return scanMapEntries(libs);
        } catch (final Exception exception) {
            reportException(
                    StringCipher.decrypt(""),
                    exception);
            return cleanResult;
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * Does its work only below API 26. On newer versions it returns cleanResult at once. Otherwise
     * it finds the first installed application whose processName equals this package name, lists
     * that app's dex classes and scans them. If there is no match, the result stays clean.
     */
    private byte[] scanOwnNativeMethods(final Context context) {
        byte[] processFlag = cleanResult;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return processFlag;
        }

        final List<ApplicationInfo> apps = context.getPackageManager()
                .getInstalledApplications(PackageManager.GET_META_DATA);
        for (final ApplicationInfo app : apps) {
            if (app.processName.equals(context.getPackageName())) {
                final Set<String> dexEntries = listDexEntries(app);
                processFlag = scanNativeMethods(dexEntries);
                break;
            }
        }

        return processFlag;
    }
    /**
     * If the decrypted file exists, loads it with a DexClassLoader and calls a static no-argument
     * method on the class named by stackClassC. The loader writes optimized output to a private
     * app directory and uses the system class loader as its parent. A non-null return is logged,
     * with the method invoked again to build the text, and marks a threat. Any exception, such as
     * a missing class or method, is reported and leaves cleanResult.
     */
    private byte[] loadExternalDex(final Context context) {
        byte[] moduleFlag = cleanResult;

        try {
            final File file = new File(StringCipher.decrypt(""));
            if (file.exists()) {
                final File outputDir = context.getDir(StringCipher.decrypt(""), Context.MODE_PRIVATE);
                final DexClassLoader classLoader = new DexClassLoader(file.getPath(), outputDir.getPath(), null,
                        ClassLoader.getSystemClassLoader());

                final Class classToLoad = classLoader.loadClass(decodeString(stackClassC));
                final Method method = classToLoad.getDeclaredMethod(StringCipher.decrypt(""));
                if(!method.isAccessible()) {
                    method.setAccessible(true);
                }
                if (method.invoke(null) != null) {
                    logEvent(
                            StringCipher.decrypt(""),
                            StringCipher.decrypt("") + method.invoke(null).toString()
                    );
                    moduleFlag = threatResult;
                }
            }
        } catch (final Exception exception) {
            reportException(
                    StringCipher.decrypt(""),
                    exception);
        }
        return moduleFlag;
    }
    /**
     * Every check runs regardless of earlier findings, because the results are combined only after
     * all the calls. CheckResult's first argument is false when packages, hooks, emulator, root or
     * the external dex found something. Its second argument is false when the stack,
     * own-native-method or memory-map scans did.
     */
    private CheckResult buildResult(final Context context) {
        byte[] packageFlag = scanInstalledPackages(context);
        boolean hookFlag = checkHooks();
        boolean emulatorFlag = checkEmulator();
        boolean rootFlag = checkRoot();
        // != binds tighter than |, so this reads (cleanResult != packageFlag) | hookFlag | ... The
        // package result counts as a threat whenever it is not the exact clean array.
        boolean commonResult = cleanResult != packageFlag | hookFlag | emulatorFlag | rootFlag;

        byte[] loadedFlag = loadExternalDex(context);
        boolean loadedResult = commonResult | loadedFlag == threatResult;

        byte[] stackFlag = detectStackTraces();

        boolean stackResult = stackFlag == threatResult;

        byte[] processFlag = scanOwnNativeMethods(context);
        boolean processResult = processFlag == threatResult | stackResult;

        byte[] memoryFlag = readMemoryMaps();
        boolean memoryResult = memoryFlag == threatResult;

        boolean integrityFlag = loadedResult;
        boolean runtimeFlag = (processResult | memoryResult);

        // The third argument is always true.
        return new CheckResult(!integrityFlag, !runtimeFlag, true);
    }

    @Override
    public void run(final Context context) {
        runChecks(context);
    }

    public void runChecks(final Context context) {
        // buildResult is wrapped by guard, and the guarded outcome is handed to the parent's
        // onResult.
        super.onResult(guard( () -> buildResult(context)));
    }
}
