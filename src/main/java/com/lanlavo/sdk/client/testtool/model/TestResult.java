/*
 * Holds pass/fail results for several hardware checks. Six checks are stored as booleans and the
 * key check is stored as an int bitmask. The two key setters and getKeyTestResult convert between
 * that mask and a three-element boolean array, so either form can be written and read back as the
 * other.
 */
package com.lanlavo.sdk.client.testtool.model;

import com.lanlavo.sdk.api.entity.base.BaseEntity;

public class TestResult extends BaseEntity {
    private boolean battery_charging_ok_flg;
    /**
     * Bits 0, 1 and 2 record keys 0, 1 and 2; higher bits are kept by the int setter but ignored
     * by getKeyTestResult.
     */
    private int key_ok_flg;
    private boolean lcd_ok_flg;
    private boolean ble_ok_flg;
    private boolean battery_adc_ok_flg;
    private boolean mcu_power_ok_flg;
    private boolean rtc_ok_flg;


    /**
     * Builds a new three-element array from the low three bits; for example a mask of 5 (binary
     * 101) gives true, false, true.
     */
    public boolean[] getKeyTestResult() {
        boolean[] keyStates = new boolean[3];
        if ((key_ok_flg & 0x01) == 0x01) {
            keyStates[0] = true;
        }
        if ((key_ok_flg & 0x02) == 0x02) {
            keyStates[1] = true;
        }
        if ((key_ok_flg & 0x04) == 0x04) {
            keyStates[2] = true;
        }
        return keyStates;
    }

    public int getKey_ok_flg() {
        return key_ok_flg;
    }

    public boolean isBatteryADCTestPassed() {
        return battery_adc_ok_flg;
    }

    public boolean isBatteryChargeTestPassed() {
        return battery_charging_ok_flg;
    }

    public boolean isBleTestPassed() {
        return ble_ok_flg;
    }

    public boolean isLcdTestPassed() {
        return lcd_ok_flg;
    }

    public boolean isMcuPowerTestPassed() {
        return mcu_power_ok_flg;
    }

    public boolean isRTCTestPassed() {
        return rtc_ok_flg;
    }

    public void setBatteryADCTestPassed(boolean battery_adc_ok_flg) {
        this.battery_adc_ok_flg = battery_adc_ok_flg;
    }

    public void setBatteryChargeTestPassed(boolean battery_charging_ok_flg) {
        this.battery_charging_ok_flg = battery_charging_ok_flg;
    }

    public void setBleTestPassed(boolean ble_ok_flg) {
        this.ble_ok_flg = ble_ok_flg;
    }

    /**
     * Stores the mask as given, with no range check.
     */
    public void setKeyTestResult(int key_ok_flg) {
        this.key_ok_flg = key_ok_flg;
    }

    /**
     * Needs an array of at least three elements, otherwise index 2 throws; extra elements are
     * ignored. Each true entry adds its bit, so true, true, false gives 3. The sum is at most 7,
     * so it fits in the byte.
     */
    public void setKeyTestResult(boolean[] results) {
        byte key_ok_flg = 0;
        if (results[0]) {
            key_ok_flg += 0X01;
        }
        if (results[1]) {
            key_ok_flg += 0X02;
        }
        if (results[2]) {
            key_ok_flg += 0X04;
        }
        this.key_ok_flg = key_ok_flg;
    }

    public void setLcdTestPassed(boolean lcd_ok_flg) {
        this.lcd_ok_flg = lcd_ok_flg;
    }

    public void setMcuPowerTestPassed(boolean mcu_power_ok_flg) {
        this.mcu_power_ok_flg = mcu_power_ok_flg;
    }

    public void setRTCTestPassed(boolean rtc_ok_flg) {
        this.rtc_ok_flg = rtc_ok_flg;
    }

    @Override
    public String toString() {
        return "TestResult{" +
                "battery_charging_ok_flg=" + battery_charging_ok_flg +
                ", key_ok_flg=" + key_ok_flg +
                ", lcd_ok_flg=" + lcd_ok_flg +
                ", ble_ok_flg=" + ble_ok_flg +
                ", battery_adc_ok_flg=" + battery_adc_ok_flg +
                ", mcu_power_ok_flg=" + mcu_power_ok_flg +
                ", rtc_ok_flg=" + rtc_ok_flg +
                '}';
    }
}
