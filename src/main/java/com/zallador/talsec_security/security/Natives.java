/*
 * One shared instance answers boolean probes; each returns true on its first match and false when
 * nothing matches. They check readable APK paths, su binaries in listed directories, hook library
 * names in a mapped-files listing, and emulator property probes. isRooted simply returns
 * hasSuBinary, and NativeInfo calls three of these probes for its report.
 */
package com.zallador.talsec_security.security;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import app.emulator.detect.PropertyProbe;
import app.emulator.detect.SettingsConstants;
import app.util.crypt.StringCipher;
import detect.SuspiciousPaths;

// The low-level probes, answered in Java from the files, /proc entries and properties of this device
public final class Natives {
    public static final Natives INSTANCE = new Natives();

    private static final String MAPS = StringCipher.decrypt("");
    private static final String[] HOOK_LIBS = {StringCipher.decrypt("")};

    private Natives() {
    }

    // any of the given APKs is there to be read
    public boolean hasRootApps(String[] apkPaths) {
        for (String path : apkPaths) {
            // canRead is true only when the file exists and this process may read it, so an APK
            // that is present but unreadable counts as absent.
            if (new File(path).canRead()) {
                return true;
            }
        }
        return false;
    }

    // package names of root and hook tools
    public String[] getRootPackages() {
        // Returns the shared array itself, not a copy, so a caller that changes an entry changes
        // it for every later caller.
        return SuspiciousPaths.rootPackages;
    }

    // an su binary can be reached
    public boolean hasSuBinary() {
        for (String dir : SuspiciousPaths.binDirs) {
            for (String name : SuspiciousPaths.binaryNames) {
                // dir and name are joined with no separator added, so each directory entry must
                // end with a slash for the path to come out right.
                if (new File(dir + name).exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isRooted() {
        return hasSuBinary();
    }

    // a hooking library is mapped into this process
    public boolean hasHookLibrary() {
        // Reads line by line; any IOException, including a file that cannot be opened, is
        // swallowed, and the probe then answers false.
        try (BufferedReader reader = new BufferedReader(new FileReader(MAPS))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                for (String lib : HOOK_LIBS) {
                    if (line.contains(lib)) {
                        return true;
                    }
                }
            }
        } catch (IOException e) {
        }
        return false;
    }

    // the system properties show an emulator
    public boolean isEmulator() {
        for (PropertyProbe probe : SettingsConstants.propertyProbes) {
            if (probe.matches()) {
                return true;
            }
        }
        return false;
    }
}
