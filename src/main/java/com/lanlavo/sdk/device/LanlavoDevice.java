/*
 * Wraps one discovered Bluetooth device with its name, address and signal strength, all captured
 * once at construction. It translates the platform's live bond state into this class's own three
 * constants.
 */
package com.lanlavo.sdk.device;

import android.bluetooth.BluetoothDevice;

import com.lanlavo.sdk.api.entity.base.BaseEntity;

public class LanlavoDevice extends BaseEntity {

    public static final int NO_BOND = -1;
    public static final int BONDING = 0;
    public static final int BONDED = 1;

    private BluetoothDevice btDevice;

    private final String name;
    private final int rssi;
    private final String address;

    /**
     * Reads name and address from the platform device now, so later renames are not reflected; a
     * null device throws NullPointerException.
     */
    public LanlavoDevice(BluetoothDevice btDevice, int rssi) {
        this.btDevice = btDevice;
        this.name = btDevice.getName();
        this.address = btDevice.getAddress();
        this.rssi = rssi;
    }

    /**
     * Built without a platform device, so getBondStatus always reports NO_BOND.
     */
    public LanlavoDevice(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Queried live on each call; unknown platform states fall through the default label to
     * NO_BOND.
     */
    public int getBondStatus() {
        if (getBtDevice() != null) {
            switch (getBtDevice().getBondState()) {
                default:
                case BluetoothDevice.BOND_NONE:
                    return NO_BOND;
                case BluetoothDevice.BOND_BONDING:
                    return BONDING;
                case BluetoothDevice.BOND_BONDED:
                    return BONDED;
            }
        }
        return NO_BOND;
    }

    public BluetoothDevice getBtDevice() {
        return btDevice;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    public boolean isBonded() {
        return getBondStatus() == BONDED;
    }

    /**
     * Calls isBonded, so the printed bond flag reflects the platform state at the moment of
     * printing.
     */
    @Override
    public String toString() {
        return "\nLanlavoDevice{"
                + "address='" + address + "', "
                + " rssi='" + rssi + "', "
                + " name='" + name + "', "
                + " isBonded='" + isBonded() + "'"
                + '}';
    }

}
