/*
 * Adapts the Lanlavo SDK's static BluetoothApi to the BluetoothManager contract, turning its
 * connection, print and status callbacks into BluetoothEventListener events. register must run
 * first: BluetoothApi is set up and its disconnect watcher installed only after LanlavoApi.init
 * reports success. connect, print and disconnect then act on the SDK's one shared connection, so
 * the identifier passed to disconnect is not needed to pick a device.
 */
package co.weldadex.printer_plugins;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import co.weldadex.printer_plugins.util.PrinterType;

import com.lanlavo.sdk.client.BluetoothApi;
import com.lanlavo.sdk.client.LanlavoApi;
import com.lanlavo.sdk.client.callback.printer.OnDevConnStatusChangedListener;
import com.lanlavo.sdk.client.callback.printer.OnDevConnStatusListener;
import com.lanlavo.sdk.client.callback.printer.OnDevPrintStatusListener;
import com.lanlavo.sdk.device.DeviceInfo;

/**
 * Uses the Lanlavo SDK's static BluetoothApi, which holds one connection for the whole process.
 */
class LanlavoBluetoothManager implements BluetoothManager {

    private final PrinterType printerType = PrinterType.LANLAVO;
    /**
     * Starts as a listener with only the base class's logging defaults; BluetoothDeviceManager
     * replaces it with its aggregator through setBluetoothEventListener.
     */
    BluetoothEventListener listener = new BluetoothEventListener() {
    };

    @SuppressLint("MissingPermission")
    private PrinterBluetoothDevice.DeviceInfo getDeviceInfo(BluetoothDevice bluetoothDevice) {
        // Tagging the info LANLAVO, unlike the UNKNOWN tag given at discovery, is what lets
        // BluetoothDeviceManager route later disconnect and print calls back to this manager.
        return new PrinterBluetoothDevice.DeviceInfo(
                bluetoothDevice.getName(),
                bluetoothDevice.getAddress(),
                printerType);
    }

    @Override
    public void connect(BluetoothDevice bluetoothDevice) {

        // BluetoothDeviceManager passes null when the address was not found since the last scan.
        if (bluetoothDevice == null) {
            listener.onDeviceFailedToConnect();
            return;
        }

        // Connection failure, timeout and verification failure all collapse into
        // onDeviceFailedToConnect, dropping the SDK's error codes; success reports the Android
        // device's name and address rather than the SDK's DeviceInfo.
        BluetoothApi.connDevice(bluetoothDevice, new OnDevConnStatusListener() {
            @Override
            public void onDevConnFailed(int errorCode, String errorMsg) {
                listener.onDeviceFailedToConnect();
            }

            @Override
            public void onDevConnSuccess(DeviceInfo deviceInfo, int defaultDensity, String macAddr, String rssi) {
                listener.onDeviceConnected(getDeviceInfo(bluetoothDevice));
            }

            @Override
            public void onDevConnTimeout() {
                listener.onDeviceFailedToConnect();
            }

            @Override
            public void onDevVerificationFailed(String address, int errCode, String errMsg) {
                listener.onDeviceFailedToConnect();
            }
        });
    }

    @Override
    public void disconnect(final String identifier) {
        BluetoothApi.disconnDevice();
        // The disconnected event is raised here only when the SDK no longer reports a connection
        // afterwards.
        if (!BluetoothApi.isConnected()) listener.onDeviceDisconnected();
    }

    @Override
    public PrinterType getPrinterType() {
        return printerType;
    }

    @Override
    public void print(final String data, double width, double height) {
        // data must be Base64 text of an image that BitmapFactory can decode.
        byte[] rawImage = Base64.decode(data, Base64.DEFAULT);

        Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
        BluetoothApi.printImg(bitmap, new OnDevPrintStatusListener() {
            @Override
            public void onDevDataSendFailed(int errorCode, String errorMsg) {
                super.onDevDataSendFailed(errorCode, errorMsg);
                listener.onDataFailedToSend();
            }

            @Override
            public void onDevDataSendFinish() {
                super.onDevDataSendFinish();
                // onDataSent fires when the data transfer finishes, not when printing completes;
                // onDevPrintFinish emits no event.
                listener.onDataSent();
            }

            @Override
            public void onDevPrintFinish() {
                super.onDevPrintFinish();
            }
        });
    }

    @Override
    public void register(final Context context, final RegistrationListener registrationListener) {
        LanlavoApi.init(context, (success, msg) -> {
            // onDone runs before BluetoothApi is initialised; BluetoothDeviceManager counts these
            // calls down to report registration.
            registrationListener.onDone(success);

            if (success) {
                Log.i("Lanlavo", "SDK initialized");

                // With auto-connect off, connections are made only through connect.
                BluetoothApi.setAutoConnect(false);
                BluetoothApi.init(context);

                // Of these status events only a disconnect is passed on; the others are just
                // logged.
                BluetoothApi.setOnDevConnStatusChangedListener(new OnDevConnStatusChangedListener() {
                    @Override
                    public void onDevConnectFailed(int errorCode) {
                        Log.i("Lanlavo", "Device connect failed");
                    }

                    @Override
                    public void onDevConnected() {
                        Log.i("Lanlavo", "Device connected");
                    }

                    @Override
                    public void onDevConnecting() {
                        Log.i("Lanlavo", "Device connected");
                    }

                    @Override
                    public void onDevDisconnected(BluetoothDevice bluetoothDevice) {
                        Log.i("Lanlavo", "Device disconnected");
                        // Reports drops the SDK sees outside disconnect, letting
                        // BluetoothDeviceManager clear its connected device.
                        listener.onDeviceDisconnected();
                    }
                });
            } else {
                // BluetoothDeviceManager's aggregator does not override this event, so there it
                // falls to the base class log; the outward failure report goes through onDone
                // above.
                listener.onRegistrationCompleted(false);
            }
        });
    }

    @Override
    public void setBluetoothEventListener(BluetoothEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void unregister(Context context) {
        BluetoothApi.unregisterBT(context);
    }

}
