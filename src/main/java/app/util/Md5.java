/*
 * Computes an MD5 hex digest of a string, keeping all running state in instance fields. computeHex
 * resets that state and feeds the text through update, which buffers bytes and hands each full
 * 64-byte block to transformBlock. It then appends padding and the bit length and encodes the
 * state words as hex. Every call changes the shared fields, so one instance must not serve
 * overlapping calls, though calls made one after another are independent.
 */
package app.util;

/**
 * MD5 message digest (RFC 1321) of a string, returned as lowercase hex.
 */
public class Md5 {
    /**
     * state holds the four chaining words, count holds the message length in bits (low word
     * first), and buffer holds bytes that do not yet fill a block. Only the low 32 bits of each
     * state word matter, because every round narrows to int and encodeLongs writes four bytes per
     * word.
     */
    private long[] state = new long[4];
    private long[] count = new long[2];
    private byte[] buffer = new byte[64];
    private byte[] digestBytes = new byte[16];

    // Digest as hex
    public String hexDigest;
    /**
     * The first byte has only its top bit set and the rest are zero, so update(PADDING, n) appends
     * that marker byte followed by n - 1 zero bytes.
     */
    static final byte[] PADDING = {
            -128, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0
    };

    public Md5() {
        reset();
    }

    /**
     * F, G, H and I are basic MD5 functions.
     */
    private long roundF(long a, long b, long c, long d, long x, long s, long ac) {
        int a2 = (int) ((b & c) | ((~b) & d));
        a2 += x + ac + a;
        // Rotates the 32-bit a2 left by s; >>> keeps sign bits from filling in, and the int result
        // is widened to long before b is added.
        return (((a2 << s) | (a2 >>> (32 - s))) + b);
    }

    /**
     * Zeroes the bit count and loads the fixed starting values of the four state words. computeHex
     * calls it first so each digest starts fresh.
     */
    private void reset() {
        count[0] = 0;
        count[1] = 0;
        state[0] = 1732584193;
        state[1] = 4023233417L;
        state[2] = 2562383102L;
        state[3] = 271733878;
    }

    private void transformBlock(byte[] block) {
        int c, i;
        long a = state[0], b = state[1], c2 = state[2], d = state[3];
        long[] x = new long[16];
        // Packs the 64 bytes into 16 little-endian words, with bytes 0 to 3 forming x[0] and byte
        // 0 lowest; unsignedByte stops a negative byte from setting high bits through the OR.
        for (i = 0, c = 0; i < 64; i += 4, c++) {
            x[c] = (unsignedByte(block[i]) | unsignedByte(block[i + 1]) << 8 |
                    unsignedByte(block[i + 2]) << 16 |
                    unsignedByte(block[i + 3]) << 24);
        }

        /* Round 1 */
        a = roundF(a, b, c2, d, x[0], 7, 3614090360L);
        d = roundF(d, a, b, c2, x[1], 12, 3905402710L);
        c2 = roundF(c2, d, a, b, x[2], 17, 606105819);
        b = roundF(b, c2, d, a, x[3], 22, 3250441966L);
        a = roundF(a, b, c2, d, x[4], 7, 4118548399L);
        d = roundF(d, a, b, c2, x[5], 12, 1200080426);
        c2 = roundF(c2, d, a, b, x[6], 17, 2821735955L);
        b = roundF(b, c2, d, a, x[7], 22, 4249261313L);
        a = roundF(a, b, c2, d, x[8], 7, 1770035416);
        d = roundF(d, a, b, c2, x[9], 12, 2336552879L);
        c2 = roundF(c2, d, a, b, x[10], 17, 4294925233L);
        b = roundF(b, c2, d, a, x[11], 22, 2304563134L);
        a = roundF(a, b, c2, d, x[12], 7, 1804603682);
        d = roundF(d, a, b, c2, x[13], 12, 4254626195L);
        c2 = roundF(c2, d, a, b, x[14], 17, 2792965006L);
        b = roundF(b, c2, d, a, x[15], 22, 1236535329);

        /* Round 2 */
        a = roundG(a, b, c2, d, x[1], 5, 4129170786L);
        d = roundG(d, a, b, c2, x[6], 9, 3225465664L);
        c2 = roundG(c2, d, a, b, x[11], 14, 643717713);
        b = roundG(b, c2, d, a, x[0], 20, 3921069994L);
        a = roundG(a, b, c2, d, x[5], 5, 3593408605L);
        d = roundG(d, a, b, c2, x[10], 9, 38016083);
        c2 = roundG(c2, d, a, b, x[15], 14, 3634488961L);
        b = roundG(b, c2, d, a, x[4], 20, 3889429448L);
        a = roundG(a, b, c2, d, x[9], 5, 568446438);
        d = roundG(d, a, b, c2, x[14], 9, 3275163606L);
        c2 = roundG(c2, d, a, b, x[3], 14, 4107603335L);
        b = roundG(b, c2, d, a, x[8], 20, 1163531501);
        a = roundG(a, b, c2, d, x[13], 5, 2850285829L);
        d = roundG(d, a, b, c2, x[2], 9, 4243563512L);
        c2 = roundG(c2, d, a, b, x[7], 14, 1735328473);
        b = roundG(b, c2, d, a, x[12], 20, 2368359562L);

        /* Round 3 */
        a = roundH(a, b, c2, d, x[5], 4, 4294588738L);
        d = roundH(d, a, b, c2, x[8], 11, 2272392833L);
        c2 = roundH(c2, d, a, b, x[11], 16, 1839030562);
        b = roundH(b, c2, d, a, x[14], 23, 4259657740L);
        a = roundH(a, b, c2, d, x[1], 4, 2763975236L);
        d = roundH(d, a, b, c2, x[4], 11, 1272893353);
        c2 = roundH(c2, d, a, b, x[7], 16, 4139469664L);
        b = roundH(b, c2, d, a, x[10], 23, 3200236656L);
        a = roundH(a, b, c2, d, x[13], 4, 681279174);
        d = roundH(d, a, b, c2, x[0], 11, 3936430074L);
        c2 = roundH(c2, d, a, b, x[3], 16, 3572445317L);
        b = roundH(b, c2, d, a, x[6], 23, 76029189);
        a = roundH(a, b, c2, d, x[9], 4, 3654602809L);
        d = roundH(d, a, b, c2, x[12], 11, 3873151461L);
        c2 = roundH(c2, d, a, b, x[15], 16, 530742520);
        b = roundH(b, c2, d, a, x[2], 23, 3299628645L);

        /* Round 4 */
        a = roundI(a, b, c2, d, x[0], 6, 4096336452L);
        d = roundI(d, a, b, c2, x[7], 10, 1126891415);
        c2 = roundI(c2, d, a, b, x[14], 15, 2878612391L);
        b = roundI(b, c2, d, a, x[5], 21, 4237533241L);
        a = roundI(a, b, c2, d, x[12], 6, 1700485571);
        d = roundI(d, a, b, c2, x[3], 10, 2399980690L);
        c2 = roundI(c2, d, a, b, x[10], 15, 4293915773L);
        b = roundI(b, c2, d, a, x[1], 21, 2240044497L);
        a = roundI(a, b, c2, d, x[8], 6, 1873313359);
        d = roundI(d, a, b, c2, x[15], 10, 4264355552L);
        c2 = roundI(c2, d, a, b, x[6], 15, 2734768916L);
        b = roundI(b, c2, d, a, x[13], 21, 1309151649);
        a = roundI(a, b, c2, d, x[4], 6, 4149444226L);
        d = roundI(d, a, b, c2, x[11], 10, 3174756917L);
        c2 = roundI(c2, d, a, b, x[2], 15, 718787259);
        b = roundI(b, c2, d, a, x[9], 21, 3951481745L);

        state[0] += a;
        state[1] += b;
        state[2] += c2;
        state[3] += d;
    }

    private void update(byte[] buf, int length) {
        int i;
        byte[] input = new byte[64];
        // index is the number of bytes already buffered: the bit count divided by 8, modulo 64.
        int index = (int) (count[0] >>> 3) & 0x3F;
        if ((count[0] += length << 3) < (length << 3)) count[1]++;
        count[1] += length >>> 29;
        int partLen = 64 - index;
        // Example: with 60 bytes buffered and length 10, partLen is 4. Four bytes complete the
        // buffer, which is transformed; no further whole block remains, so the last 6 bytes start
        // the buffer again at index 0.
        if (length >= partLen) {
            copyBytes(buffer, buf, index, 0, partLen);
            transformBlock(buffer);
            for (i = partLen; i + 63 < length; i += 64) {
                copyBytes(input, buf, 0, i, 64);
                transformBlock(input);
            }
            index = 0;
        } else {
            i = 0;
        }
        // Keeps the leftover tail for the next call; when no block was completed, i is 0 and the
        // whole input is appended at index.
        copyBytes(buffer, buf, index, i, length - i);
    }

    private void copyBytes(byte[] output, byte[] input, int offset, int start, int length) {
        for (int i = 0; i < length; i++)
            output[offset + i] = input[start + i];
    }

    /**
     * Writes each long as four little-endian bytes, low byte first. len counts bytes, so 8 covers
     * both count words and 16 covers all four state words.
     */
    private void encodeLongs(byte[] output, long[] input, int len) {
        int i, j;
        for (i = 0, j = 0; j < len; i++, j += 4) {
            output[j] = (byte) (input[i] & 0xffL);
            output[j + 1] = (byte) ((input[i] >>> 8) & 0xffL);
            output[j + 2] = (byte) ((input[i] >>> 16) & 0xffL);
            output[j + 3] = (byte) ((input[i] >>> 24) & 0xffL);
        }
    }

    private long roundG(long a, long b, long c, long d, long x, long s, long ac) {
        int a2 = (int) ((b & d) | (c & (~d)));
        a2 += +x + ac + a;
        return (((a2 << s) | (a2 >>> (32 - s))) + b);

    }

    private long roundH(long a, long b, long c, long d, long x, long s, long ac) {
        int a2 = (int) (b ^ c ^ d);
        a2 += x + ac + a;
        return (((a2 << s) | (a2 >>> (32 - s))) + b);
    }

    private long roundI(long a, long b, long c, long d, long x, long s, long ac) {
        int a2 = (int) (c ^ (b | (~d)));
        a2 += x + ac + a;
        return (((a2 << s) | (a2 >>> (32 - s))) + b);
    }

    /**
     * Returns the byte as a value from 0 to 255, so -1 becomes 255.
     */
    public long unsignedByte(byte b) {
        return b < 0 ? (b & 0xFF) : b;
    }

    public String computeHex(String text) {
        reset();
        // getBytes() uses the platform default charset, so non-ASCII text is hashed in that
        // encoding.
        byte[] textBytes = text.getBytes();
        update(textBytes, textBytes.length);
        byte[] bits = new byte[8];
        // The length is captured before padding because the two update calls below also increase
        // count.
        encodeLongs(bits, count, 8);
        int index = (int) (count[0] >>> 3) & 0x3F;
        // Pads so the data ends 8 bytes short of a block boundary. "abc" gives index 3 and 53
        // padding bytes, 56 in all, and the 8 length bytes make 64. At index 60 the padding is 60
        // bytes, reaching 120, for a total of 128.
        int padLen = (index < 56) ? (56 - index) : (120 - index);
        update(PADDING, padLen);
        update(bits, 8);
        encodeLongs(digestBytes, state, 16);
        hexDigest = "";
        for (byte c : digestBytes) {
            char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                    'a', 'b', 'c', 'd', 'e', 'f'};
            // c >>> 4 works on the sign-extended int, and masking with 0x0F keeps only the wanted
            // nibble, so byte -1 gives "ff".
            char[] hexPair = {hexDigits[(c >>> 4) & 0x0F], hexDigits[c & 0x0F]};
            hexDigest += new String(hexPair);
        }
        return hexDigest;
    }
}
