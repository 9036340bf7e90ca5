/*
 * Drives an Xprinter label printer over Bluetooth through a bound PosprinterService. register
 * binds the service, and once onServiceConnected stores the PrinterBinder it reports done to the
 * RegistrationListener. connect, disconnect and print each hand work to that binder and turn its
 * TaskCallback results into BluetoothEventListener calls. The binder is shared state set by the
 * service connection and cleared by unregister, so register must have completed before the other
 * calls; until then they would use a null binder.
 */
package co.weldadex.printer_plugins;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import co.weldadex.printer_plugins.util.PrinterType;

import java.util.ArrayList;
import java.util.List;

import printer.sdk.command.BitmapConverter;
import printer.sdk.command.LabelCommands;
import printer.sdk.port.PrinterBinder;
import printer.sdk.port.TaskCallback;

import net.posprinter.service.PosprinterService;

class XPrinterBluetoothManager implements BluetoothManager {
    private final PrinterType printerType = PrinterType.XPRINTER;
    /**
     * Starts as an empty anonymous listener so callbacks can fire before setBluetoothEventListener
     * is called; the empty body compiles only because BluetoothEventListener declares no abstract
     * methods.
     */
    private BluetoothEventListener listener = new BluetoothEventListener() {
    };
    private PrinterBinder myBinder;
    /**
     * Set by register and cleared by unregister; told done once the service is bound, as connect
     * and print need the binder.
     */
    private RegistrationListener registrationListener;
    /**
     * Android calls this on the main thread when the bind started by register completes; it stores
     * the binder first, then tells the listener that register saved.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Bind successfully
            myBinder = (PrinterBinder) iBinder;
            Log.d("myBinder", "Xprinter service connected");
            // registrationListener has to be set before this fires; register assigns it before
            // calling bindService for that reason.
            registrationListener.onDone(true);
        }

        // Only logs; myBinder keeps the old binder until unregister clears it.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d("myBinder", "disconnect");
        }
    };

    @SuppressLint("MissingPermission")
    private PrinterBluetoothDevice.DeviceInfo getDeviceInfo(BluetoothDevice device) {
        return new PrinterBluetoothDevice.DeviceInfo(device.getName(), device.getAddress(), printerType);
    }

    @Override
    public void connect(BluetoothDevice device) {
        // The binder connects by the device's MAC address, and the outcome arrives later through
        // the TaskCallback, not as a return value.
        myBinder.connectBluetoothPort(device.getAddress(), new TaskCallback() {
            @Override
            public void OnFailed() {
                listener.onDeviceFailedToConnect();
            }

            @Override
            public void OnSucceed() {
                listener.onDeviceConnected(getDeviceInfo(device));
            }
        });
    }

    @Override
    public void disconnect(final String address) {
        // Disconnects whatever port the binder currently holds, so the call does not depend on
        // which device was connected.
        myBinder.disconnectCurrentPort(new TaskCallback() {
            @Override
            public void OnFailed() {
            }

            @Override
            public void OnSucceed() {
                listener.onDeviceDisconnected();
            }
        });
    }

    @Override
    public PrinterType getPrinterType() {
        return printerType;
    }

    @Override
    public void print(String data, double width, double height) {
        // data must be Base64 of an encoded image; decodeByteArray returns null if the bytes are
        // not a format it can decode.
        byte[] rawImage = Base64.decode(data, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);

        // Label job: page size, cleared buffer, dithered bitmap, one printed copy
        myBinder.writeData(new TaskCallback() {
            @Override
            public void OnFailed() {
                listener.onDataFailedToSend();
            }

            @Override
            public void OnSucceed() {
                listener.onDataSent();
            }
        }, () -> {
            // The list order is the order in which the commands reach the printer: size and clear
            // come before the bitmap is drawn at origin 0,0, and print(1) comes last to output one
            // copy.
            List<byte[]> commandList = new ArrayList<>();
            commandList.add(LabelCommands.size(width, height));
            commandList.add(LabelCommands.clear());
            commandList.add(LabelCommands.bitmap(0, 0, 0, bitmap, BitmapConverter.BinarizationType.Dithering));
            commandList.add(LabelCommands.print(1));
            return commandList;
        });
    }

    @Override
    public void register(Context context, RegistrationListener registrationListener) {
        Intent startIntent = new Intent(context, PosprinterService.class);
        // Stored before bindService so that onServiceConnected finds it when the bind completes.
        this.registrationListener = registrationListener;
        // BIND_AUTO_CREATE starts the service if it is not running. The bind is asynchronous, so
        // on a first register myBinder is still null right after this call.
        context.bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Already bound by an earlier register: the service does not connect again.
        if (myBinder != null) registrationListener.onDone(true);
    }

    @Override
    public void setBluetoothEventListener(BluetoothEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void unregister(Context context) {
        // Nothing is bound before register.
        if (registrationListener == null) return;
        context.unbindService(serviceConnection);
        registrationListener = null;
        // Clearing the binder makes a later register wait for onServiceConnected again instead of
        // reporting done at once.
        myBinder = null;
    }
}
