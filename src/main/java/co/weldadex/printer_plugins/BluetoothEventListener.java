package co.weldadex.printer_plugins;

import android.util.Log;

/**
 * The listener for receiving events from the bluetooth printer instance
 */
abstract class BluetoothEventListener {
    /**
     * Event emitted when data fails to send
     */
    void onDataFailedToSend() {
        // Every default only logs, so an empty subclass is a working listener; overrides in this
        // package call super to keep these logs.
        Log.e("Bluetooth Event", "Data failed to send");
    }

    /**
     * Event emitted when data is successfully sent
     */
    void onDataSent() {
        Log.d("Bluetooth Event", "Data sent");
    }

    /**
     * Event emitted when device has connected
     */
    void onDeviceConnected(PrinterBluetoothDevice.DeviceInfo deviceInfo) {
        Log.d("Bluetooth Event", "Device connected");
    }

    /**
     * Event emitted when the device is disconnected
     */
    void onDeviceDisconnected() {
        Log.d("Bluetooth Event", "Device disconnected");
    }

    /**
     * Event emitted when bluetooth device is discovered
     */
    void onDeviceDiscovered(PrinterBluetoothDevice.DeviceInfo deviceInfo) {
        // Fields are read directly, so deviceInfo must not be null; an unnamed device logs its
        // name as "null".
        Log.d("Bluetooth Event", deviceInfo.printerType + " scan -> " + deviceInfo.name + " | " + deviceInfo.identifier);
    }

    /**
     * Event emitted when device fails to connect
     */
    void onDeviceFailedToConnect() {
        Log.e("Bluetooth Event", "Device failed to connect");
    }

    /**
     * Event emitted when registration has been completed
     */
    void onRegistrationCompleted(boolean success) {
        Log.d("Bluetooth Event", String.format("Registration Completed: %b", success));
    }

    /**
     * Event emitted when bluetooth scan is stopped
     */
    void onScanStopped() {
        Log.e("Bluetooth Event", "Scan stopped");
    }
}
