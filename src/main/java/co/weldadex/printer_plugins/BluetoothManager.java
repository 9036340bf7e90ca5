package co.weldadex.printer_plugins;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import co.weldadex.printer_plugins.util.PrinterType;

/**
 * One implementation per printer SDK, chosen by getPrinterType, so each must return a distinct
 * type. BluetoothDeviceManager counts register successes, so each implementation should call
 * onDone once per register.
 */
interface BluetoothManager {
    /**
     * Connects to a bluetooth printer device
     *
     * @param bluetoothDevice bluetooth device
     */
    void connect(BluetoothDevice bluetoothDevice);

    /**
     * Disconnect from a connected bluetooth printer device
     */
    void disconnect(final String identifier);

    /**
     * Gets printer type
     * @return printer type
     */
    abstract PrinterType getPrinterType();

    /**
     * Prints data
     *
     * @param data data to be printed
     * @param width label width
     * @param height label height
     */
    void print(final String data, double width, double height);

    /**
     * Registers/initializes the SDKs used to communicate over bluetooth
     *
     * @param context context
     */
    void register(final Context context, RegistrationListener listener);

    /**
     * Attaches listener
     *
     * @param listener listener
     */
    void setBluetoothEventListener(BluetoothEventListener listener);

    /**
     * Unregisters/Deinitializes the SDKs. Should be called in tandem with {@link BluetoothManager#register(Context, RegistrationListener)}
     *
     * @param context context
     */
    void unregister(Context context);
}
