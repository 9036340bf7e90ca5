/*
 * Contract that each vendor USB implementation meets, so USBDeviceManager can pick one by printer
 * type and drive it.
 */
package co.weldadex.printer_plugins;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import co.weldadex.printer_plugins.util.PrinterType;

/* This is an abstraction for the implementation of different printer vendors */
interface USBManager {
    PrinterType getPrinterType();

    /**
     * USBDeviceManager passes its forwarder here, so the vendor's connection outcomes update its
     * connected-device record.
     */
    void setListener(USBEventListener newListener);

    void register(Context context);

    void unregister(Context context);

    void connect(Context context, UsbDevice usbDevice);

    void disconnect();

    void print(PrinterBluetoothDevice.USBDeviceInfo deviceInfo, String printData, double receiptWidth, double receiptHeight);

}
