package co.weldadex.printer_plugins;

import android.bluetooth.BluetoothDevice;

import co.weldadex.printer_plugins.util.PrinterConnectionType;
import co.weldadex.printer_plugins.util.PrinterType;

/**
 * Holds a Bluetooth device together with its DeviceInfo. The nested info classes describe a
 * printer for each connection type and are what PrinterPlugins passes along with its events.
 */
public class PrinterBluetoothDevice {
    static class DeviceInfo {
        public String name;
        public String identifier;

        public PrinterType printerType;
        /**
         * connectionType is fixed per class, so a receiver can tell the three info kinds apart by
         * this field alone.
         */
        public final PrinterConnectionType connectionType = PrinterConnectionType.BLUETOOTH;

        public DeviceInfo(String n, String i, PrinterType p) {
            name = n;
            identifier = i;
            printerType = p;
        }
    }

    static class WifiDeviceInfo {
        public final String host;
        public final int port;

        public final PrinterType printerType;
        public final PrinterConnectionType connectionType = PrinterConnectionType.WIFI;

        public WifiDeviceInfo(PrinterType p, String h, int po) {
            printerType = p;
            host = h;
            port = po;
        }
    }

    static class USBDeviceInfo {
        public final PrinterType printerType;
        public final PrinterConnectionType connectionType = PrinterConnectionType.USB;

        public final String usbPath;
        public final String manufacturerName;
        public final String productName;

        public USBDeviceInfo(PrinterType t, String u, String m, String p) {
            printerType = t;
            usbPath = u;
            manufacturerName = m;
            productName = p;
        }
    }

    public PrinterBluetoothDevice(String name, String identifier, PrinterType printerType, BluetoothDevice device) {
        info = new DeviceInfo(name, identifier, printerType);
        peripheral = device;
    }

    /**
     * Package-private and set only in the constructor above.
     */
    DeviceInfo info;
    BluetoothDevice peripheral;
}
