// Stands in for a Bluetooth (RFCOMM serial port) label printer under Robolectric's Bluetooth shadows: a named device
// at a MAC address; ShadowBluetoothDevice hands every createRfcommSocketToServiceRecord caller one shared socket, whose
// output-stream sink this printer reads, keeping every byte the app writes.
package standin.label;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class BluetoothLabelPrinter {

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public final BluetoothDevice device;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public BluetoothLabelPrinter(String mac, String name) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        InputStream in = shadowOf(device.createRfcommSocketToServiceRecord(SERIAL_PORT)).getOutputStreamSink();
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    synchronized (received) {
                        received.write(buffer, 0, n);
                    }
                }
            } catch (IOException e) {
                // the app closed its socket
            }
        }, "bluetooth-label-printer");
        reader.setDaemon(true);
        reader.start();
    }

    /** All bytes received so far. */
    public byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }
}
