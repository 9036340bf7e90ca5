/*
 * Drives PrinterPlugins the way Flutter would: method calls are dispatched on the
 * "printer_plugins" channel through a DartMessenger, and events sent back on
 * "printer_plugins_event" are collected in arrival order. Before each test a WifiPrinter is
 * started, the PosprinterService binder is made available to bindService, and the plugin is
 * attached. After each test the plugin disconnects, is detached and the printer is closed. Plugin
 * work runs on background threads and posts to the main looper, so call, awaitEvent and
 * awaitIdleAfter keep idling that looper while they wait.
 */
package co.weldadex.printer_plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.util.Base64;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import net.posprinter.service.PosprinterService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.wifi.WifiPrinter;

@GraphicsMode(GraphicsMode.Mode.LEGACY)
@RunWith(RobolectricTestRunner.class)
public class PrinterPluginsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DartMessenger dart = new DartMessenger();
    /**
     * Kept in step with eventArgs: the same index holds an event's name and its arguments.
     */
    private final List<String> events = new ArrayList<>();
    private final List<Object> eventArgs = new ArrayList<>();
    private FlutterPlugin.FlutterPluginBinding binding;
    private PrinterPlugins plugin;
    private WifiPrinter printer;

    @Before
    public void attach() throws Exception {
        // A local printer that records the bytes it receives, reached at printer.host() and
        // printer.port().
        printer = WifiPrinter.start();
        // Makes bindService for PosprinterService return the service's own binder, so the plugin's
        // service connection completes inside the test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PosprinterService.class),
                Robolectric.setupService(PosprinterService.class).onBind(new Intent()));
        dart.listen("printer_plugins_event", (call, reply) -> {
            events.add(call.method);
            eventArgs.add(call.arguments);
        });
        plugin = new PrinterPlugins();
        binding = new FlutterPlugin.FlutterPluginBinding(app, dart);
        plugin.onAttachedToEngine(binding);
        // Runs main-thread work posted during attach, such as the service connection callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void detach() throws Exception {
        // Disconnects first, then idles for 200 ms so that background work can post its results
        // before the plugin is detached.
        call("disconnect", null);
        awaitIdleAfter(200);
        plugin.onDetachedFromEngine(binding);
        printer.close();
    }

    @Test
    public void wifiConnectAndPrintReachThePrinter() throws Exception {
        Map<String, Object> connect = new HashMap<>();
        connect.put("printerType", "XPRINTER");
        connect.put("host", printer.host());
        connect.put("port", printer.port());
        // The method call answers at once with a text; the outcome of the connection arrives later
        // as an event.
        assertEquals("Connecting..", call("connectPrinterManual", connect));
        Object info = awaitEvent("wifiDeviceConnected");
        // The event's argument is a JSON string with host, port, printer type and connection type,
        // in that key order.
        assertEquals("{\"host\":\"127.0.0.1\",\"port\":" + printer.port()
                + ",\"printerType\":\"XPRINTER\",\"connectionType\":\"WIFI\"}", info);

        // 16 x 1 image: left half black, right half white
        Bitmap bitmap = Bitmap.createBitmap(16, 1, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 16; x++) bitmap.setPixel(x, 0, x < 8 ? Color.BLACK : Color.WHITE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the Base64 text on one line.
        assertEquals("Attempting to Print..", call("printWifi", print(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP))));
        awaitEvent("dataSentToWifiPrinter");

        // SIZE takes the 40 and 30 passed as width and height. BITMAP gets 2 bytes per row and 1
        // row, and its data is 0x00 for the black half and 0xFF for the white half, so here a dark
        // pixel is a 0 bit, the opposite of BitmapBits.
        byte[] expected = concat(ascii("SIZE 40 mm,30 mm\r\nCLS\r\nBITMAP 0,0,2,1,0,"), new byte[]{0x00, (byte) 0xFF},
                ascii("\r\nPRINT 1\r\n"));
        // The printer receives on its own thread, so this polls for up to 5 s until enough bytes
        // have arrived.
        long end = System.currentTimeMillis() + 5000;
        while (printer.received().length < expected.length && System.currentTimeMillis() < end) Thread.sleep(10);
        assertArrayEquals(expected, printer.received());

        // a send the printer does not take (switched off) is reported as a failed send, not as a failed connect
        printer.close();
        // The pause lets the close take effect before the next send is tried.
        Thread.sleep(100);
        call("printWifi", print(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)));
        awaitEvent("dataFailedToSendToWifiPrinter");
        // The connection made earlier still counts, so only the send fails.
        assertTrue(!events.contains("wifiDeviceFailedToConnect"));
    }

    @Test
    public void printWithNothingConnectedFails() throws Exception {
        // With no Bluetooth printer connected, the call still answers with its usual text, and the
        // failure arrives only as an event.
        assertEquals("Attempting to Print..", call("print", print("AAAA")));
        awaitEvent("dataFailedToSendToBluetoothPrinter");
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        assertEquals("notImplemented", call("flyToMoon", null));
    }

    @Test
    public void scanAsksPermissionsOfTheActivityRecreatedByAConfigChange() {
        Activity old = Robolectric.buildActivity(Activity.class).setup().get();
        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        // Permission requests must use the activity given at reattach, not the one that was
        // detached for the config change.
        plugin.onAttachedToActivity(() -> old);
        plugin.onDetachedFromActivityForConfigChanges();
        plugin.onReattachedToActivityForConfigChanges(() -> recreated);
        assertEquals("Starting scan..", call("scan", null));
        assertNotNull(shadowOf(recreated).getLastRequestedPermission());
    }

    @Test
    public void xprinterBluetoothIsRegisteredOnceItsServiceIsBound() {
        XPrinterBluetoothManager xprinter = new XPrinterBluetoothManager();
        List<Boolean> done = new ArrayList<>();
        xprinter.register(app, new RegistrationListener() {
            @Override
            void onDone(boolean success) {
                // print is called from inside onDone, so it must work once registration has
                // finished.
                xprinter.print("AAAA", 40, 30);
                done.add(success);
            }
        });
        // Idling runs the service connection callback that completes the registration.
        shadowOf(Looper.getMainLooper()).idle();
        xprinter.unregister(app);
        assertEquals(List.of(true), done);
    }

    @Test
    public void detachUnregistersTheUsbReceiver() {
        // After detach no receiver may remain for USB device attachment.
        plugin.onDetachedFromEngine(binding);
        assertEquals(List.of(), shadowOf(app).getReceiversForIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)));
        plugin.onAttachedToEngine(binding); // detach() detaches again
    }

    private static Map<String, Object> print(String data) {
        Map<String, Object> args = new HashMap<>();
        args.put("data", data);
        // Dart numbers arrive as Double, so width and height are passed as 40.0 and 30.0.
        args.put("width", 40.0);
        args.put("height", 30.0);
        return args;
    }

    /** Sends a call as Dart would and returns its answer (the success value, or "notImplemented"). */
    private Object call(String method, Object args) {
        // A holder for the answer: error answers are stored as "error " plus the message, and an
        // answer not yet given by the time idling ends is returned as null.
        Object[] answer = new Object[1];
        dart.dispatch("printer_plugins", new MethodCall(method, args), new MethodChannel.Result() {
            @Override public void success(Object result) { answer[0] = result; }
            @Override public void error(String code, String message, Object details) { answer[0] = "error " + message; }
            @Override public void notImplemented() { answer[0] = "notImplemented"; }
        });
        // Replies posted to the main thread are delivered here, before the answer is read.
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0];
    }

    /**
     * Returns the arguments of the first event with this name, idling and polling every 10 ms for
     * up to 5 s, and otherwise fails with the list of events seen.
     */
    private Object awaitEvent(String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            int i = events.indexOf(name);
            if (i >= 0) return eventArgs.get(i);
            Thread.sleep(10);
        }
        throw new AssertionError("no " + name + " event; got " + events);
    }

    /**
     * Keeps idling for the full time even when nothing is pending, so that late posts from
     * background threads are also run.
     */
    private void awaitIdleAfter(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }
}
