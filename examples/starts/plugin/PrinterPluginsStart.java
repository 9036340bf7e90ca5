/*
 * Drives the PrinterPlugins Flutter plug-in end to end without hardware. It starts local cloud,
 * Wi-Fi, BLE, Bluetooth and USB printer hosts, binds the printer SDK's service, and attaches the
 * plug-in to a DartMessenger and an activity. It then sends method calls on the printer_plugins
 * channel in the order an app would use them. Each call prints its reply and waits for the named
 * event on printer_plugins_event. After the plug-in detaches, one more call shows that the channel
 * is no longer handled.
 */
package starts.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.*;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.*;
import android.os.Looper;
import android.util.Base64;

import co.weldadex.printer_plugins.PrinterPlugins;
import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import net.posprinter.service.PosprinterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;

import java.io.ByteArrayOutputStream;
import java.util.*;

import standin.cloud.*;
import standin.label.*;
import standin.printer.*;
import standin.wifi.WifiPrinter;

/** Start of the Flutter plug-in: this class plays the Flutter engine and the Dart side of its two channels. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbLabelPrinter.Cable.class)
public class PrinterPluginsStart {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both channels run through this messenger: the plug-in registers its method handler on it,
     * and the test listens on it for events.
     */
    private final DartMessenger dart = new DartMessenger();
    /**
     * Synchronized so that await can read the list while the event listener adds to it, whatever
     * thread delivers the event.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Test
    public void run() throws Exception {
        // the hosts around the plug-in: cloud, Wi-Fi, BLE, Bluetooth and USB printers, the printer SDK's service
        CloudServer cloud = CloudServer.start();
        CloudInit.setAppMetaData(app, "app-id", "app-key", "app-secret");
        WifiPrinter wifi = WifiPrinter.start();
        PrinterDevice ble = new PrinterDevice("Lanlavo_P2S");
        BluetoothDevice lanlavo = new BleLink("11:22:33:44:55:66", ble).device;
        BluetoothLabelPrinter xprinter = new BluetoothLabelPrinter("AA:BB:CC:DD:EE:01", "XP-365B");
        UsbLabelPrinter usb = new UsbLabelPrinter(app, "/dev/bus/usb/001/004", "Printer Maker", "Label Printer 80");
        // bindService for the printer SDK's service then connects to the binder of a service that
        // Robolectric really created, so the plug-in talks to a running PosprinterService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PosprinterService.class),
                Robolectric.setupService(PosprinterService.class).onBind(new Intent()));

        // the engine attaches the plug-in to itself and to the activity; Dart listens on the event channel
        dart.listen("printer_plugins_event", (call, reply) -> {
            events.add(call.method);
            System.out.println("  event " + call.method + (call.arguments == null ? "" : " " + call.arguments));
        });
        PrinterPlugins plugin = new PrinterPlugins();
        FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(app, dart);
        plugin.onAttachedToEngine(binding);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onAttachedToActivity(() -> activity);

        String png = png();
        System.out.println("picture (16 x 8, left half black) as PNG Base64: " + png);
        Map<String, Object> label = args("data", png, "width", 40.0, "height", 30.0);
        call("register", null, "registrationCompleted");
        call("scan", null, null);
        // Robolectric records the last permission request made through the activity, which shows
        // what scan asked for.
        System.out.println("  asked last: " + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Both broadcasts reach every registered receiver, as they would during a real discovery,
        // so the plug-in sees both the BLE device and the Bluetooth label printer.
        for (BluetoothDevice found : new BluetoothDevice[]{lanlavo, xprinter.device}) // what discovery finds
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        await("bluetoothDeviceDiscovered");
        call("stopScan", null, null);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)); // the system ends discovery
        await("bluetoothScanStopped");
        call("connectPrinterManual", args("printerType", "XPRINTER", "host", wifi.host(), "port", wifi.port()), "wifiDeviceConnected");
        call("printWifi", label, "dataSentToWifiPrinter");
        // The pause gives the Wi-Fi host time to take in the job before its bytes are printed.
        Thread.sleep(200);
        System.out.println("  Wi-Fi printer received " + show(wifi.received()));
        call("getUsbDevices", null, "usbDevices");
        call("connectPrinterUSB", args("printerType", "XPRINTER", "usbPath", usb.device.getDeviceName()), "usbDeviceConnected");
        call("printUsb", label, "dataSentToUsbPrinter");
        System.out.println("  USB printer received " + show(usb.received()));
        // Connects by address: the first connectPrinter uses the BLE device the scan found, and
        // the second uses the Bluetooth label printer.
        call("connectPrinter", args("printerType", "LANLAVO", "identifier", lanlavo.getAddress()), "bluetoothDeviceConnected");
        call("print", label, "dataSentToBluetoothPrinter");
        System.out.println("  BLE printer: print jobs " + ble.printJobs + ", print data " + ble.printData.size() + " bytes");
        call("connectPrinter", args("printerType", "XPRINTER", "identifier", xprinter.device.getAddress()), "bluetoothDeviceConnected");
        call("print", label, "dataSentToBluetoothPrinter");
        Thread.sleep(200);
        System.out.println("  Bluetooth label printer received " + show(xprinter.received()));
        call("disconnect", null, "bluetoothDeviceDisconnected");
        call("flyToMoon", null, null);
        plugin.onDetachedFromActivity();
        plugin.onDetachedFromEngine(binding);
        System.out.println("detached");
        call("scan", null, null); // nothing handles the channel any more
        wifi.close();
        cloud.close();
    }

    /** Sends a method call as Dart does, prints the reply, then waits for the named event (if any). */
    private void call(String method, Map<String, Object> args, String event) throws InterruptedException {
        // Cleared first so that an event left over from an earlier call cannot end this call's
        // wait.
        events.clear();
        // Shortens the Base64 picture in the printout: in {data=..., width=40.0, height=30.0},
        // everything after data= up to the next comma becomes <PNG>.
        System.out.println(method + (args == null ? "" : " " + args.toString().replaceAll("data=[^,]*", "data=<PNG>")));
        // dispatch delivers the call as if it came from Dart, and the Result prints whichever of
        // success, error or notImplemented the handler answers.
        dart.dispatch("printer_plugins", new MethodCall(method, args), new MethodChannel.Result() {
            @Override public void success(Object result) { System.out.println("  reply " + result); }
            @Override public void error(String code, String msg, Object details) { System.out.println("  error " + code + " " + msg); }
            @Override public void notImplemented() { System.out.println("  reply notImplemented"); }
        });
        await(event);
    }

    private void await(String event) throws InterruptedException {
        // Polls up to 1000 times, 5 ms apart (about 5 s), running main-looper tasks each time
        // until the event has arrived. A null event skips the loop, and the final idle runs
        // whatever the last step posted.
        for (int i = 0; i < 1000 && event != null && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Map<String, Object> args(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Keys and values alternate in order. An odd count throws ArrayIndexOutOfBoundsException:
        // args("a", 1, "b") reads kv[3].
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static String png() {
        Bitmap bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        // Pixel i lies at x = i % 16, y = i / 16 and is black when x < 8, so i = 20 is (4, 1) and
        // black, while i = 27 is (11, 1) and white.
        for (int i = 0; i < 16 * 8; i++) bitmap.setPixel(i % 16, i / 16, i % 16 < 8 ? Color.BLACK : Color.WHITE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static String show(byte[] bytes) {
        StringBuilder s = new StringBuilder(bytes.length + " bytes: ");
        // Printable ASCII (32 to 126) stays as it is, and other bytes become \xHH. A negative byte
        // shows as its unsigned value, so -1 prints as \xFF.
        for (byte b : bytes) s.append(b >= 32 && b < 127 ? String.valueOf((char) b) : String.format("\\x%02X", b));
        return s.toString();
    }
}
