/*
 * Int codes for device work and battery states: zero for normal work, one for normal battery, and
 * -1 to -6 for the other conditions. Each deprecated upper-case constant holds the same value as
 * its mixed-case counterpart, so a comparison matches either spelling; the too-cold code is
 * private in both forms.
 */
package com.lanlavo.sdk.client.code;

public final class DevWorkStatus {
    @Deprecated
    public static final int DEVICE_ALMOST_POWER_OFF = -2;
    @Deprecated
    public static final int DEVICE_CAP_OPEN = -5;
    @Deprecated
    public static final int DEVICE_LACK_OF_PAPER = -3;
    @Deprecated
    public static final int DEVICE_LOW_BATTERY = -1;
    @Deprecated
    public static final int DEVICE_OVER_HEAT = -4;
    @Deprecated
    private static final int DEVICE_TOO_COLD = -6;
    @Deprecated
    public static final int DEVICE_WORK_NORMALLY = 0;
    public static final int Device_Almost_Power_Off = -2;
    public static final int Device_Battery_Normally = 1;
    public static final int Device_Cap_Open = -5;
    public static final int Device_Lack_Of_Paper = -3;
    public static final int Device_Low_Battery = -1;
    public static final int Device_Over_Heat = -4;
    private static final int Device_Too_Cold = -6;
    public static final int Device_Work_Normally = 0;
}
