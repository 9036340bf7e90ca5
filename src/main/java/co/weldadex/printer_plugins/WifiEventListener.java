/*
 * Base for Wi-Fi event callbacks. The default bodies only log, with failures at error level, and
 * the manager's default listener is a bare subclass.
 */
package co.weldadex.printer_plugins;

import android.util.Log;

abstract class WifiEventListener {
    void onDeviceConnected(PrinterBluetoothDevice.WifiDeviceInfo device) {
        Log.d("Wifi Event","Device connected");
    }

    void onDeviceDisconnected() {
        Log.d("Wifi Event","Device disconnected");

    }

    void onDeviceFailedToConnect() {
        Log.e("Wifi Event","Device failed to connect");
    }

    void onDataSent() {
        Log.d("Wifi Event","Data sent");

    }

    void onDataFailedToSend() {
        Log.e("Wifi Event","Data failed to send");

    }
}
