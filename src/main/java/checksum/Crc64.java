package checksum;

public class Crc64 {

    private static final long[] CRC_TABLE = {};

    public static long compute(byte[] data, long gLength) {
        long crc64 = 0L;
        for (int i = 0; i < gLength; i++) {
            long value = (long) data[i];
            crc64 = (crc64 << 8) ^ CRC_TABLE[(int) (255 & ((crc64 >>> 8) ^ value))];
        }
        return crc64;
    }

}
