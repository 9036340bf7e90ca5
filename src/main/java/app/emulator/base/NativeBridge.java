/*
 * A static facade over the Natives singleton that exposes its root, hook-library and emulator
 * queries as boolean methods, with no instances.
 */
package app.emulator.base;

import com.zallador.talsec_security.security.Natives;

public final class NativeBridge {
	private NativeBridge() {
	}

	public static final boolean isRooted() {
		return Natives.INSTANCE.isRooted();
	}

	public static final boolean hasHooks() {
		return Natives.INSTANCE.hasHookLibrary();
	}

	public static final boolean isEmulator() {
		return Natives.INSTANCE.isEmulator();
    }

}
