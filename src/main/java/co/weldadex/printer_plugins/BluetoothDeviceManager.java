package co.weldadex.printer_plugins;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import co.weldadex.printer_plugins.util.PrinterType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class serves as a central point to communicate with the different underlying
 * Bluetooth printer SDKs
 */
public class BluetoothDeviceManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static BluetoothDeviceManager singleton;

    /**
     * Fallback used when setBluetoothEventListener gets null, so listener is never null and calls
     * on it need no null check.
     */
    private final BluetoothEventListener defaultListener = new BluetoothEventListener() {
    };
    private final List<BluetoothManager> instances = new ArrayList<>();
    /**
     * Set on a connect event and cleared on disconnect or failed connect; null means no
     * connection, which disconnect and print check.
     */
    private PrinterBluetoothDevice.DeviceInfo connectedDevice;
    private BluetoothEventListener listener = defaultListener;
    /**
     * Keyed by Bluetooth address, filled by the ACTION_FOUND receiver and cleared by scan; connect
     * looks devices up here, so an address not found since the last scan gives null.
     */
    private final Map<String, BluetoothDevice> deviceMap;
    /** The discovery receiver registered by register; null when none is. */
    private BroadcastReceiver receiver;

    /**
     * Initializes the manager, registering the different Bluetooth managers
     * with an aggregator event listener that redirects to the main listener
     */
    private BluetoothDeviceManager() {
        deviceMap = new HashMap<>();
        // Every SDK manager reports here. Each override runs the base logging, updates
        // connectedDevice where relevant, then forwards to the current listener, read at call time
        // so a later setBluetoothEventListener applies at once.
        BluetoothEventListener eventListener = new BluetoothEventListener() {
            @Override
            void onDataFailedToSend() {
                super.onDataFailedToSend();
                listener.onDataFailedToSend();
            }

            @Override
            void onDataSent() {
                super.onDataSent();
                listener.onDataSent();
            }

            @Override
            void onDeviceConnected(PrinterBluetoothDevice.DeviceInfo deviceInfo) {
                super.onDeviceConnected(deviceInfo);
                connectedDevice = deviceInfo;
                listener.onDeviceConnected(deviceInfo);
            }

            @Override
            void onDeviceDisconnected() {
                super.onDeviceDisconnected();
                connectedDevice = null;
                listener.onDeviceDisconnected();
            }

            @Override
            void onDeviceDiscovered(PrinterBluetoothDevice.DeviceInfo deviceInfo) {
                super.onDeviceDiscovered(deviceInfo);
                listener.onDeviceDiscovered(deviceInfo);
            }

            @Override
            void onDeviceFailedToConnect() {
                super.onDeviceFailedToConnect();
                connectedDevice = null;
                listener.onDeviceFailedToConnect();
            }

            @Override
            void onScanStopped() {
                super.onScanStopped();
                listener.onScanStopped();
            }
        };

        // Type lookups return the first manager with a matching PrinterType, so each manager needs
        // a distinct type.
        instances.add(new LanlavoBluetoothManager());
        instances.add(new XPrinterBluetoothManager());

        for(BluetoothManager instance: instances) {
            instance.setBluetoothEventListener(eventListener);
        }
    }

    /**
     * Returns an instance of the singleton
     *
     * @return an instance
     */
    protected static BluetoothDeviceManager getInstance() {
        if (singleton == null)
            singleton = new BluetoothDeviceManager();
        return singleton;
    }

    /**
     * Returns null when no manager handles the type, so callers must pass a type served by a
     * registered manager.
     */
    private BluetoothManager getManagerByPrinterType(PrinterType printerType) {
        for (BluetoothManager instance: instances) {
            if (instance.getPrinterType() == printerType) return instance;
        }
        return null;
    }

    private BluetoothManager getManagerForDevice(PrinterBluetoothDevice.DeviceInfo deviceInfo) {
        for (BluetoothManager instance: instances) {
            if (instance.getPrinterType() == deviceInfo.printerType) return instance;
        }
        return null;
    }

    /**
     * Connects to a bluetooth printer device
     *
     * @param printerType type of printer
     * @param deviceAddress address of device
     */
    public void connect(PrinterType printerType, String deviceAddress) {
        // Drops any existing connection first, so only one device is connected across all SDKs.
        disconnect();
        BluetoothManager manager = getManagerByPrinterType(printerType);
        // An address not discovered since the last scan yields null; the Lanlavo manager reports
        // that as a failed connect.
        manager.connect(deviceMap.get(deviceAddress));
    }

    /**
     * Disconnects from the connected bluetooth printer device
     */
    public void disconnect() {
        // No-op when nothing is connected; connectedDevice is cleared later by the disconnect
        // event, not here.
        if (connectedDevice == null) return;
        BluetoothManager manager = getManagerForDevice(connectedDevice);
        manager.disconnect(connectedDevice.identifier);
    }

    /**
     * Prints data
     *
     * @param data data to be printed
     * @param width label width
     * @param height label height
     */
    public void print(final String data, double width, double height) {
        // Without a connection the caller still gets a result, as a send failure.
        if (connectedDevice == null) {
            listener.onDataFailedToSend();
            return;
        }
        BluetoothManager manager = getManagerForDevice(connectedDevice);
        manager.print(data, width, height);
    }

    /**
     * Registers/initializes the SDKs used to communicate over bluetooth
     * and starts listening for discovered devices
     *
     * @param context context
     */
    public void register(final Context context) {

        // Successful registrations still pending, held in an array so the callback can change it.
        // With two managers it starts at 2 and true is sent after both succeed; a failure sends
        // false at once and never decrements, so true is then never sent.
        final long[] count = {instances.size()};

        for(final BluetoothManager instance: instances) {
            instance.register(context, new RegistrationListener() {
                @Override
                void onDone(boolean success) {
                    super.onDone(success);

                    if (!success) {
                        listener.onRegistrationCompleted(false);
                        return;
                    }
                    count[0] -= 1;
                    if (count[0] == 0) listener.onRegistrationCompleted(true);
                }
            });
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        // A second register replaces the first one's receiver, so each broadcast is handled once.
        if (receiver != null) context.unregisterReceiver(receiver);
        context.registerReceiver(receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Discovery can report the same device more than once; only the first report
                    // per scan is kept.
                    if (deviceMap.containsKey(device.getAddress())) return;

                    deviceMap.put(device.getAddress(), device);
                    PrinterBluetoothDevice.DeviceInfo deviceInfo = new PrinterBluetoothDevice.DeviceInfo(
                            device.getName(),
                            device.getAddress(),
                            PrinterType.UNKNOWN);
                    // The type is UNKNOWN because the broadcast does not say which SDK serves the
                    // device.
                    listener.onDeviceDiscovered(deviceInfo);
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                    listener.onScanStopped();
                }
            }
        }, filter);
    }

    /**
     * Starts scanning for bluetooth devices
     */
    @SuppressLint("MissingPermission")
    public void scan() {
        // Forgets earlier results so devices found again are reported again.
        deviceMap.clear();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.startDiscovery();
    }

    /**
     * Attaches listener. If listener is null then using a
     * default listener. There can only be one listener at
     * any time
     *
     * @param listener listener
     */
    public void setBluetoothEventListener(BluetoothEventListener listener) {
        if (listener == null) this.listener = defaultListener;
        else this.listener = listener;
    }

    /**
     * Stops on-going bluetooth scan
     */
    @SuppressLint("MissingPermission")
    public void stopScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.cancelDiscovery();
    }

    /**
     * Unregisters/Deinitializes the SDKs. Should be called in tandem with {@link BluetoothDeviceManager#register(Context)}
     *
     * @param context context
     */
    public void unregister(Context context) {
        for(BluetoothManager instance: instances) {
            instance.unregister(context);
        }
        if (receiver != null) context.unregisterReceiver(receiver);
        receiver = null;
    }

}
