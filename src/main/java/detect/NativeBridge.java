package detect;

import app.util.crypt.StringCipher;

import com.zallador.talsec_security.security.Natives;

public final class NativeBridge {
    static {
        new NativeBridge();
    }

    private NativeBridge() {
    }

    public static final boolean verifyNative(String[] sourceDirs) {
        java.util.Objects.requireNonNull(sourceDirs, StringCipher.decrypt(""));
        return Natives.a_5.a(sourceDirs);
    }

    public static final String[] getNativePaths() {
        return Natives.a_5.d();
    }

    public static final boolean isNativeRooted() {
        return Natives.a_5.h();
    }
}
