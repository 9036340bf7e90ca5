/*
 * Plain value records for printers on each transport, which the managers build and the plugin
 * turns into Gson JSON for Dart. Each record fixes its connection type in a final field, so its
 * serialized form always names its transport.
 */
package co.weldadex.printer_plugins;

import android.bluetooth.BluetoothDevice;

import co.weldadex.printer_plugins.util.PrinterConnectionType;
import co.weldadex.printer_plugins.util.PrinterType;

public class PrinterBluetoothDevice {
    static class DeviceInfo {
        public String name;
        public String identifier;

        public PrinterType printerType;
        public final PrinterConnectionType connectionType = PrinterConnectionType.BLUETOOTH;

        public DeviceInfo(String name, String identifier, PrinterType printerType) {
            this.name = name;
            this.identifier = identifier;
            this.printerType = printerType;
        }
    }

    /**
     * Host, port and printer type of a network printer. WifiDeviceManager keeps the record its
     * vendor reports as connected, and its printerType picks the vendor for later disconnect and
     * print calls.
     */
    static class WifiDeviceInfo {
        public final String host;
        public final int port;

        public final PrinterType printerType;
        public final PrinterConnectionType connectionType = PrinterConnectionType.WIFI;

        public WifiDeviceInfo(PrinterType printerType, String host, int port) {
            this.printerType = printerType;
            this.host = host;
            this.port = port;
        }
    }

    /**
     * usbPath holds the UsbDevice name, which is also the key of USBDeviceManager's device map, so
     * connect finds the device by it.
     */
    static class USBDeviceInfo {
        public final PrinterType printerType;
        public final PrinterConnectionType connectionType = PrinterConnectionType.USB;

        public final String usbPath;
        public final String manufacturerName;
        public final String productName;

        public USBDeviceInfo(PrinterType printerType, String usbPath, String manufacturerName, String productName) {
            this.printerType = printerType;
            this.usbPath = usbPath;
            this.manufacturerName = manufacturerName;
            this.productName = productName;
        }
    }

    /**
     * The platform handle is kept in peripheral, beside the record in info.
     */
    public PrinterBluetoothDevice(String name, String identifier, PrinterType printerType, BluetoothDevice device) {
        info = new DeviceInfo(name, identifier, printerType);
        peripheral = device;
    }

    DeviceInfo info;
    BluetoothDevice peripheral;
}
