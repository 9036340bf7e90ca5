/*
 * Runs the SDK's classic-link APIs (BleApi, WordCardApi, CloudBoxApi, BleTestApi) against a
 * PrinterDevice reached through ClassicLink, with ShadowRfcommDevice replacing the platform's
 * RFCOMM socket. Most tests first initialise through CloudInit and BleApi.init, then connect, call
 * an API and wait on the main looper for its callback. They check both the callback values and the
 * device's state in link.classic. tearDown disconnects, closes the cloud server, clears
 * ClientConfig.initialized and resets ClassicLink's static state, so every test starts
 * uninitialised.
 */
package com.lanlavo.sdk.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lanlavo.sdk.client.callback.printer.OnDevConnStatusListener;
import com.lanlavo.sdk.client.callback.ethernet.OnEthernetConfigureListener;
import com.lanlavo.sdk.client.callback.printer.OnDevFoundListener;
import com.lanlavo.sdk.client.callback.printer.OnDevStatusListener;
import com.lanlavo.sdk.client.callback.wifi.OnWiFiConfigureListener;
import com.lanlavo.sdk.client.callback.wordcard.OnDownloadWordbookListener;
import com.lanlavo.sdk.client.code.cloudbox.WiFiConfStatus;
import com.lanlavo.sdk.client.function.CloudBoxApi;
import com.lanlavo.sdk.client.function.WordCardApi;
import com.lanlavo.sdk.client.testtool.BleTestApi;
import com.lanlavo.sdk.client.testtool.model.TestResult;
import com.lanlavo.sdk.device.DeviceInfo;
import com.lanlavo.sdk.device.LanlavoDevice;
import com.lanlavo.sdk.device.WiFiInfo;
import com.lanlavo.sdk.printer.entity.wordcard.WordbookExist;
import com.lanlavo.sdk.printer.entity.wordcard.WordbookNeedSync;
import com.lanlavo.sdk.printer.entity.wordcard.WordbookStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.printer.bluetooth.BlePrinter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudInit;
import standin.cloud.CloudServer;
import standin.printer.ClassicLink;
import standin.printer.PrinterDevice;
import standin.printer.ShadowRfcommDevice;

/** Classic-link jobs (BleApi, WordCardApi, CloudBoxApi, BleTestApi) against the printer stand-in over RFCOMM. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRfcommDevice.class)
public class BleApiClassicTest {

    /**
     * The address of the linked device; search results and isConnected are checked against it.
     */
    private static final String MAC = "22:33:44:55:66:77";

    private Context context;
    private CloudServer cloud;
    private PrinterDevice printer;
    private ClassicLink link;
    /**
     * Callback outcomes as strings in arrival order; several tests compare the whole list.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        printer = new PrinterDevice("Lanlavo_C1");
        link = new ClassicLink(MAC, printer);
    }

    @After
    public void tearDown() {
        // BleApi and ClientConfig hold static state, so both are reset after each test.
        BleApi.disconnDevice();
        if (cloud != null) {
            cloud.close();
        }
        ClientConfig.initialized = false;
        ClassicLink.reset();
    }

    /** LanlavoApi.init against the cloud stand-in, then BleApi.init. */
    private void initSdk() throws Exception {
        // The cloud side must be set up before BleApi.init, which otherwise reports false (see the
        // last test but one).
        cloud = CloudInit.initSdk(context);
        BleApi.init(context, (ok, msg) -> events.add("init " + ok));
        // The init event is removed so that each test starts with an empty list.
        assertEquals("init true", events.remove(0));
    }

    /**
     * Up to 1000 rounds of idling the main looper plus a 5 ms sleep, then one last check that
     * fails with "timed out".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private DeviceInfo connect() throws Exception {
        AtomicReference<DeviceInfo> info = new AtomicReference<>();
        // Success stores the DeviceInfo, and any other outcome goes into events. The wait ends on
        // either, so a failure does not use up the whole timeout, and the method then returns
        // null.
        BleApi.connDevice(context, link.device, new OnDevConnStatusListener() {
            @Override
            public void onDevConnSuccess(DeviceInfo deviceInfo, int density, String address, String name) {
                info.set(deviceInfo);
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
        });
        await(() -> info.get() != null || !events.isEmpty());
        return info.get();
    }

    @Test
    public void searchAndConnectQueryTheDevice() throws Exception {
        initSdk();
        List<LanlavoDevice> found = new ArrayList<>();
        BleApi.searchDevice(new OnDevFoundListener() {
            @Override
            public void onDevFound(List<LanlavoDevice> devices) {
                // The listener receives the whole device list on each call, so found is replaced,
                // not appended to.
                found.clear();
                found.addAll(devices);
            }
        });
        // Announces discovery of the linked device to the running search.
        link.discovered((short) -40);
        await(() -> !found.isEmpty());
        assertEquals(MAC, found.get(0).getAddress());

        printer.battery = 64;
        printer.model = "C1";
        BlePrinter.getInstance().getDeviceInfo().setDevType("P2S"); // a 57 mm printer on the BLE link
        DeviceInfo info = connect();
        assertNotNull(events.toString(), info);
        assertEquals(DeviceInfo.CATEGORY_WORDCARD, info.getDevCategory());
        assertEquals("SN0001", info.getDevSN());
        // The maximum length and cache size are read from the device during connect, along with
        // the battery, version and serial.
        assertEquals(512, info.getDevMaxLen());
        assertEquals(4096, info.getDevMaxCache());
        assertEquals(64, info.getDevBattery());
        assertEquals("1.2.3", info.getDevVersion());
        assertEquals(110, info.getDevPaperWidth()); // C1's width, not the BLE printer's
        assertTrue(BleApi.isConnected(MAC));
        assertEquals(info, BleApi.getCurrentDeviceInfo());
        AtomicReference<DeviceInfo> reset = new AtomicReference<>();
        BleApi.setOnDevStatusChangedListener(new OnDevStatusListener() {
            @Override
            public void onDevStatusChanged(int status, String msg) {
            }

            @Override
            public void onDevReportRecoverySystem(DeviceInfo device) {
                reset.set(device);
            }
        });
        link.send(printer.report(7, 9, new byte[0])); // the device reports a factory reset
        await(() -> reset.get() != null);
        // The reset listener receives a DeviceInfo equal to the one from connect.
        assertEquals(info, reset.get());

        BleApi.disconnDevice();
        // With no address, isConnected reports whether any device is connected.
        assertFalse(BleApi.isConnected());
    }

    @Test
    public void wordbookPushReportsProgressAndLandsOnTheDevice() throws Exception {
        initSdk();
        assertNotNull(connect());
        byte[] book = new byte[1200];
        for (int i = 0; i < book.length; i++) {
            // The values vary by position, wrapping into byte range, so that misplaced or lost
            // parts would change the content.
            book[i] = (byte) (i * 7);
        }
        List<Long> progress = new ArrayList<>();
        WordCardApi.downloadWordbook(3, 42L, book, new OnDownloadWordbookListener() {
            @Override
            public void onStart(long total) {
                events.add("start " + total);
            }

            @Override
            public void onProgress(long sent, long total) {
                progress.add(sent);
            }

            @Override
            public void onSuccess(String path) {
                events.add("success");
            }

            @Override
            public void onFailed() {
                events.add("failed");
            }
        });
        // Waits for the start event plus a single outcome, success or failure.
        await(() -> events.size() >= 2);
        assertEquals("[start 1200, success]", events.toString());
        assertEquals(1200L, (long) progress.get(progress.size() - 1));
        // At least three progress calls show that the 1200 bytes went out in several parts; the
        // last call reports the full length.
        assertTrue(progress.size() >= 3);
        assertArrayEquals(book, link.classic.books.get(42L).content);
    }

    @Test
    public void bookListsAndStudyRecordsComeFromTheDevice() throws Exception {
        initSdk();
        assertNotNull(connect());
        // Book 2/7 has words learned and must be synced; book 1/9 has none and must not be. The
        // list follows the order the books were created here.
        link.classic.book(2, 7L).learned = 35;
        link.classic.book(1, 9L);
        AtomicReference<List<WordbookNeedSync>> books = new AtomicReference<>();
        WordCardApi.getNeedSyncWordbookList(books::set);
        await(() -> books.get() != null);
        assertEquals(2, books.get().size());
        WordbookNeedSync first = books.get().get(0);
        assertEquals(2, first.getBookType());
        assertEquals(7L, first.getBookId());
        assertTrue(first.isNeedSync());
        assertFalse(books.get().get(1).isNeedSync());

        AtomicReference<List<WordbookExist>> exist = new AtomicReference<>();
        WordCardApi.getExistWordbookList(exist::set);
        await(() -> exist.get() != null);
        assertEquals(1, exist.get().get(1).getBookType());
        assertEquals(9L, exist.get().get(1).getBookId());

        WordbookStatus studied = new WordbookStatus();
        studied.setBookType(2);
        studied.setBookId(7L);
        studied.setWordNum(50);
        // The study mode written here must read back with 50 words in the get call below.
        WordCardApi.setWordbookStudyMode(Collections.singletonList(studied), ok -> events.add("set " + ok));
        await(() -> !events.isEmpty());
        assertEquals("set true", events.remove(0));
        AtomicReference<List<WordbookStatus>> modes = new AtomicReference<>();
        WordCardApi.getWordbookStudyMode(modes::set);
        await(() -> modes.get() != null);
        assertEquals(50, modes.get().get(0).getWordNum());
    }

    @Test
    public void wifiListAndConfig() throws Exception {
        initSdk();
        assertNotNull(connect());
        // Two networks with passwords; the listed order follows the order they are added here.
        link.classic.networks.put("home", "secret");
        link.classic.networks.put("office", "pass");
        AtomicReference<List<WiFiInfo>> list = new AtomicReference<>();
        CloudBoxApi.getWiFiList(list::set);
        await(() -> list.get() != null);
        assertEquals(2, list.get().size());
        assertEquals("office", list.get().get(1).getSSID());

        OnWiFiConfigureListener l = new OnWiFiConfigureListener() {
            @Override
            public void onConfigureSuccess() {
                events.add("ok");
            }

            @Override
            public void onConfigureFailed(int code, String msg) {
                events.add("failed " + code);
            }
        };
        // A wrong password fails with Conf_Failed_PwdError and the right one succeeds, after which
        // the device keeps the SSID.
        CloudBoxApi.configWiFi("home", "wrong", l);
        await(() -> events.size() == 1);
        CloudBoxApi.configWiFi("home", "secret", l);
        await(() -> events.size() == 2);
        assertEquals("[failed " + WiFiConfStatus.Conf_Failed_PwdError + ", ok]", events.toString());
        assertEquals("home", link.classic.wifiSsid);
    }

    @Test
    public void ethernetConfigWaitsForTheServerLink() throws Exception {
        initSdk();
        assertNotNull(connect());
        OnEthernetConfigureListener l = new OnEthernetConfigureListener() {
            @Override
            public void onConfigureSuccess() {
                events.add("ok");
            }

            @Override
            public void onConfigureFailed(int code, String msg) {
                events.add("failed " + code);
            }

            @Override
            public void onConfigureTimeout() {
                events.add("timeout");
            }
        };
        // With no Ethernet set this fails with code 1. With Ethernet set to 1 and the server up it
        // succeeds, and with the server down it ends in a timeout.
        CloudBoxApi.configEthernet(l);
        await(() -> events.size() == 1);
        link.classic.ethernet = 1;
        link.classic.serverUp = true;
        CloudBoxApi.configEthernet(l);
        await(() -> events.size() == 2);
        link.classic.serverUp = false;
        CloudBoxApi.configEthernet(l);
        // Each round moves the looper clock on by 30 s, so the timeout fires without real waiting.
        for (int i = 0; i < 500 && events.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            Thread.sleep(5);
        }
        assertEquals("[failed 1, ok, timeout]", events.toString());
    }

    @Test
    public void factoryTestItemAndReport() throws Exception {
        initSdk();
        assertNotNull(connect());
        List<Boolean> results = new ArrayList<>();
        // Each result is added in turn, so its position in the list tells which call it answers.
        BleTestApi.intoTestMode(1, 1, results::add);
        await(() -> results.size() == 1);
        BleTestApi.testRTC(results::add);
        await(() -> results.size() == 2);
        // Marking item 4 as failing makes testBluetooth return false and shows up as a failed BLE
        // test in the report.
        link.classic.failingItems.add(4);
        BleTestApi.testBluetooth(results::add);
        await(() -> results.size() == 3);
        assertEquals("[true, true, false]", results.toString());

        AtomicReference<List<TestResult>> report = new AtomicReference<>();
        BleTestApi.readTestReport(report::set);
        await(() -> report.get() != null);
        assertTrue(report.get().get(0).isRTCTestPassed());
        assertFalse(report.get().get(0).isBleTestPassed());

        // GregorianCalendar months count from 0, so the month argument 11 reads back as 12 in the
        // clock string.
        BleTestApi.setClock(new GregorianCalendar(2025, 11, 31, 23, 59, 58).getTimeInMillis());
        AtomicReference<String> clock = new AtomicReference<>();
        BleTestApi.getCurrentClock(clock::set);
        await(() -> clock.get() != null);
        assertEquals("2025_12_31_23_59_58", clock.get());
    }

    @Test
    public void nothingRunsBeforeTheSdkIsInitialised() throws Exception {
        // Without CloudInit first, init reports false.
        BleApi.init(context, (ok, msg) -> events.add("init " + ok));
        assertEquals("[init false]", events.toString());
        BleApi.connDevice(context, link.device, null);
        CloudBoxApi.getWiFiList(list -> events.add("list"));
        // Idling and a short sleep let any queued work run, so the checks below show that nothing
        // reached the printer.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
        assertFalse(BleApi.isConnected());
        assertTrue(printer.requests.isEmpty());
        assertNull(BleApi.getCurrentDeviceInfo());
    }

    @Test
    public void unreachableDeviceFailsToConnect() throws Exception {
        initSdk();
        // An out-of-reach device makes connect fail with code -30.
        link.inReach = false;
        assertNull(connect());
        assertEquals("[failed -30]", events.toString());
        assertFalse(BleApi.isConnected());
        BleApi.getBatteryLevel(level -> events.add("battery " + level)); // no link: times out, throws nothing
        // Moving the looper clock on by 3 s lets the battery query time out and report -1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("[failed -30, battery -1]", events.toString());
    }
}
