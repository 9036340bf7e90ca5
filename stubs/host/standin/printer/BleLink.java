// Stands in for the printer's BLE radio side under Robolectric's Bluetooth shadows: a BluetoothDevice with the
// printer's name, an LE scan result for it, and on connectGatt a GATT server with the service and characteristics
// BlePrinter names (write + notify with its CCCD). What the app writes goes to the PrinterDevice; its answers come
// back as notifications (onCharacteristicChanged), cut to the negotiated packet size, on the main looper.
package standin.printer;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.printer.bluetooth.BlePrinter;

public class BleLink {

    public final PrinterDevice printer;
    public final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private int packetSize = 20;

    /** A printer at mac, named as the PrinterDevice is; the phone's adapter is switched on. */
    public BleLink(String mac, PrinterDevice printer) {
        this.printer = printer;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(printer.name);
        shadowOf(device).setGattConnectionInterceptor(this::serve);
    }

    /** The printer advertises: a scan started after this reports it. */
    public BleLink advertise(int rssi) {
        // The result carries no scan record (null), where a real LE scan reports the advertising
        // data with it, so code that reads the name or service UUIDs from the record finds nothing
        // here.
        ScanResult result = new ScanResult(device, null, rssi, System.nanoTime());
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(result);
        return this;
    }

    /** The printer is in the phone's bonded list. */
    public BleLink bond() {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        bonded.add(device);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
        return this;
    }

    /** The printer sends a message of its own (e.g. PrinterDevice.report). */
    public void send(byte[] message) {
        main.post(() -> notifyApp(message));
    }

    /** The printer drops the link. */
    public void dropLink() {
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(device.getAddress());
        }
    }

    private void serve(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(BlePrinter.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BlePrinter.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(BlePrinter.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(BlePrinter.CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                packetSize = mtu - 3;
                app.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] written = c.getValue();
                app.onCharacteristicWrite(g, c, status);
                for (byte[] message : printer.receive(written)) {
                    send(message);
                }
            }
        });
        // the printer accepts the connection
        main.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    /**
     * Notifications reach the app whether or not it wrote the CCCD or called
     * setCharacteristicNotification; on a real BLE link the printer may notify only after the app
     * has enabled notifications by writing the CCCD.
     */
    private void notifyApp(byte[] message) {
        if (gatt == null || !shadowOf(gatt).isConnected()) {
            return;
        }
        for (int i = 0; i < message.length; i += packetSize) {
            byte[] part = Arrays.copyOfRange(message, i, Math.min(message.length, i + packetSize));
            app.onCharacteristicChanged(gatt, notify, part);
        }
    }
}
