/*
 * Runs the printer SDK against local hosts the way an app would. It initializes against the cloud
 * with the app keys in metadata, then searches for, connects to and prints an image on a BLE
 * printer. Finally it connects to a classic-Bluetooth device and downloads a word book to it.
 * Callbacks arrive on other threads and on the main looper, so each step waits with settle, which
 * idles the looper until a counter or flag set by the listener shows the step has ended. The
 * prints show what the SDK reported and what each device received.
 */
package starts.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.lanlavo.sdk.client.BleApi;
import com.lanlavo.sdk.client.BluetoothApi;
import com.lanlavo.sdk.client.LanlavoApi;
import com.lanlavo.sdk.client.callback.printer.OnDevConnStatusListener;
import com.lanlavo.sdk.client.callback.printer.OnDevFoundListener;
import com.lanlavo.sdk.client.callback.printer.OnDevPrintStatusListener;
import com.lanlavo.sdk.client.callback.wordcard.OnDownloadWordbookListener;
import com.lanlavo.sdk.client.function.WordCardApi;
import com.lanlavo.sdk.device.DeviceInfo;
import com.lanlavo.sdk.device.LanlavoDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.cloud.CloudInit;
import standin.cloud.CloudServer;
import standin.printer.BleLink;
import standin.printer.ClassicLink;
import standin.printer.PrinterDevice;
import standin.printer.ShadowRfcommDevice;

/** Start of the printer SDK as an app uses it: init against the cloud, then a BLE printer and a classic word card device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRfcommDevice.class)
public class PrinterSdkStart {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts answers from connListener across both connections, whatever the outcome. It is
     * volatile because listeners may write it off the test thread while settle reads it.
     */
    private volatile int connAnswers;

    @Test
    public void run() throws Exception {
        // the hosts: the vendor cloud, a BLE label printer in reach, a classic-Bluetooth word card device
        CloudServer cloud = CloudServer.start();
        CloudInit.setAppMetaData(app, "app-id", "app-key", "app-secret");
        PrinterDevice ble = new PrinterDevice("Lanlavo_P2S");
        new BleLink("11:22:33:44:55:66", ble).advertise(-48);
        PrinterDevice card = new PrinterDevice("Lanlavo_C1");
        card.model = "C1";
        ClassicLink classic = new ClassicLink("22:33:44:55:66:77", card);

        CountDownLatch initDone = new CountDownLatch(1);
        // init answers through the callback, and the latch lets the test wait for that answer for
        // at most 10 s.
        LanlavoApi.init(app, (success, msg) -> {
            System.out.println("LanlavoApi.init: initStatus " + success + " '" + msg + "'");
            initDone.countDown();
        });
        initDone.await(10, TimeUnit.SECONDS);

        System.out.println("BluetoothApi.init: " + BluetoothApi.init(app));
        LanlavoDevice[] found = new LanlavoDevice[1];
        BluetoothApi.searchDevice(new OnDevFoundListener() {
            @Override public void onDevFound(List<LanlavoDevice> devices) {
                System.out.println("BluetoothApi.searchDevice: onDevFound " + devices);
                // Keeps the first device of the latest list. connDevice below needs this to have
                // run at least once, or found[0] is still null.
                found[0] = devices.get(0);
            }
            @Override public void onDevFoundTimeout() { System.out.println("BluetoothApi.searchDevice: onDevFoundTimeout"); }
        }, 2);
        // idleFor advances the main looper's clock by 2 s and runs every task posted for that
        // span, so the search results and the end of the search arrive without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        BluetoothApi.connDevice(found[0].getBtDevice(), connListener("BluetoothApi.connDevice"));
        // connAnswers reaches 1 on the first answer of any kind, success or failure.
        settle(() -> connAnswers == 1);

        // a 100 x 50 picture, left half black: the SDK scales it to the 576-dot head
        int[] pixels = new int[100 * 50];
        for (int i = 0; i < pixels.length; i++) pixels[i] = i % 100 < 50 ? Color.BLACK : Color.WHITE;
        // Only a failure or a print finish bumps done, so a send finish alone leaves settle
        // waiting for the print to end.
        int[] done = new int[1];
        BluetoothApi.printImg(Bitmap.createBitmap(pixels, 100, 50, Bitmap.Config.ARGB_8888), new OnDevPrintStatusListener() {
            @Override public void onDevDataSendFinish() { System.out.println("BluetoothApi.printImg: onDevDataSendFinish"); }
            @Override public void onDevDataSendFailed(int code, String msg) { System.out.println("BluetoothApi.printImg: onDevDataSendFailed " + code); done[0]++; }
            @Override public void onDevPrintFinish() { System.out.println("BluetoothApi.printImg: onDevPrintFinish"); done[0]++; }
        }, 1);
        settle(() -> done[0] > 0);
        byte[] data = ble.printData.toByteArray();
        // The print head is 576 dots, which is 72 bytes a row, so length / 72 gives the number of
        // rows. data[0] and data[71] are the first and last bytes of the first row.
        System.out.printf("BLE printer: %d job(s), %d bytes = %d rows of 72; first row starts %02X, ends %02X%n",
                ble.printJobs, data.length, data.length / 72, data[0], data[71]);
        BluetoothApi.disconnDevice();

        // BleApi.init's callback only prints, and the connect below does not wait for it.
        BleApi.init(app, (success, msg) -> System.out.println("BleApi.init: initStatus " + success + " '" + msg + "'"));
        BleApi.connDevice(app, classic.device, connListener("BleApi.connDevice"));
        // connAnswers keeps counting from the first connection, so 2 means this connection has
        // answered.
        settle(() -> connAnswers == 2);
        byte[] book = new byte[1500];
        // Byte i is (byte)(i * 7), so the content varies: i = 37 gives 259, which is stored as 3.
        for (int i = 0; i < book.length; i++) book[i] = (byte) (i * 7);
        boolean[] finished = new boolean[1];
        WordCardApi.downloadWordbook(3, 42L, book, new OnDownloadWordbookListener() {
            @Override public void onStart(long total) { System.out.println("WordCardApi.downloadWordbook: onStart " + total); }
            @Override public void onProgress(long sent, long total) { System.out.println("WordCardApi.downloadWordbook: onProgress " + sent + "/" + total); }
            @Override public void onSuccess(String path) { System.out.println("WordCardApi.downloadWordbook: onSuccess " + path); finished[0] = true; }
            @Override public void onFailed() { System.out.println("WordCardApi.downloadWordbook: onFailed"); finished[0] = true; }
        });
        // Either onSuccess or onFailed ends the wait.
        settle(() -> finished[0]);
        // Compares what the device stored under book id 42 with what was sent.
        System.out.println("word card device: book 42 holds " + classic.classic.books.get(42L).content.length + " bytes, same as sent: "
                + java.util.Arrays.equals(book, classic.classic.books.get(42L).content));
        BleApi.disconnDevice();
        cloud.close();
    }

    /**
     * All four outcomes increment connAnswers, so a settle on that count ends whichever way the
     * connection goes. The call argument names the API in the printout.
     */
    private OnDevConnStatusListener connListener(String call) {
        return new OnDevConnStatusListener() {
            @Override public void onDevConnSuccess(DeviceInfo info, int density, String mac, String name) {
                connAnswers++;
                System.out.println(call + ": onDevConnSuccess " + mac + " " + name + " type " + info.getDevType() + " SN "
                        + info.getDevSN() + " firmware " + info.getDevVersion() + " battery " + info.getDevBattery()
                        + " max packet " + info.getDevMaxLen() + " density " + density);
            }
            @Override public void onDevConnFailed(int code, String msg) { connAnswers++; System.out.println(call + ": onDevConnFailed " + code + " " + msg); }
            @Override public void onDevConnTimeout() { connAnswers++; System.out.println(call + ": onDevConnTimeout"); }
            @Override public void onDevVerificationFailed(String mac, int code, String msg) { connAnswers++; System.out.println(call + ": onDevVerificationFailed " + code); }
        };
    }

    /** Runs the main looper until done (the printers answer on their own threads), at most 5 s. */
    private static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Runs up to 1000 rounds 5 ms apart, about 5 s. The final idle runs whatever the last
        // answer posted.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
