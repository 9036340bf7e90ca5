// Stands in for the printer's classic Bluetooth (RFCOMM/SPP) side under Robolectric: a BluetoothDevice with the
// printer's name that classic discovery finds, and the socket the app opens to it. Robolectric 4.18.1 has no shadow
// for BluetoothDevice.createInsecureRfcommSocketToServiceRecord (the call BluetoothConnectThread makes), so
// ShadowRfcommDevice (register it with @Config(shadows = ShadowRfcommDevice.class)) hands out a ShadowBluetoothSocket
// whose output-stream sink feeds the PrinterDevice and whose input-stream feeder carries its answers back.
package standin.printer;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClassicLink {

    private static final Map<String, ClassicLink> LINKS = new ConcurrentHashMap<>();

    public final PrinterDevice printer;
    public final ClassicDevice classic;
    public final BluetoothDevice device;
    /** false: the printer is out of reach, connecting fails */
    public volatile boolean inReach = true;
    private volatile OutputStream toApp;

    /** A printer at mac, named as the PrinterDevice is; the phone's adapter is switched on. */
    public ClassicLink(String mac, PrinterDevice printer) {
        this.printer = printer;
        this.classic = new ClassicDevice(printer);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(printer.name);
        LINKS.put(mac, this);
    }

    /** Classic discovery reports the printer (as the system does, by an ACTION_FOUND broadcast). */
    public void discovered(short rssi) {
        // Only EXTRA_DEVICE and EXTRA_RSSI are put in, but Android's own ACTION_FOUND always
        // carries EXTRA_CLASS as well, so a receiver reading that extra gets null here.
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
        found.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        found.putExtra(BluetoothDevice.EXTRA_RSSI, rssi);
        RuntimeEnvironment.getApplication().sendBroadcast(found);
    }

    /** The printer sends a message of its own (e.g. PrinterDevice.report). */
    public void send(byte[] message) throws IOException {
        OutputStream out = toApp;
        if (out != null) {
            out.write(message);
            out.flush();
        }
    }

    /** The printer drops the link: the app reads the end of its stream. */
    public void dropLink() throws IOException {
        OutputStream out = toApp;
        toApp = null;
        if (out != null) {
            // Closing the feeder makes the app's next read return -1, whereas on a phone a dropped
            // RFCOMM link makes BluetoothSocket reads throw IOException.
            out.close();
        }
    }

    static BluetoothSocket open(BluetoothDevice device) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket shadow = shadowOf(socket);
        ClassicLink link = LINKS.get(device.getAddress());
        if (link == null || !link.inReach) {
            // the shadow socket throws this from connect() once closed
            shadow.setConnectException(new IOException("read failed, socket might closed or timeout"));
            try {
                socket.close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return socket;
        }
        link.serve(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
        return socket;
    }

    private void serve(InputStream fromApp, OutputStream out) {
        toApp = out;
        Thread t = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                while (toApp == out) {
                    if (fromApp.available() == 0) {
                        Thread.sleep(2);
                        continue;
                    }
                    int n = fromApp.read(buffer);
                    byte[] bytes = new byte[n];
                    System.arraycopy(buffer, 0, bytes, 0, n);
                    for (byte[] message : printer.receive(bytes)) {
                        send(message);
                    }
                }
            } catch (IOException | InterruptedException e) {
                // link closed
            }
        }, "classic-printer");
        t.setDaemon(true);
        t.start();
    }

    /** Forgets every printer (call after each test). */
    public static void reset() {
        for (ClassicLink link : LINKS.values()) {
            link.toApp = null;
        }
        LINKS.clear();
    }
}
