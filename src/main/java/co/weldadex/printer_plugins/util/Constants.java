package co.weldadex.printer_plugins.util;

import android.Manifest;

/**
 * Contains general constants.
 */
public class Constants {
    /**
     * Permission request code.
     */
    public static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Required permissions to use BluetoothManager API.
     */
    public static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Default scan time in seconds after which discoverable printers will stop search.
     */
    public static int DEFAULT_SCAN_TIME_IN_SECONDS = 5;
}
