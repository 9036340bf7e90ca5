// Stands in for the XPrinter SDK's net.posprinter.service.PosprinterService (vendor jar, not on Maven Central): the bound
// service hands out one PrinterBinder. The binder keeps one open port at a time: a TCP socket (network), a bulk OUT
// endpoint through Android's UsbManager (USB) or an RFCOMM socket (Bluetooth). Port work runs on one background thread;
// each TaskCallback is reported on the main thread.
package net.posprinter.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import printer.sdk.port.PrinterBinder;
import printer.sdk.port.ProcessData;
import printer.sdk.port.TaskCallback;

public class PosprinterService extends Service {

    private final PortBinder binder = new PortBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        binder.executor.execute(binder::closePort);
        binder.executor.shutdown();
        super.onDestroy();
    }

    private interface Port extends Closeable {
        void write(byte[] data) throws IOException;
    }

    private interface PortOpener {
        Port open() throws IOException;
    }

    private static final class NetPort implements Port {
        private final Socket socket;
        private final OutputStream out;

        NetPort(String host, int port) throws IOException {
            socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(host, port), 5000);
                out = socket.getOutputStream();
            } catch (IOException e) {
                socket.close();
                throw e;
            }
        }

        @Override
        public void write(byte[] data) throws IOException {
            out.write(data);
            out.flush();
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    private static final class UsbPort implements Port {
        private final UsbDeviceConnection connection;
        private final UsbInterface usbInterface;
        private final UsbEndpoint endpoint;

        UsbPort(Context context, String deviceName) throws IOException {
            UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            UsbDevice device = manager == null ? null : manager.getDeviceList().get(deviceName);
            if (device == null || !manager.hasPermission(device)) {
                throw new IOException("USB device not available: " + deviceName);
            }
            UsbInterface foundInterface = null;
            UsbEndpoint foundEndpoint = null;
            for (int i = 0; i < device.getInterfaceCount() && foundEndpoint == null; i++) {
                UsbInterface candidate = device.getInterface(i);
                for (int e = 0; e < candidate.getEndpointCount(); e++) {
                    UsbEndpoint ep = candidate.getEndpoint(e);
                    if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                        foundInterface = candidate;
                        foundEndpoint = ep;
                        break;
                    }
                }
            }
            if (foundEndpoint == null) {
                throw new IOException("no bulk OUT endpoint on " + deviceName);
            }
            connection = manager.openDevice(device);
            if (connection == null || !connection.claimInterface(foundInterface, true)) {
                if (connection != null) connection.close();
                throw new IOException("cannot open " + deviceName);
            }
            usbInterface = foundInterface;
            endpoint = foundEndpoint;
        }

        @Override
        public void write(byte[] data) throws IOException {
            int offset = 0;
            while (offset < data.length) {
                int sent = connection.bulkTransfer(endpoint, data, offset, data.length - offset, 5000);
                if (sent <= 0) {
                    throw new IOException("USB bulk transfer failed");
                }
                offset += sent;
            }
        }

        @Override
        public void close() {
            connection.releaseInterface(usbInterface);
            connection.close();
        }
    }

    private static final class BluetoothPort implements Port {
        private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        private final BluetoothSocket socket;
        private final OutputStream out;

        @SuppressLint("MissingPermission")
        BluetoothPort(String address) throws IOException {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                throw new IOException("no Bluetooth adapter");
            }
            try {
                socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL_PORT);
            } catch (IllegalArgumentException e) {
                throw new IOException(e);
            }
            adapter.cancelDiscovery();
            try {
                socket.connect();
                out = socket.getOutputStream();
            } catch (IOException e) {
                socket.close();
                throw e;
            }
        }

        @Override
        public void write(byte[] data) throws IOException {
            out.write(data);
            out.flush();
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    private static final class PortBinder extends Binder implements PrinterBinder {
        private final ExecutorService executor = Executors.newSingleThreadExecutor();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        // touched only on the executor thread
        private Port port;

        @Override
        public void connectNetPort(String host, int port, TaskCallback callback) {
            connect(() -> new NetPort(host, port), callback);
        }

        @Override
        public void connectUsbPort(Context context, String deviceName, TaskCallback callback) {
            connect(() -> new UsbPort(context, deviceName), callback);
        }

        @Override
        public void connectBluetoothPort(String address, TaskCallback callback) {
            connect(() -> new BluetoothPort(address), callback);
        }

        @Override
        public void disconnectNetPort(TaskCallback callback) {
            executor.execute(() -> report(callback, port instanceof NetPort && closePort()));
        }

        @Override
        public void disconnectCurrentPort(TaskCallback callback) {
            executor.execute(() -> report(callback, port != null && closePort()));
        }

        @Override
        public void writeData(TaskCallback callback, ProcessData processData) {
            executor.execute(() -> {
                if (port == null) {
                    report(callback, false);
                    return;
                }
                try {
                    List<byte[]> commands = processData.processDataBeforeSend();
                    for (byte[] command : commands) {
                        port.write(command);
                    }
                    report(callback, true);
                } catch (IOException | RuntimeException e) {
                    report(callback, false);
                }
            });
        }

        private void connect(PortOpener opener, TaskCallback callback) {
            executor.execute(() -> {
                closePort();
                try {
                    port = opener.open();
                    report(callback, true);
                } catch (IOException | RuntimeException e) {
                    report(callback, false);
                }
            });
        }

        /** Closes the open port, if any; true when one was open. */
        private boolean closePort() {
            if (port == null) {
                return false;
            }
            try {
                port.close();
            } catch (IOException ignored) {
                // the port is given up either way
            }
            port = null;
            return true;
        }

        private void report(TaskCallback callback, boolean succeeded) {
            mainHandler.post(() -> {
                if (succeeded) {
                    callback.OnSucceed();
                } else {
                    callback.OnFailed();
                }
            });
        }
    }
}
