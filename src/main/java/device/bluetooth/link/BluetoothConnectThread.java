/*
 * Opens an insecure RFCOMM socket to a Bluetooth device on its own thread and reports the outcome
 * through a Handler. Message 66 carries the connected socket, and message 55 says the attempt
 * failed. run() stops discovery first and then creates and connects the socket once, without
 * retrying. reconnect() starts a new thread with the same UUID, device, adapter and handler,
 * because a finished Thread cannot be started again.
 */
package device.bluetooth.link;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.util.AppUtils;
import app.util.DebugLog;

import java.io.IOException;
import java.util.UUID;

public class BluetoothConnectThread  extends Thread {

    private static final String TAG = AppUtils.logTag(BluetoothConnectThread.class);

    private UUID uuid;
    private BluetoothDevice device;
    private BluetoothAdapter adapter;

    private BluetoothSocket socket = null;
    private Handler handler;
    /**
     * run() checks this flag only once, at its start, so cancel() prevents a connection only if it
     * is called before that check.
     */
    private boolean running = true;

    public BluetoothConnectThread(UUID uuid, final BluetoothDevice device, BluetoothAdapter adapter, Handler handler) {
        this.uuid = uuid;
        this.device = device;
        this.handler = handler;
        this.adapter = adapter;
    }

    private void createSocket(UUID uuid, BluetoothDevice device) {
        Log.i(TAG, "initSOCKET");
        try {
            this.socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
        } catch (IOException e) {
            Log.e(TAG, "Exception1: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Message 55 is sent before the close, so the handler hears of the failure even if the close
     * throws.
     */
    private void closeSocket() {
        // 55: disconnected
        handler.sendEmptyMessage(55);
        DebugLog.logWarn("Bluetooth_DISCONNECT");
        try {
            socket.close();
            socket = null;
        } catch (IOException e) {
            Log.e(TAG, "Exception2 = " + e.toString());
            e.printStackTrace();
        }
    }

    public void reconnect() {
        if (device != null && adapter != null && handler != null) {
            this.running = true;
            // A fresh thread is used because this one cannot be restarted.
            new BluetoothConnectThread(this.uuid, this.device, this.adapter, this.handler).start();
        }
    }

    public void cancel() {
        this.running = false;
        this.interrupt();
    }

    @Override
    public void run() {
        // Discovery is stopped before connecting, since an active scan slows the connection down.
        adapter.cancelDiscovery();
        if (this.running) {
            try  {
                this.createSocket(this.uuid, this.device);
                // If creating the socket failed, the error is only logged and the thread ends
                // without sending any message.
                if (this.socket != null) {
                    this.socket.connect();
                    Message obtain = new Message();
                    // 66: connected, the socket is passed as obj
                    obtain.what = 66;
                    Log.w(TAG, "SEND SOCKET");
                    obtain.obj = this.socket;
                    handler.sendMessage(obtain);
                    Log.w(TAG, "CONNECTING -- socket: " + this.socket);
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception1 = " + e.toString());
                closeSocket();
            } finally {
                Log.w(TAG, "finally");
            }
        }
    }

}
