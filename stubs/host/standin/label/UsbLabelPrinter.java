// Stands in for a USB label printer under Robolectric's USB shadows: a UsbDevice with one printer-class interface and
// a bulk OUT endpoint, attached with permission granted. Cable (register it with @Config(shadows = UsbLabelPrinter.Cable.class))
// keeps the connection the app opens, so received() can read what the app sent through the bulk endpoint.
package standin.label;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class UsbLabelPrinter {

    @Implements(UsbManager.class)
    public static class Cable extends ShadowUsbManager {
        private static volatile UsbDeviceConnection opened;

        @Implementation
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            return opened = super.openDevice(device);
        }
    }

    public final UsbDevice device;

    /** Attaches the printer at path (e.g. /dev/bus/usb/001/004). */
    public UsbLabelPrinter(Context context, String path, String maker, String product) {
        UsbInterface printer = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printer.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "default", 0x80, 50);
        config.setInterfaces(new Parcelable[]{printer});
        device = new UsbDevice.Builder(path, 0x1fc9, 0x2016, 0, 0, 0, maker, product, "1.0",
                new UsbConfiguration[]{config}, "SN0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        // Permission for the device is granted here as it is attached, where on a real phone the
        // app must first get it from the user through UsbManager.requestPermission or a matching
        // device filter.
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
    }

    /** The bytes sent through the bulk endpoint since the last call (empty before the app opened the device). */
    public byte[] received() throws IOException {
        UsbDeviceConnection connection = Cable.opened;
        if (connection == null) return new byte[0];
        InputStream in = shadowOf(connection).getOutgoingDataStream();
        byte[] bytes = new byte[in.available()];
        return Arrays.copyOf(bytes, Math.max(0, in.read(bytes)));
    }
}
