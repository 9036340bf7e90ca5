/*
 * Decodes hex strings into text by turning the hex into bytes and XORing them with a repeating
 * static key.
 */
package app.util.crypt;

public class StringCipher {
    private static byte[] key = {};

    // XORs the bytes with the repeating key.
    private static String xorDecode(byte[] input) {
        byte[] output = new byte[input.length];
        for (int i = 0; i < input.length; i++) {
            byte[] keyBytes = key;
            // The key index wraps with modulo, so with a 3-byte key the fourth byte (i=3) uses
            // key[0].
            output[i] = (byte) (input[i] ^ keyBytes[i % keyBytes.length]);
        }
        // Uses the platform default charset.
        return new String(output);
    }

    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        int out = 0;
        int next;
        for (int pos = 0; pos < hex.length(); pos = next + 1) {
            next = pos + 1;
            // The high nibble is shifted left and the low nibble is added: "ff" gives -16, then
            // -16+15 = -1, which is 0xFF. A string of odd length throws
            // StringIndexOutOfBoundsException at its unpaired last character.
            bytes[out] = (byte) (Character.digit(hex.charAt(pos), 16) << 4);
            bytes[out] += (byte) Character.digit(hex.charAt(next), 16);
            out++;
        }
        return bytes;
    }

    public static String decrypt(String hex) {
        return xorDecode(hexToBytes(hex));
    }
}
