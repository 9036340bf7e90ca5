/*
 * Static wrappers around the Natives singleton: a list of root-app package names, a native check
 * of given APK source directories, and a su-binary check.
 */
package detect;

import app.util.crypt.StringCipher;

import com.zallador.talsec_security.security.Natives;

public final class NativeBridge {
    private NativeBridge() {
    }

    public static final boolean verifyNative(String[] sourceDirs) {
        // A null array fails with NullPointerException before native code runs.
        java.util.Objects.requireNonNull(sourceDirs, StringCipher.decrypt(""));
        return Natives.INSTANCE.hasRootApps(sourceDirs);
    }

    public static final String[] getRootPackages() {
        return Natives.INSTANCE.getRootPackages();
    }

    public static final boolean isNativeRooted() {
        return Natives.INSTANCE.hasSuBinary();
    }
}
