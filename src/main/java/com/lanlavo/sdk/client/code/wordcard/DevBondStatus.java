/*
 * Binding check results: -1 failed, 0 not bound, 1 passed.
 */
package com.lanlavo.sdk.client.code.wordcard;

public final class DevBondStatus {
    public static final int Check_Failed = -1;
    public static final int Check_NoBinding = 0;
    public static final int Check_Passed = 1;
}
