/*
 * Base for USB event callbacks. Every default body logs, so subclasses override only the events
 * they handle.
 */
package co.weldadex.printer_plugins;

import android.util.Log;

abstract class USBEventListener {
    void onDeviceDiscovered(PrinterBluetoothDevice.USBDeviceInfo device) {
        // Reads the device's fields, so the device passed in must not be null.
        Log.d("USB Event",device.printerType + " scan -> " + device.usbPath + " | " + device.manufacturerName + " | " + device.productName);
    }

    void onDeviceDetached(PrinterBluetoothDevice.USBDeviceInfo device) {
        Log.d("USB Event","Device detached"+device);
    }

    void onDeviceConnected(PrinterBluetoothDevice.USBDeviceInfo device) {
        Log.d("USB Event","Device connected");
    }

    void onDeviceDisconnected() {
        Log.d("USB Event","Device disconnected");
    }

    void onDeviceFailedToConnect() {
        Log.e("USB Event","Device failed to connect");
    }

    void onDataSent() {
        Log.d("USB Event","Data sent");
    }

    void onDataFailedToSend() {
        Log.e("USB Event","Data failed to send");
    }
}
