// Stands in for a network (Wi-Fi) label printer: listens on 127.0.0.1 (free port), takes one connection after another
// and keeps every byte it receives. close() switches it off: the open connection is reset.
package standin.wifi;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class WifiPrinter implements Closeable {

    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private volatile Socket client;

    private WifiPrinter() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "wifi-printer");
        thread.setDaemon(true);
        thread.start();
    }

    public static WifiPrinter start() throws IOException {
        return new WifiPrinter();
    }

    public String host() {
        return server.getInetAddress().getHostAddress();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** All bytes received so far, across connections. */
    public byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket client = server.accept(); InputStream in = client.getInputStream()) {
                this.client = client;
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    synchronized (received) {
                        received.write(buffer, 0, n);
                    }
                }
            } catch (IOException e) {
                // closed, or the client went away: wait for the next one
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        Socket open = client;
        if (open != null && !open.isClosed()) {
            open.setSoLinger(true, 0);
            open.close();
        }
    }
}
