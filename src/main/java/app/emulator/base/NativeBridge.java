package app.emulator.base;

import com.zallador.talsec_security.security.Natives;

public final class NativeBridge {
	static {
		new NativeBridge();
	}
	private NativeBridge() {
	}

	public static final boolean isRooted() {
		return Natives.a_5.c();
	}

	public static final boolean hasHooks() {
		return Natives.a_5.i();
	}

	public static final boolean isEmulator() {
		return Natives.a_5.j();
    }

}
