/*
 * Drives an Xprinter label printer over USB through a PosprinterService binder. register only
 * starts an asynchronous bind; the PrinterBinder becomes usable when onServiceConnected stores it,
 * and no callback tells the caller when that happens, so connect or print called too early would
 * use a null binder. Results of connect, disconnect and print come back through TaskCallback and
 * are passed on to the USBEventListener. A successful connect builds a USBDeviceInfo from the
 * UsbDevice's name, manufacturer and product.
 */
package co.weldadex.printer_plugins;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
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

class XPrinterUSBManager implements USBManager {
    private PrinterBinder myBinder;
    /**
     * Empty default so callbacks can fire before setListener replaces it.
     */
    private USBEventListener listener = new USBEventListener() {
    };
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Bind successfully
            myBinder = (PrinterBinder) iBinder;
            Log.d("myBinder", "connect");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d("myBinder", "disconnect");
        }
    };

    @Override
    public void connect(Context context, UsbDevice device) {
        // The port is chosen by UsbDevice.getDeviceName, the system path of the device, and the
        // context is passed through to the binder.
        myBinder.connectUsbPort(context, device.getDeviceName(), new TaskCallback() {
            @Override
            public void OnFailed() {
                listener.onDeviceFailedToConnect();
            }

            @Override
            public void OnSucceed() {
                // The device info is built only inside the success callback, so the listener hears
                // of a device only after the port is open.
                listener.onDeviceConnected(
                        new PrinterBluetoothDevice.USBDeviceInfo(
                                getPrinterType(),
                                device.getDeviceName(),
                                device.getManufacturerName(),
                                device.getProductName()));
            }
        });
    }

    @Override
    public void disconnect() {
        // Closes whichever port the binder has open; only success reaches the listener.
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
        return PrinterType.XPRINTER;
    }

    @Override
    public void print(PrinterBluetoothDevice.USBDeviceInfo usbDeviceInfo, String data, double width, double height) {
        // The image is decoded on the calling thread before the job is queued; a string that is
        // not valid Base64 throws IllegalArgumentException here.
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
            // Order matters: page size, then clear, then the dithered bitmap at 0,0, and print(1)
            // last outputs a single copy.
            List<byte[]> commandList = new ArrayList<>();
            commandList.add(LabelCommands.size(width, height));
            commandList.add(LabelCommands.clear());
            commandList.add(LabelCommands.bitmap(0, 0, 0, bitmap, BitmapConverter.BinarizationType.Dithering));
            commandList.add(LabelCommands.print(1));
            return commandList;
        });
    }

    @Override
    public void register(Context context) {
        Intent startIntent = new Intent(context, PosprinterService.class);
        // BIND_AUTO_CREATE starts the service if needed; myBinder is set later in
        // onServiceConnected, not by this call.
        context.bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void setListener(USBEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void unregister(Context context) {
        // Android throws IllegalArgumentException if this connection is not currently bound, so
        // this call needs a prior register.
        context.unbindService(serviceConnection);
    }
}
