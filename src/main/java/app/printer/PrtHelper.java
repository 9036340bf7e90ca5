/*
 * Hands conversion of raw data into printer bytes to PrtUtil.toPrintBytes.
 */
package app.printer;

import com.lanlavo.algorithm.utils.PrtUtil;

public class PrtHelper {
    public static byte[] toPrintBytes(byte[] data) {
        return PrtUtil.toPrintBytes(data);
    }
}
