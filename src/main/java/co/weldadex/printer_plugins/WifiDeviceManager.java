/*
 * Sends Wi-Fi printer commands to a vendor WifiManager chosen by printer type and remembers the
 * connected printer. Vendors report through one forwarder, which stores or clears connectedDevice
 * before the outer listener sees each event. disconnect and print read that record to find the
 * vendor. There is no discovery: connect takes the host and port directly.
 */
package co.weldadex.printer_plugins;

import android.content.Context;
import android.util.Log;

import co.weldadex.printer_plugins.util.PrinterType;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class WifiDeviceManager {

    private WifiEventListener listener;
    private static WifiDeviceManager singleton;

    private final List<WifiManager> instances;

    /**
     * Null when nothing is connected. Only the forwarder changes it, once a vendor reports the
     * outcome of a connect.
     */
    private PrinterBluetoothDevice.WifiDeviceInfo connectedDevice;

    private static final WifiEventListener defaultListener = new WifiEventListener() {};

    private WifiDeviceManager() {
        this.listener = defaultListener;
        this.instances = new ArrayList<>();

        // super runs first, so the base logging is kept. The state is updated before the outer
        // listener is called, so that listener sees the current connectedDevice.
        WifiEventListener forwarder = new WifiEventListener() {
            @Override
            void onDeviceConnected(PrinterBluetoothDevice.WifiDeviceInfo device) {
                super.onDeviceConnected(device);
                connectedDevice = device;
                Log.d("onDeviceConnected:", new Gson().toJson(device));
                WifiDeviceManager.this.listener.onDeviceConnected(device);
            }

            @Override
            void onDeviceDisconnected() {
                super.onDeviceDisconnected();
                connectedDevice = null;
                WifiDeviceManager.this.listener.onDeviceDisconnected();
            }

            @Override
            void onDeviceFailedToConnect() {
                super.onDeviceFailedToConnect();
                connectedDevice = null;
                WifiDeviceManager.this.listener.onDeviceFailedToConnect();
            }

            @Override
            void onDataFailedToSend() {
                super.onDataFailedToSend();
                WifiDeviceManager.this.listener.onDataFailedToSend();
            }

            @Override
            void onDataSent() {
                super.onDataSent();
                WifiDeviceManager.this.listener.onDataSent();
            }

        };
        
        // currently, only Xprinter Wifi is supported.
        this.instances.add(new XPrinterWifiManager());

        for(WifiManager manager : this.instances) {
            manager.setListener(forwarder);
        }
    }
    /**
     * The instance is created on the first call and reused after that.
     */
    static WifiDeviceManager getInstance() {
        if(singleton == null) {
            singleton = new WifiDeviceManager();
        }
        return singleton;
    }

    /**
     * Returns the first vendor with a matching type, or null when none matches.
     */
    private WifiManager getManagerByPrinterType(PrinterType printerType) {
        for(WifiManager manager : this.instances) {
            if (manager.getPrinterType() == printerType) {
                return manager;
            }
        }

        return null;
    }

    /**
     * The printer type picks the vendor. connectedDevice stays as it was until the vendor reports
     * the result through the forwarder.
     */
    public void connect(PrinterType printerType, String host, int port) {
        WifiManager manager = this.getManagerByPrinterType(printerType);
        manager.connect(host, port);
    }

    public void disconnect() {
        if (connectedDevice  == null) return;
        WifiManager manager = this.getManagerByPrinterType(connectedDevice.printerType);
        manager.disconnect();
    }

    /**
     * With no connected device, this fails at once through the listener. Otherwise the stored
     * record goes to its vendor along with the data.
     */
    public void print(String printData, double receiptWidth, double receiptHeight) {
        if (connectedDevice == null) {
            listener.onDataFailedToSend();
            return;
        }
        WifiManager manager = this.getManagerByPrinterType(connectedDevice.printerType);
        manager.print(connectedDevice, printData, receiptWidth, receiptHeight);

    }

    /**
     * Registers only the vendor managers; unlike the USB manager, it adds no broadcast receiver.
     */
    public void register(Context context) {
        for(WifiManager manager : this.instances) {
            manager.register(context);
        }
    }


    /**
     * null restores the logging default, so the field never holds null.
     */
    public void setWifiEventListener(WifiEventListener newListener) {
        if (newListener == null) {
            this.listener = defaultListener;
            return;
        }
        this.listener = newListener;
    }

    public void unregister(Context context) {
        for(WifiManager manager : this.instances) {
            manager.unregister(context);
        }
    }
}
