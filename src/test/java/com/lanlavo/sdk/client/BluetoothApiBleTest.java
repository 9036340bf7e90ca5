/*
 * Drives Bluetooth LE printer flows through BluetoothApi and PrinterP2SApi against an in-process
 * PrinterDevice reached over a BleLink, all on Robolectric's paused main looper. Each test calls
 * an API method, then idles the looper so queued callbacks run and append to the shared events
 * list, which the assertions read in order. setUp marks the client as initialised, narrows the
 * searcher's name filters and checks that BluetoothApi.init succeeds. tearDown disconnects and
 * restores the init flag, the name filters and the receive buffer's packet type, because those are
 * process-wide statics that would otherwise leak into the next test.
 */
package com.lanlavo.sdk.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.lanlavo.sdk.client.callback.printer.OnDevConnStatusChangedListener;
import com.lanlavo.sdk.client.callback.printer.OnDevConnStatusListener;
import com.lanlavo.sdk.client.callback.printer.OnDevDataReceivedListener;
import com.lanlavo.sdk.client.callback.printer.OnDevFoundListener;
import com.lanlavo.sdk.client.callback.printer.OnDevNewFirmwareCheckListener;
import com.lanlavo.sdk.client.callback.printer.OnDevNewFirmwareUpdateListener;
import com.lanlavo.sdk.client.callback.printer.OnDevPrintStatusListener;
import com.lanlavo.sdk.client.function.PrinterP2SApi;
import com.lanlavo.sdk.device.DeviceInfo;
import com.lanlavo.sdk.device.LanlavoDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.bluetooth.search.DeviceSearcher;
import app.print.protocol.PrintProtocol;
import app.printer.protocol.InksiCommandProtocol;
import app.printer.protocol.ReceiveBuffer;
import app.util.AppUtils;
import standin.cloud.CloudInit;
import standin.cloud.CloudServer;
import standin.printer.BleLink;
import standin.printer.PrinterDevice;

/** BLE printer jobs through the SDK's public calls, against the printer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothApiBleTest {

    /**
     * Address given to the BleLink; every success event and every found device is compared against
     * it.
     */
    private static final String MAC = "11:22:33:44:55:66";

    private Context context;
    private PrinterDevice printer;
    private BleLink link;
    /**
     * Shared log that all listeners append to. Assertions depend on callbacks arriving in order,
     * and tests clear or consume entries between steps.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Runs AsyncTask work inline, so one idle() of the main looper is enough to finish
        // background steps the SDK hands to AsyncTask.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
        // Set directly so these tests need no cloud server; connectErrors flips it off to reach
        // the uninitialised path.
        ClientConfig.initialized = true; // what a successful LanlavoApi.init leaves behind
        // The search test expects the printer created below to pass this filter and a device named
        // Headset to be dropped.
        DeviceSearcher.getInstance().setNameFilters(Collections.singletonList("Lanlavo_P2"));
        printer = new PrinterDevice("Lanlavo_P2S");
        link = new BleLink(MAC, printer);
        // Every test depends on this succeeding once the init flag is set.
        assertTrue(BluetoothApi.init(context));
    }

    @After
    public void tearDown() {
        // Disconnect and idle first, so link-loss callbacks run while the static config is still
        // in place.
        BluetoothApi.disconnDevice();
        idle();
        ClientConfig.initialized = false;
        DeviceSearcher.getInstance().setNameFilters(Collections.emptyList());
        // The packet type is static, so it is reset here to keep one test's parsing state out of
        // the next.
        ReceiveBuffer.resetPacketType();
    }

    private static void idle() {
        // Runs every task due now but does not advance the clock, so delayed work such as a search
        // timeout stays pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private OnDevConnStatusListener connListener() {
        return new OnDevConnStatusListener() {
            @Override
            public void onDevConnSuccess(DeviceInfo info, int density, String mac, String rssi) {
                // Space-separated with the RSSI last, so connect() can split it off at the final
                // space.
                events.add("success " + mac + " " + info.getDevType() + " " + info.getDevSN()
                        + " " + info.getDevVersion() + " " + info.getDevBattery() + " " + info.getDevMaxLen() + " " + rssi);
            }

            @Override
            public void onDevConnFailed(int code, String msg) {
                events.add("failed " + code);
            }

            @Override
            public void onDevConnTimeout() {
                events.add("timeout");
            }

            @Override
            public void onDevVerificationFailed(String address, int code, String msg) {
                events.add("verification " + code);
            }
        };
    }

    /** Connects and returns the RSSI that onDevConnSuccess reported. */
    private String connect() {
        BluetoothApi.connDevice(link.device, connListener());
        idle();
        // remove(0) consumes the event, so later assertions see only newer ones; it throws if no
        // callback fired during idle().
        String event = events.remove(0);
        // Everything but the RSSI is fixed by the printer, for example battery 80 and max length
        // 512. The RSSI is checked separately because it depends on whether the test advertised
        // the link first.
        assertEquals("success " + MAC + " P2S SN0001 1.2.3 80 512", event.substring(0, event.lastIndexOf(' ')));
        assertTrue(BluetoothApi.isConnected());
        return event.substring(event.lastIndexOf(' ') + 1);
    }

    private OnDevPrintStatusListener printListener() {
        return new OnDevPrintStatusListener() {
            @Override
            public void onDevDataSendFinish() {
                events.add("sent");
            }

            @Override
            public void onDevDataSendFailed(int code, String msg) {
                events.add("send failed " + code);
            }

            @Override
            public void onDevPrintFinish() {
                events.add("printed");
            }
        };
    }

    private static Bitmap picture(int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Left half black, right half white on every row: for width 100, columns 0 to 49 are
            // black because i % width < 50.
            pixels[i] = i % width < width / 2 ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void searchReportsFilteredPrintersThenTimesOut() {
        // Makes the printer appear in LE scans with RSSI -40.
        link.advertise(-40);
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:55:44:33:22:11");
        shadowOf(other).setName("Headset");
        // A second, non-matching device in the scanner, so the name filter has something to
        // reject.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new android.bluetooth.le.ScanResult(other, null, -50, 0));
        List<List<LanlavoDevice>> found = new ArrayList<>();
        OnDevFoundListener listener = new OnDevFoundListener() {
            @Override
            public void onDevFound(List<LanlavoDevice> devices) {
                found.add(devices);
            }

            @Override
            public void onDevFoundTimeout() {
                events.add("timeout");
            }
        };
        // The timeout argument is in seconds, as the clock steps below show.
        BluetoothApi.searchDevice(listener, 2);
        idle();
        assertEquals(1, found.size());
        assertEquals(MAC, found.get(0).get(0).getAddress());
        // Exactly one batch holding only the printer: the Headset entry was filtered out.
        assertEquals(1, found.get(0).size());
        // No timeout yet, because idle() did not move the clock.
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Clock trace: search one starts at 0 s and search two at 1 s. At 2 s the first search's
        // timeout would be due but nothing fires. At 3 s exactly one timeout arrives, which proves
        // the restart cancelled the first.
        BluetoothApi.searchDevice(listener, 2); // a new search: the first one's timeout is gone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Collections.singletonList("timeout"), events);
    }

    @Test
    public void connectLearnsDeviceInfoAndReportsLinkLoss() {
        List<BluetoothDevice> dropped = new ArrayList<>();
        BluetoothApi.setOnDevConnStatusChangedListener(new OnDevConnStatusChangedListener() {
            @Override
            public void onDevDisconnected(BluetoothDevice device) {
                dropped.add(device);
            }
        });
        link.advertise(-40);
        // The search runs before connecting, and the -40 it saw is expected back as the
        // connection's RSSI.
        BluetoothApi.searchDevice(new OnDevFoundListener() { }, 2);
        idle();
        assertEquals("-40", connect());
        assertEquals(244, DeviceSearcher.getInstance().getConnection().getPacketSize());
        assertEquals(MAC, BluetoothApi.getCurrentBTDeviceAddress());
        // Protocol 2 is what the test expects the device info to carry after connecting.
        assertEquals(2, BluetoothApi.getCurrentDeviceInfo().getProtocol());

        // Simulates a link loss. The listener must get the same BluetoothDevice, and isConnected
        // must turn false without any explicit disconnect call.
        link.dropLink();
        idle();
        assertEquals(Collections.singletonList(link.device), dropped);
        assertFalse(BluetoothApi.isConnected());
    }

    @Test
    public void batteryAndSensitivityComeFromTheDevice() {
        connect();
        // Changed after connecting, so the connection reported 80 and only the later query can
        // return 42.
        printer.battery = 42;
        List<Integer> values = new ArrayList<>();
        OnDevDataReceivedListener listener = new OnDevDataReceivedListener() {
            @Override
            public void onBatteryLevelReceived(int level) {
                values.add(level);
            }

            @Override
            public void onPrintSensitivityReceived(int sensitivity) {
                values.add(sensitivity);
            }
        };
        BluetoothApi.getBatteryLevel(listener);
        idle();
        // No listener here; the following get must read the 3 back, so these three calls must stay
        // in this order.
        BluetoothApi.sendPrintSensitivity(3);
        idle();
        BluetoothApi.getPrintSensitivity(listener);
        idle();
        assertEquals(Arrays.asList(42, 3), values);
        // The battery query also updates the cached device info, not just the listener.
        assertEquals(42, BluetoothApi.getCurrentDeviceInfo().getDevBattery());
    }

    @Test
    public void everyPrintMethodSendsRowsOfThePrintWidth() {
        connect();
        // 576 dots per row at 8 dots per byte gives 72 bytes per row.
        int rowBytes = 576 / 8; // P2S head
        // Height scales with width: 50 * 576 / 100 = 288 rows.
        Bitmap bitmap = picture(100, 50); // scaled to 576 x 288
        List<Runnable> jobs = Arrays.asList(
                () -> BluetoothApi.printImg(bitmap, printListener(), 1),
                () -> BluetoothApi.printNoProcess(bitmap, printListener(), 1),
                () -> BluetoothApi.printThreshold(bitmap, printListener(), 1),
                () -> BluetoothApi.printTxt(bitmap, printListener(), 1),
                () -> BluetoothApi.printPartitiveGrayBitmapList(Arrays.asList(bitmap, bitmap), printListener(), 1));
        // Expected rows per job: 288 for each single-bitmap job and 576 for the list job, which
        // prints two bitmaps one after the other.
        int[] rows = {288, 288, 288, 288, 576};
        for (int i = 0; i < jobs.size(); i++) {
            jobs.get(i).run();
            idle();
            assertEquals("job " + i, Arrays.asList("sent", "printed"), events);
            events.clear();
            // Only the latest job's bytes are expected here, for example 288 * 72 = 20736 bytes
            // for job 0.
            byte[] data = printer.printData.toByteArray();
            assertEquals("job " + i, rows[i] * rowBytes, data.length);
            // left half black, right half white
            assertEquals("job " + i, (byte) 0xFF, data[0]);
            assertEquals("job " + i, 0, data[rowBytes - 1]);
        }
        assertEquals(5, printer.printJobs);

        // caller-built packets: print command + one wrapped block
        byte[] block = new byte[rowBytes * 3];
        Arrays.fill(block, (byte) 0x0F);
        // A print command sized to the block, followed by the block wrapped for a 576-dot width;
        // printRawData sends these bytes as given.
        byte[] raw = AppUtils.concat(InksiCommandProtocol.buildPrintCommand(block.length, null),
                PrintProtocol.buildWrappedPacket(Collections.singletonList(block), 576, 1, 0));
        BluetoothApi.printRawData(raw, printListener(), 1);
        idle();
        assertEquals(Arrays.asList("sent", "printed"), events);
        // The printer's stored data equals the bare block, so neither the command nor the wrapping
        // reaches the print data.
        assertArrayEquals(block, printer.printData.toByteArray());
    }

    @Test
    public void printErrors() {
        // These run while disconnected and are asserted before any idle(), so both -1 failures are
        // reported synchronously.
        BluetoothApi.printImg(picture(8, 8), printListener(), 1);
        BluetoothApi.printRawData(new byte[]{1, 2, 3}, printListener(), 1);
        assertEquals(Arrays.asList("send failed -1", "send failed -1"), events);
        events.clear();
        connect();
        // Once connected, a null bitmap fails with -2, and that failure arrives only after idling.
        BluetoothApi.printImg(null, printListener(), 1);
        idle();
        assertEquals(Collections.singletonList("send failed -2"), events);
    }

    @Test
    public void firmwareUpdateReportsProgress() throws Exception {
        connect();
        byte[] image = new byte[1200];
        // A non-constant pattern, so the byte-for-byte check below would catch reordered or
        // repeated chunks.
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 7);
        File file = File.createTempFile("firmware", ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        List<Long> progress = new ArrayList<>();
        BluetoothApi.updateNewFirmwareFile(file.getPath(), new OnDevNewFirmwareUpdateListener() {
            @Override
            public void onNewFirmwareUpdateStarted(long size) {
                events.add("started " + size);
            }

            @Override
            public void onNewFirmwareUpdateProgressing(long sent, long total) {
                progress.add(sent);
            }

            @Override
            public void onNewFirmwareUpdateFinished() {
                events.add("finished");
            }

            @Override
            public void onNewFirmwareUpdateFailed() {
                events.add("failed");
            }
        });
        idle();
        assertEquals(Arrays.asList("started 1200", "finished"), events);
        // Progress trace: 496, then 496 + 496 = 992, then a last chunk of 208 reaching 1200.
        assertEquals(Arrays.asList(496L, 992L, 1200L), progress); // chunks of max length 512 - 16
        assertEquals(0, printer.uploadType);
        assertArrayEquals(image, printer.uploaded.toByteArray());
    }

    @Test
    public void timerPrinterSettingsReachTheDevice() {
        connect();
        List<Object> got = new ArrayList<>();
        PrinterP2SApi.getClock(got::add);
        idle();
        PrinterP2SApi.setScreenOffTime(45, got::add);
        idle();
        PrinterP2SApi.queryScreenOffTime(got::add);
        idle();
        // The screen-off value comes back twice: once from the set call's callback and once from
        // the query.
        assertEquals(Arrays.asList("2024_05_06_07_08_09", 45, 45), got);
        assertEquals(45, PrinterP2SApi.getCurrentTimeClockInfo().getSuspendSecond());

        got.clear();
        // No callback here; the following getClock must read this value back.
        PrinterP2SApi.setClock("2025_12_31_23_59_58");
        idle();
        PrinterP2SApi.getClock(got::add);
        idle();
        PrinterP2SApi.setKeySoundON(false, got::add);
        idle();
        PrinterP2SApi.queryAlarmTone(tones -> got.add("key " + tones.get(0).getToneON()));
        idle();
        PrinterP2SApi.setTomatoNoteON(true, got::add);
        idle();
        PrinterP2SApi.queryAlarmNote(notes -> got.add("tomato note " + notes.get(1).getNoteON()));
        idle();
        PrinterP2SApi.setPowerOffAlarmStatus(true, got::add);
        idle();
        PrinterP2SApi.queryPowerOffAlarmStatus(got::add);
        idle();
        PrinterP2SApi.setTomatoWorkMinute(40, got::add);
        idle();
        PrinterP2SApi.queryTomatoClock(times -> got.add(Arrays.toString(times)));
        idle();
        // Read in order: the clock, a 1 from each setter, the key tone now off, the tomato note at
        // index 1 now on, the power-off alarm status true, and a tomato pair whose first value is
        // now 40 while the second stays 5.
        assertEquals(Arrays.asList("2025_12_31_23_59_58", 1, "key 0", 1, "tomato note 1", 1, true, 1, "[40, 5]"), got);
    }

    @Test
    public void newFirmwareCheckAsksTheCloud() throws Exception {
        // try-with-resources closes the local cloud server even if an assertion fails.
        try (CloudServer cloud = CloudInit.initSdk(context)) {
            connect();
            OnDevNewFirmwareCheckListener listener = new OnDevNewFirmwareCheckListener() {
                @Override
                public void onNewFirmwareFound(String version, String updateDesc) {
                    events.add("found " + version + ": " + updateDesc);
                }

                @Override
                public void onNewFirmwareError(int errorCode, String errorMsg) {
                    events.add("error");
                }
            };
            BluetoothApi.addOnNewFirmwareListener(MAC, listener); // the device runs 1.2.3
            // The cloud reply arrives on another thread, so this polls for up to 1000 rounds of 5
            // ms, idling each time to deliver callbacks posted to the main looper.
            for (int i = 0; i < 1000 && events.isEmpty(); i++) {
                Thread.sleep(5);
                idle();
            }
            // With the device now on 1.3.0, the second check is expected to report an error
            // instead of a new version.
            BluetoothApi.getCurrentDeviceInfo().setDevVersion("1.3.0");
            BluetoothApi.addOnNewFirmwareListener(MAC, listener);
            for (int i = 0; i < 1000 && events.size() < 2; i++) {
                Thread.sleep(5);
                idle();
            }
            assertEquals(Arrays.asList("found 1.3.0: Faster printing of large pictures", "error"), events);
        }
    }

    @Test
    public void connectErrors() {
        // Expected failures in call order: -30 for the null device and -9999 for the unbonded
        // address.
        BluetoothApi.connDevice((BluetoothDevice) null, connListener());
        BluetoothApi.connDevice(MAC, connListener()); // not bonded
        link.bond();
        ClientConfig.initialized = false;
        // Reports nothing at all, so no third event is added.
        BluetoothApi.connDevice(MAC, connListener()); // SDK not initialised: nothing happens
        // Also gated by the init flag.
        assertNull(BluetoothApi.getBondedList());
        idle();
        assertEquals(Arrays.asList("failed -30", "failed -9999"), events);

        ClientConfig.initialized = true;
        BluetoothApi.connDevice(MAC, connListener()); // bonded: found by address
        idle();
        // Index 2, because the two earlier failures are still in the list.
        assertTrue(events.get(2).startsWith("success " + MAC));
    }
}
