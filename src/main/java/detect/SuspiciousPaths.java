/*
 * Fixed lookup tables that RootDetector scans: binary names, files whose presence signals root,
 * root-manager package names, shell command prefixes, binary directories, and paths that should
 * not be writable. Each array is built once, from decrypted literals, when the class is first
 * initialized. Each is shared as a public static final array, so callers must treat it as
 * read-only.
 */
package detect;

import app.util.crypt.StringCipher;

public final class SuspiciousPaths {
    public static final String[] binaryNames;
    public static final String[] rootFiles;
    public static final String[] rootPackages;
    public static final String[] commandPrefixes;
    public static final String[] binDirs;
    public static final String[] writablePaths;

    static {
        StringCipher.decrypt("");
        StringCipher.decrypt("");
        StringCipher.decrypt("");
        StringCipher.decrypt("");
        StringCipher.decrypt("");
        StringCipher.decrypt("");
        // Three names, each paired with every binDirs entry by hasKnownBinary.
        binaryNames = new String[]{StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt("")};
        // Three prefixes; checkPrefixedCommand joins each with a separator and a command name and
        // stops at the first that yields output.
        commandPrefixes = new String[]{StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt("")};
        // Six paths; checkRootFiles stops at the first one that exists.
        rootFiles = new String[]{StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""),
                StringCipher.decrypt(""), StringCipher.decrypt("")};
        // Sixteen directories, appended to directly by a binary name, so each must end in a path
        // separator.
        binDirs = new String[]{StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""),
                StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""),
                StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""),
                StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt("")};
        // Twelve paths; checkWritableSystem records the first one that File.canWrite reports
        // writable.
        writablePaths = new String[]{StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""),
                StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""),
                StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt("")};
        // Forty package names, probed in order by checkRootManagers until one is installed.
        rootPackages = new String[]{StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""),
                StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""),
                StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""),
                StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""),
                StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""),
                StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""),
                StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""),
                StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""),
                StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""),
                StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt("")};
    }
}
