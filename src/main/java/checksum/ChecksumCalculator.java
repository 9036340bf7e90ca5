/*
 * Computes two checksums over the first len bytes of data: calculate gives Crc16's 16-bit value
 * and calculateCrc32 gives java.util.zip's CRC-32.
 */
package checksum;

import java.util.zip.CRC32;

public class ChecksumCalculator {

    public static long calculate(byte[] data, int len) {
        return Crc16.compute(data, len);
    }

    public static long calculateCrc32(byte[] data, int len) {
        CRC32 crc32 = new CRC32();
        crc32.update(data, 0, len);
        return crc32.getValue();
    }

}
