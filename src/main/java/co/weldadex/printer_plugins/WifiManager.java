package co.weldadex.printer_plugins;

import android.content.Context;

import co.weldadex.printer_plugins.util.PrinterType;

/**
 * WifiManager provides its APIs through this interface.
 */
interface WifiManager {
    /**
     * Registers the SDK at the app.
     *
     * @param context Pass application context to avoid memory leaks.
     */
    void register(Context context);

    /**
     * Unregisters the SDK at the app.
     *
     * @param context Pass application context to avoid memory leaks.
     */
    void unregister(Context context);

    /**
     * Disconnects the currently connected device.
     */
    void disconnect();

    /**
     * Returns the printer type of this manager.
     *
     * @return PrinterType
     */
    PrinterType getPrinterType();

    /**
     * Connects the provided device for printing.
     *
     * @param address host address of the printer
     * @param port    port of the printer
     */
    void connect(String address, int port);

    /**
     * Prints the provided string to the connected device.
     * Entire flow handles here.
     *
     * @param data Base64-encoded image to print
     */
    void print(PrinterBluetoothDevice.WifiDeviceInfo wifiDeviceInfo, String data, double width, double height);

    /**
     * Listener for printed data requests.
     *
     * @param listener Listener for the request status.
     */
    void setListener(WifiEventListener listener);
}
