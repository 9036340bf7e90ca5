/*
 * Negative int codes for device connection events and failures, each distinct, filling the range
 * -20 to -31. The five Action codes are private and hidden from callers, leaving seven public
 * codes that outside code can compare against.
 */
package com.lanlavo.sdk.client.code;

public final class DevConnStatus {
    private static final int Action_ACL_Connected = -21;
    private static final int Action_ACL_Disconnected = -22;
    private static final int Action_Connection_State_Changed = -27;
    private static final int Action_State_Changed = -26;
    private static final int Action_State_Connecting = -25;
    public static final int Dev_Auth_Failed = -31;
    public static final int Dev_BluetoothDevice_IsNull = -28;
    public static final int Dev_Bond_Error = -29;
    public static final int Dev_Not_Exist = -30;
    public static final int Dev_Print_Conn_QRcode = -20;
    public static final int Mobile_Bluetooth_Off = -23;
    public static final int Mobile_Bluetooth_On = -24;
}
