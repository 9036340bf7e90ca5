/*
 * Tracks USB printers and sends USB commands to a vendor USBManager chosen by printer type.
 * Devices enter deviceMap in two ways: scan rebuilds it from the system's current device list, and
 * attach broadcasts add to it. connect then looks up the UsbDevice by name. Vendor managers report
 * through one forwarder, which records the connected device before passing each event to the outer
 * listener. disconnect and print depend on that record. unregister removes the broadcast receiver
 * that register installed, so it needs register to have run first.
 */
package co.weldadex.printer_plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import co.weldadex.printer_plugins.util.PrinterType;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import m.a.c.c;

public class USBDeviceManager {
    /**
     * Never null, because setUSBEventListener replaces null with defaultListener, so callbacks are
     * invoked without checks.
     */
    private USBEventListener listener;
    private static USBDeviceManager singleton;

    /**
     * Vendor implementations. getManagerByPrinterType returns the first one whose type matches.
     */
    private final List<USBManager> instances;
    private BroadcastReceiver mUsbActionReceiver;

    /* key is usb deviceName */
    private final Map<String, UsbDevice> deviceMap;

    /**
     * Only the forwarder sets or clears this. Null means nothing is connected: disconnect then
     * does nothing, and print fails at once.
     */
    private PrinterBluetoothDevice.USBDeviceInfo connectedDevice;

    /**
     * A bare subclass, so every event only logs through USBEventListener's default bodies.
     */
    private static final USBEventListener defaultListener = new USBEventListener() {};

    private USBDeviceManager() {
        this.listener = defaultListener;
        this.instances = new ArrayList<>();
        this.deviceMap = new HashMap<>();
        // While registered, this keeps deviceMap in step with devices being plugged in and
        // unplugged.
        this.mUsbActionReceiver = new BroadcastReceiver()
        {
            @Override      //当有Intent广播时，调用此方法
            public void onReceive(final Context context, final Intent intent)
            {
                String action = intent.getAction();
                Log.d("USB", "UsbActionReceiver recv:" + intent);
                if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                    // A device is added only if its name appears in the list returned by c.a and
                    // is not already in the map, so a repeated attach raises no second discovery
                    // event.
                    List<String> supported = c.a(context);
                    final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (
                            supported != null &&
                            supported.contains(device.getDeviceName()) &&
                            !deviceMap.containsKey(device.getDeviceName())) {
                        /*
                            Save a reference of the connected devices
                        */
                        deviceMap.put(device.getDeviceName(), device);
                        // Attached devices are always labelled XPRINTER, matching the single
                        // vendor manager added below.
                        PrinterBluetoothDevice.USBDeviceInfo newDevice = new PrinterBluetoothDevice.USBDeviceInfo(
                                PrinterType.XPRINTER,
                                device.getDeviceName(),
                                device.getManufacturerName(),
                                device.getProductName()
                        );
                        listener.onDeviceDiscovered(newDevice);
                    }

                    Log.d("USB", "attached device:" + device);
                } else if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                    // Detach removes the entry and reports the device whether or not it was in the
                    // map.
                    final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    deviceMap.remove(device.getDeviceName());
                    Log.d("USB", "detached device:" + device);
                    PrinterBluetoothDevice.USBDeviceInfo detatched = new PrinterBluetoothDevice.USBDeviceInfo(
                            PrinterType.XPRINTER,
                            device.getDeviceName(),
                            device.getManufacturerName(),
                            device.getProductName()
                    );
                    listener.onDeviceDetached(detatched);

                }
            }
        };

        // lets forward the USB Events from any other USBManager implementation
        USBEventListener forwarder = new USBEventListener() {
            // Each override calls super first, so the base logging still runs. It then updates
            // connectedDevice before the outer listener hears of the event, so that listener
            // already sees the new state.
            @Override
            void onDeviceConnected(PrinterBluetoothDevice.USBDeviceInfo device) {
                super.onDeviceConnected(device);
                connectedDevice = device;
                Log.d("onDeviceConnected:", new Gson().toJson(device));
                USBDeviceManager.this.listener.onDeviceConnected(device);
            }

            @Override
            void onDeviceDisconnected() {
                super.onDeviceDisconnected();
                connectedDevice = null;
                USBDeviceManager.this.listener.onDeviceDisconnected();
            }

            @Override
            void onDeviceFailedToConnect() {
                super.onDeviceFailedToConnect();
                connectedDevice = null;
                USBDeviceManager.this.listener.onDeviceFailedToConnect();
            }

            @Override
            void onDataFailedToSend() {
                super.onDataFailedToSend();
                USBDeviceManager.this.listener.onDataFailedToSend();
            }

            @Override
            void onDataSent() {
                super.onDataSent();
                USBDeviceManager.this.listener.onDataSent();
            }

        };
        
        // currently, only Xprinter USB is supported.
        this.instances.add(new XPrinterUSBManager());

        // Every vendor shares this one forwarder, so any of them updates the same connectedDevice.
        for(USBManager manager : this.instances) {
            manager.setListener(forwarder);
        }
    }
    /**
     * The instance is created on the first call and reused after that; the private constructor
     * leaves this as the only way to get one.
     */
    static USBDeviceManager getInstance() {
        if(singleton == null) {
            singleton = new USBDeviceManager();
        }
        return singleton;
    }

    /**
     * Linear search over the vendors. Returns null when none handles the type.
     */
    private USBManager getManagerByPrinterType(PrinterType printerType) {
        for(USBManager manager : this.instances) {
            if (manager.getPrinterType() == printerType) {
                return manager;
            }
        }

        return null;
    }

    /**
     * usbPath is the device-name key. get returns null for a name not added by scan or attach
     * since the last clear.
     */
    public void connect(Context context, PrinterType printerType, String usbPath) {
        USBManager manager = this.getManagerByPrinterType(printerType);
        manager.connect(context, deviceMap.get(usbPath));
    }

    public void disconnect() {
        if (connectedDevice == null) return;
        USBManager manager = this.getManagerByPrinterType(connectedDevice.printerType);
        manager.disconnect();
    }

    /**
     * The connected device's own printer type picks the vendor, and its record is passed along
     * with the data.
     */
    public void print(String printData, double receiptWidth, double receiptHeight) {
        if (connectedDevice == null) {
            listener.onDataFailedToSend();
            return;
        }
        USBManager manager = this.getManagerByPrinterType(connectedDevice.printerType);
        manager.print(connectedDevice, printData, receiptWidth, receiptHeight);

    }

    /**
     * Vendor managers register first, then the attach/detach receiver is registered on the given
     * context.
     */
    public void register(Context context) {
        for(USBManager manager : this.instances) {
            manager.register(context);
        }
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(mUsbActionReceiver, filter);
    }

    /**
     * Clearing first makes every scan report each matching device again, even ones found before;
     * for example, two matching printers plugged in give two discovery events on every call.
     */
    public void scan(Context context) {
        deviceMap.clear();

        List<String> supported = c.a(context);
        for (final UsbDevice device : ((UsbManager) context.getSystemService(Context.USB_SERVICE)).getDeviceList().values()) {
            if (
              supported != null &&
              supported.contains(device.getDeviceName()) &&
              !deviceMap.containsKey(device.getDeviceName())  
            ) {
                deviceMap.put(device.getDeviceName(), device);

                PrinterBluetoothDevice.USBDeviceInfo newDevice = new PrinterBluetoothDevice.USBDeviceInfo(
                        PrinterType.XPRINTER,
                        device.getDeviceName(),
                        device.getManufacturerName(),
                        device.getProductName()
                );
                listener.onDeviceDiscovered(newDevice);
            }
        }
    }

    /**
     * null restores the logging default, so the field never holds null.
     */
    public void setUSBEventListener(USBEventListener newListener) {
        if (newListener == null) {
            this.listener = defaultListener;
            return;
        }
        this.listener = newListener;
    }

    /**
     * unregisterReceiver throws IllegalArgumentException if this receiver is not registered on
     * that context.
     */
    public void unregister(Context context) {
        for(USBManager manager : this.instances) {
            manager.unregister(context);
        }
        context.unregisterReceiver(mUsbActionReceiver);
    }
}
