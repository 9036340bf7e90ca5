/*
 * Owns the streams of a connected Bluetooth socket. run() reads in a loop and passes each chunk to
 * PacketAssembler.receiveData, while write() sends bytes from the caller's thread. The handler
 * receives message 54 when reading starts, and 55 when the loop ends on its own through end of
 * stream or a read error. close() clears running before it closes the socket, so a shutdown it
 * starts does not produce 55.
 */
package device.bluetooth.link;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.print.packet.PacketAssembler;
import app.util.AppUtils;
import app.util.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BluetoothIoThread extends Thread {

    private static final String TAG = AppUtils.logTag(BluetoothIoThread.class);

    private final BluetoothSocket socket;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    /**
     * The reading thread shares this flag with callers of write() and close().
     */
    private boolean running;
    private final Handler handler;

    public BluetoothIoThread(BluetoothSocket socket, Handler handler) {
        this.socket = socket;
        this.handler = handler;
        OutputStream tempOut = null;
        InputStream tempIn = null;
        // A failure here is only printed, and the matching stream field stays null.
        try {
            tempIn = socket.getInputStream();
            tempOut = socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.inputStream = tempIn;
        this.outputStream = tempOut;
        // writes may come before run() starts
        this.running = true;
    }

    public void close() {
        running = false;
        interrupt();
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void write(byte[] buffer) {
        if (running) {
            try {
                outputStream.write(buffer);
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // the link is broken: closing the socket ends run(), which reports it (55)
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public void run() {
        this.running = true;
        // Each read returns at most 1024 bytes, so a longer packet may reach PacketAssembler split
        // across several calls.
        byte[] buffer = new byte[1024];
        int bytes;
        Message message = new Message();
        // 54: the I/O thread has started
        message.what = 54;
        handler.sendMessage(message);

        while (running) {
            try {
                if (this.inputStream != null) {
                    bytes = this.inputStream.read(buffer);
                    if (bytes < 0) {
                        // the remote side closed the link
                        break;
                    }
                    // The bytes are copied because the next read reuses the same buffer.
                    byte[] data = AppUtils.copyBytes(buffer, 0, bytes);
                    DebugLog.logVerboseWithLocation("BT.Lanlavo --> [From] " + AppUtils.bytesToHex(data));

                    // A read that returns zero bytes is not passed on.
                    if (data.length > 0) {
                        PacketAssembler.receiveData(data);
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "Exception: " + e.toString());
                e.printStackTrace();
                break;
            }
        }
        // running is still true only when the loop ended by itself rather than through close(),
        // and only that case is reported. A failed write also ends up here, because it closes the
        // socket.
        if (running) {
            running = false;
            // 55: the link is closed
            handler.sendEmptyMessage(55);
        }
    }
}
