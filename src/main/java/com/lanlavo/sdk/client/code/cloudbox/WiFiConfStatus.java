/*
 * Wi-Fi configuration result codes: zero on success, negative values on failure.
 */
package com.lanlavo.sdk.client.code.cloudbox;

public final class WiFiConfStatus {
    public static final int Conf_Failed_Error = -1;
    public static final int Conf_Failed_PwdError = -2;
    public static final int Conf_Success = 0;
}
