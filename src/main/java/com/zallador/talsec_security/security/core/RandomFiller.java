/*
 * Overwrites a caller's byte array in place with bytes from one shared SecureRandom; a null array
 * is ignored.
 */
package com.zallador.talsec_security.security.core;

import java.security.SecureRandom;

public final class RandomFiller {

    private static final SecureRandom random = new SecureRandom();

    public static void fillRandom(byte[] buffer) {
        if (buffer == null) return;
        random.nextBytes(buffer);
    }

}
