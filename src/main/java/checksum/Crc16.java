/*
 * Fills a 256-entry table once, at class load; compute then folds each byte into a 16-bit register
 * through one table lookup.
 */
package checksum;

public class Crc16 {

    // CRC-16/XMODEM: CCITT polynomial 0x1021, MSB first, init 0 (the loop below is the 16-bit table form)
    private static final long[] CRC_TABLE = new long[256];

    static {
        for (int n = 0; n < 256; n++) {
            int c = n << 8;
            for (int k = 0; k < 8; k++) {
                c = (c & 0x8000) != 0 ? (c << 1) ^ 0x1021 : c << 1;
            }
            CRC_TABLE[n] = c & 0xFFFF;
        }
    }

    public static long compute(byte[] data, long length) {
        long crc = 0L;
        for (int i = 0; i < length; i++) {
            // The byte is sign-extended here, but the 255 mask below keeps only its low eight
            // bits; for one byte 0x01 from crc 0 the index is 1, giving CRC_TABLE[1] = 0x1021.
            long value = data[i];
            crc = ((crc << 8) ^ CRC_TABLE[(int) (255 & ((crc >>> 8) ^ value))]) & 0xFFFF;
        }
        return crc;
    }

}
