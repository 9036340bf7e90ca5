/*
 * Small static helpers used across the app: little-endian packing and unpacking of integers in
 * byte arrays, byte array joining, splitting and hex output, UTF-8 conversion, a runtime
 * permission check, log tag building, time formatting and an MD5 hex digest. All methods are
 * independent and hold no state, so they can be called in any order from any thread.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppUtils {

    /**
     * Only an exact 4-byte array is accepted; any other length returns -1, which cannot clash with
     * a real result because results are always 0 or more.
     */
    public static long bytesToUnsignedInt32(byte[] data) {
        if (data.length != 4) {
            return -1;
        }
        return readUnsignedInt32At(data, 0);
    }

    /**
     * Returns the same value as bytesToUnsignedInt32; there is no 8-byte case.
     */
    public static long bytesToLong(byte[] data) {
        return bytesToUnsignedInt32(data);
    }

    public static int bytesToInt(byte[] data) {
        switch (data.length) {
            case 4: {
                // Values above Integer.MAX_VALUE are clamped rather than wrapped:
                // {0x01,0x00,0x00,0x80} reads as 2147483649 and returns 2147483647.
                long value = readUnsignedInt32At(data, 0);
                if (value <= Integer.MAX_VALUE) {
                    return (int) value;
                } else {
                    return Integer.MAX_VALUE;
                }
            }
            case 3:
                // Three bytes are read little-endian, e.g. {0x01,0x02,0x03} gives 0x030201 =
                // 197121.
                return unsignedByte(data[0]) |
                        (unsignedByte(data[1]) << 8) |
                        ((unsignedByte(data[2]) << 16) & 0xFFFF00);
            case 2:
                return readUnsignedShort(data, 0);
            case 1:
                return unsignedByte(data[0]);
            default:
                return -1;
        }
    }

    /**
     * Reads four bytes little-endian starting at pos; the caller must make sure pos+3 is inside
     * the array.
     */
    public static long readUnsignedInt32At(byte[] data, int pos) {
        long result = unsignedByte(data[pos]);
        result |= (unsignedByte(data[pos + 1]) << 8);
        result |= (unsignedByte(data[pos + 2]) << 16);
        // The top byte is widened to long before shifting, because an int shift of 0x80 by 24
        // would be negative and sign-extend into the long result.
        result |= ((long) unsignedByte(data[pos + 3]) << 24);
        return result;
    }

    /**
     * Least significant byte first: 0x12345678 gives {0x78,0x56,0x34,0x12}.
     */
    public static byte[] intToBytesLittleEndian(int value) {
        byte[] result = new byte[4];
        result[0] = (byte) (value & 0xff);
        result[1] = (byte) (value >> 8 & 0xff);
        result[2] = (byte) (value >> 16 & 0xff);
        result[3] = (byte) (value >> 24 & 0xff);
        return result;
    }

    public static byte[] shortToBytesLittleEndian(int value) {
        byte[] result = new byte[2];
        result[0] = (byte) (value & 0xff);
        result[1] = (byte) (value >> 8 & 0xff);
        return result;
    }

    /**
     * Only the low 16 bits are kept, most significant first: 0x1234 gives {0x12,0x34}.
     */
    public static byte[] shortToBytesBigEndian(int value) {
        byte[] result = new byte[2];
        result[0] = (byte) (value >> 8 & 0xff);
        result[1] = (byte) (value & 0xff);
        return result;
    }

    public static int unsignedByte(byte byteValue) {
        return byteValue & 0xFF;
    }

    public static int readUnsignedShort(byte[] data, int pos) {
        return unsignedByte(data[pos]) |
                (unsignedByte(data[pos + 1]) << 8);
    }

    public static byte[] toByteArray(List<Byte> bytesList) {
        int len = bytesList.size();
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = bytesList.get(i);
        }
        return result;
    }

    /**
     * Each byte becomes two uppercase digits with a leading zero when needed, so {0x0A,(byte)0xFF}
     * gives "0AFF"; null or empty input gives "".
     */
    public static String bytesToHex(byte[] data) {
        if (data == null || data.length <= 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder("");
        for (byte aData : data) {
            int v = aData & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv.toUpperCase());
        }
        return stringBuilder.toString();
    }

    /**
     * A 3-byte array is printed in reverse order, so {3,2,1} gives "V1.2.3"; any other length
     * gives "V0.0.0".
     */
    public static String versionFromBytes(byte[] data) {
        int len = data.length;
        String verStr = "0.0.0";
        if (len == 3) {
            verStr = data[2] + "." + data[1] + "." + data[0];
        }
        return String.format(Locale.getDefault(), "V%1$s", verStr);
    }

    /**
     * 合并两个byte数组
     */
    public static byte[] concat(byte[] b1, byte[] b2) {
        // When one side is null the other array is returned as-is, not copied; both null gives
        // null.
        if (b1 == null) {
            return b2;
        }

        if (b2 == null) {
            return b1;
        }

        byte[] b3 = new byte[b1.length + b2.length];
        System.arraycopy(b1, 0, b3, 0, b1.length);
        System.arraycopy(b2, 0, b3, b1.length, b2.length);
        return b3;
    }

    /**
     * 切割byte数组
     *
     * @param beginIndex  开始切割的位置,从0开始
     * @param length      切割长度
     */
    public static byte[][] splitBytes(byte[] b, int beginIndex, int length) {
        if (b == null) {
            return null;
        }

        if (b.length == 0) {
            return new byte[][] { b, null };
        }
        // Bytes before beginIndex are dropped: for 10 bytes with beginIndex 2 and length 3, the
        // first part is bytes 2 to 4 and the second is bytes 5 to 9; ranges past the end make
        // arraycopy throw.
        byte[] b1 = new byte[length];
        System.arraycopy(b, beginIndex, b1, 0, length);
        byte[] b2 = new byte[b.length - beginIndex - length];
        System.arraycopy(b, beginIndex + length, b2, 0, b2.length);
        return new byte[][] { b1, b2 };
    }

    public static byte[] copyBytes(byte[] data, int offset, int length) {
        // Null or empty input is returned unchanged rather than as a new array of the requested
        // length.
        if (data != null && data.length > 0) {
            byte[] dst = new byte[length];
            System.arraycopy(data, offset, dst, 0, length);
            return dst;
        }
        return data;
    }

    public static String utf8ToString(byte[] b) {
        if (b == null) {
            return null;
        }
        try {
            return new String(b, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("ERROR", "byte[]ToStr, UnsupportedEncodingException:" + e);
        }
        return null;
    }

    public static byte[] stringToUtf8Bytes(String s) {
        if (s == null)
            return null;
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("ERROR", "strToByte[], UnsupportedEncodingException:" + e);
            return null;
        }
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        boolean totalGranted = true;
        Log.d("Permission", "--> SDK_INT: " + Build.VERSION.SDK_INT);
        // Runtime permissions exist only from API 23, so older devices return true without any
        // check; an empty array also returns true.
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : permissions) {
                Log.d("Permission", " --> checkSelfPermission: " + (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == 0));
                // The non-short-circuit & means every permission is still checked and logged after
                // one has been denied; a result of 0 means granted.
                totalGranted = totalGranted & androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == 0;
                Log.d("Permission", "--> totalGranted & checkSelfPermission: " + totalGranted);
            }
        }
        return totalGranted;
    }

    public static String logTag(Class<?> clz) {
        // Only the first letter of the class name is kept, so ApiClient gives "PrinterSDK -->
        // [A.class]".
        return "PrinterSDK --> [" + clz.getSimpleName().substring(0, 1) + ".class]";
    }

    public static long currentTimeSeconds() {
        // Whole seconds since the epoch, rounded down by integer division.
        return System.currentTimeMillis() / 1000;
    }

    public static String formatDate(long timeMillis, String layout) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe and must
        // not be shared.
        SimpleDateFormat sdf = new SimpleDateFormat(layout, Locale.getDefault());
        return sdf.format(new Date(timeMillis));
    }

    public static String formatNow(String layout) {
        return formatDate(System.currentTimeMillis(), layout);
    }

    /*
     * MD5签名算法实现(32)
     */

    public static String md5Sign(String partnerKey, String secretKey) {
        String sign = "";
        String value = partnerKey;
        // The secret is appended only when it is non-empty, so md5Sign("k", "") hashes just "k".
        if (!TextUtils.isEmpty(secretKey)) {
            value += "&slat=" + secretKey;
        }
        byte[] input = value.getBytes();
        String output = "";
        try {
            /*
             * 得到MD5摘要生成器对象
             */
            MessageDigest md = MessageDigest.getInstance("MD5");

            /*
             * 得到摘要的字节数组，字节的数量与算法有关，在MD5算法中，字节数量是128位，即16字节
             */
            byte[] MDVal = md.digest(input);
            /*
             * 将各个字节数字，转换成16进制的数字字符表示，
             * 如果字节数值介于00-15之间，则使用单个"0"加上16进制数字字符表示
             */
            StringBuilder sb = new StringBuilder();
            for (byte byt : MDVal) {

                String hex = Integer.toHexString(0xFF & byt);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }

                sb.append(hex);
            }
            output = sb.toString();
            sign = output;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        }
        // Returns 32 lowercase hex digits, or an empty string when MD5 is not available.
        return sign;
    }
}
