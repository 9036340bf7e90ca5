/*
 * Keeps one shared connection to a printer over classic Bluetooth (RFCOMM) and turns each request
 * into a frame that goes out through the I/O thread. BluetoothConnectThread and BluetoothIoThread
 * post their events to a main-looper Handler, and onLinkMessage turns those events into connection
 * state and listener calls. Replies come back on two paths. Some callbacks are handed straight to
 * the PrinterProtocol builders. Others are kept in single-slot fields until PrinterProtocol calls
 * the public hook methods at the end, which take the callback out of its field and answer it.
 * Queries that need a default answer are wrapped in Once, a race between the first reply and a
 * three-second timeout. Only one request of each kind can be pending, because starting a new one
 * overwrites the stored callback.
 */
package app.printer.classic;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lanlavo.sdk.client.callback.printer.OnBTStatusChangedListener;
import com.lanlavo.sdk.client.callback.printer.OnDevConnStatusChangedListener;
import com.lanlavo.sdk.client.callback.printer.OnDevNewFirmwareUpdateListener;
import com.lanlavo.sdk.client.callback.printer.OnDevStatusListener;
import com.lanlavo.sdk.client.code.cloudbox.WiFiConfStatus;
import com.lanlavo.sdk.client.testtool.model.TestParams;
import com.lanlavo.sdk.client.testtool.model.TestResult;
import com.lanlavo.sdk.device.DeviceInfo;
import com.lanlavo.sdk.device.LanlavoDevice;
import com.lanlavo.sdk.device.WiFiInfo;
import com.lanlavo.sdk.printer.entity.wordcard.WordbookExist;
import com.lanlavo.sdk.printer.entity.wordcard.WordbookStatus;

import app.bluetooth.search.DeviceSearcher;
import app.print.dispatch.MessageSender;
import app.printer.bluetooth.BlePrinter;
import app.printer.protocol.ExtendedPrintTask;
import app.printer.protocol.PrintTask;
import app.printer.protocol.PrinterProtocol;
import app.printer.protocol.ReceiveBuffer;
import app.util.AppUtils;

import device.bluetooth.link.BluetoothConnectThread;
import device.bluetooth.link.BluetoothIoThread;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manager of the classic-Bluetooth (RFCOMM) printer link: connection, device queries and the
 * word-card, cloud-box and factory-test jobs. Requests are framed by PrinterProtocol; replies
 * come back through PacketAssembler -> PrinterProtocol to the listeners and the hooks below.
 */
public class ClassicPrinter {

    /**
     * Used only for the log line that send writes when a frame is dropped, and for the record and
     * sync logs in the hooks.
     */
    private static final String TAG = AppUtils.logTag(ClassicPrinter.class);

    /** Serial port profile. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * How long each Once waits before it gives its default answer. That includes the whole
     * device-to-app record transfer behind getCalendarRecord and getProgressRecord.
     */
    private static final long QUERY_TIMEOUT_MS = 3_000;
    /**
     * Armed again by each non-null setOnDevServerConnListener call, and cancelled by a 3/6 report.
     */
    private static final long SERVER_CONN_TIMEOUT_MS = 30_000;
    /**
     * Chunk size for uploads when the saved DeviceInfo gives a maximum length of 16 or less,
     * including 0 when no info has been saved.
     */
    private static final int DEFAULT_CHUNK = 128;

    /**
     * Created eagerly, and with the constructor private this is the only instance, so all callers
     * share one link and one set of pending callbacks.
     */
    private static final ClassicPrinter INSTANCE = new ClassicPrinter();

    public static ClassicPrinter getInstance() {
        return INSTANCE;
    }

    private ClassicPrinter() {
    }

    // ---- Callback types used by PrinterProtocol ----

    public interface DeepSleepListener { void onDevDeepSleepStatus(boolean success); }
    public interface DeleteStatusListener { void onDeleteStatus(boolean success); }
    public interface DeviceStatusListener { void onDeviceStatus(int status); }
    public interface CalendarRecordListener { void onCalendarRecord(int value); }
    public interface BindListener { void onBind(int value); }
    public interface NoticeDeleteListener { void onNoticeDeviceDeleteRecord(boolean success); }
    public interface ResetStatusListener { void onResetStatus(boolean success); }
    public interface ProgressRecordListener { void onProgressRecord(int status); }
    public interface StudyModeListener { void onSetStudyModeStatus(boolean success); }
    public interface TestItemListener { void onTestItem(boolean passed); }
    public interface TestResultListener { void onTestResults(List<TestResult> results); }
    public interface BindingStatusListener { void onBindingStatus(int status); }
    public interface WordbookInfoListener { void onWordbookInfo(List list); }
    public interface WordbookModeListener { void onWordbookMode(List list); }
    public interface WordbookRecordListener { void onWordbookRecord(List list); }
    public interface WordbookSyncListener { void onWordbookSync(List list); }

    // ---- Callback types used by the SDK APIs ----

    public interface InitCallback { void onInit(boolean success, String msg); }
    /**
     * Connection lifecycle callback. onConnected fires when the socket is open, and onWaitMessage
     * fires once the I/O thread is running and the device can be queried.
     */
    public interface ConnectCallback {
        void onConnecting(BluetoothDevice device);
        void onConnected(BluetoothDevice device);
        void onWaitMessage(String address, String name);
        void onConnectFailed(int status, String message);
        void onDisconnecting(BluetoothDevice device);
        void onDisconnected(BluetoothDevice device);
    }
    public interface TypeCallback { void onType(int category, String type); }
    public interface StringCallback { void onString(String value); }
    public interface IntCallback { void onInt(int value); }
    public interface SearchCallback {
        void onSearchStart();
        void onSearchEnd();
        void onDevicesFound(List<LanlavoDevice> devices);
    }
    public interface TurnOffCallback { void onSuccess(); void onFailed(int code, String msg); }
    public interface WiFiConfigCallback { void onFailed(int code, String msg); void onSuccess(); }
    public interface EthernetConnCallback { void onConnected(); void onDisconnect(); void onConnecting(); }
    public interface WiFiScanCallback { void onWiFiListScanned(List list); }
    public interface ServerConnCallback {
        void onConnected();
        /**
         * No-op by default, so a caller that only cares about success does not have to implement
         * it.
         */
        default void onConnectTimeout() {
        }
    }
    public interface DownloadCallback {
        void onStart(long total);
        void onProgress(long progress, long total);
        void onSuccess(String path);
        void onFailed(int code, String message);
    }
    public interface CalendarCallback { void onSuccess(byte[] data); void onFailed(int code, String message); }
    public interface ProgressCallback { void onSuccess(byte[] data); void onFailed(int code, String message); }
    public interface BindCallback { void onBind(boolean success); }
    public interface UnbindCallback { void onUnbind(boolean success); }
    public interface BindingStatusCallback { void onBindingStatus(int status); }
    public interface DeleteRecordNoticeCallback { void onNotice(boolean success); }
    public interface ExistWordbookListCallback { void onList(List<WordbookExist> list); }
    public interface ResetCallback { void onReset(boolean success); }
    public interface NeedSyncWordbookListCallback { void onList(List list); }
    public interface StudyModeCallback { void onStudyModes(List<WordbookStatus> list); }
    public interface SetStudyModeCallback { void onSet(boolean success); }
    public interface DeepSleepCallback { void onDeepSleep(boolean success); }
    public interface DeleteWordbookCallback { void onDelete(boolean success); }
    public interface TestReportCallback { void onReport(List<TestResult> results); }
    public interface TestStatusCallback { void onResult(boolean result); }
    public interface WriteReportCallback { void onResult(boolean result); }

    // ---- state ----

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Both link threads and every Once timeout post to this main-looper handler, so link
            // events, timeouts and the state they touch are all handled on the main thread.
            onLinkMessage(msg);
        }
    };

    /**
     * Always the application context, so the long-lived singleton never keeps an Activity alive.
     */
    private Context context;
    private BluetoothAdapter adapter;
    /**
     * The context the receiver was registered with. registerReceiver compares against it so that
     * repeated init calls do not register the receiver twice.
     */
    private Context receiverContext;

    private OnBTStatusChangedListener btStatusListener;
    private OnDevConnStatusChangedListener connStatusListener;

    private SearchCallback searchCallback;
    /**
     * Keyed by device address, so a repeat ACTION_FOUND for the same device replaces its RSSI but
     * keeps its original place in the order. The map is cleared at each startSearch.
     */
    private final Map<String, LanlavoDevice> foundDevices = new LinkedHashMap<>();

    private BluetoothConnectThread connectThread;
    /**
     * Non-null exactly while a link is up. isConnected, send and the 55 branch of onLinkMessage
     * all test it. It is volatile because send can be called from other threads.
     */
    private volatile BluetoothIoThread ioThread;
    private BluetoothDevice currentDevice;
    private ConnectCallback connectCallback;
    /**
     * Null after every closeLink. getDeviceInfo then hands back an empty one, and upload falls
     * back to DEFAULT_CHUNK.
     */
    private volatile DeviceInfo deviceInfo;

    // cloud box
    private WiFiScanCallback wiFiScanCallback;
    private WiFiConfigCallback wiFiConfigCallback;
    private EthernetConnCallback ethernetConnCallback;
    private ServerConnCallback serverConnCallback;
    /**
     * Takes the callback out of its field before calling it, so a timeout is reported at most once
     * and a 3/6 report that arrives later finds no callback.
     */
    private final Runnable serverConnTimeout = () -> {
        ServerConnCallback cb = serverConnCallback;
        serverConnCallback = null;
        if (cb != null) {
            cb.onConnectTimeout();
        }
    };

    // word card
    private RecordReceiver recordReceiver;
    private StudyModeCallback studyModeCallback;
    private ExistWordbookListCallback existWordbookListCallback;

    // misc
    private TurnOffCallback turnOffCallback;
    /**
     * Single slot. A second getClock before the 6/2 reply replaces the first callback, and the
     * first one is never answered.
     */
    private BlePrinter.ClockCallback clockCallback;

    /** One reply or the timeout, whichever comes first. */
    private final class Once implements Runnable {
        /**
         * Shared by the reply path and the timeout path. compareAndSet lets exactly one of them
         * win, even if they run on different threads.
         */
        private final AtomicBoolean done = new AtomicBoolean();
        private final Runnable onTimeout;

        /**
         * Starts the timer as soon as it is built, so the request frame should be sent right after
         * this constructor returns.
         */
        Once(Runnable onTimeout) {
            this.onTimeout = onTimeout;
            handler.postDelayed(this, QUERY_TIMEOUT_MS);
        }

        /**
         * Returns true only to the first caller. It also cancels the pending timeout, so a reply
         * that wins leaves no timer behind.
         */
        boolean take() {
            if (done.compareAndSet(false, true)) {
                handler.removeCallbacks(this);
                return true;
            }
            return false;
        }

        /**
         * Runs on the handler when the timeout expires. If a reply already took the slot, take()
         * returns false and onTimeout is skipped.
         */
        @Override
        public void run() {
            if (take()) {
                onTimeout.run();
            }
        }
    }

    /** Device-to-app file transfer (2/4 info, 2/6 chunks, 2/5 end). */
    private interface RecordReceiver {
        /**
         * Receives the finished file, or an empty array when the device sent no bytes. saveFile
         * calls it at most once per registration.
         */
        void onRecord(byte[] data);
    }

    // ---- SDK API ----

    public void init(Context context, InitCallback callback) {
        // A second init stores the same application context again, and registerReceiver then sees
        // a match and skips registering.
        this.context = context.getApplicationContext();
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter, no receiver is registered and startSearch and stopSearch do nothing.
        // connect still calls getDefaultAdapter again before it gives up.
        if (adapter == null) {
            callback.onInit(false, "Bluetooth is not supported");
            return;
        }
        registerReceiver();
        callback.onInit(true, "");
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // When the broadcast carries no RSSI, Short.MIN_VALUE stands in for it.
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                onDevFound(device, rssi);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // The callback is cleared before it is called, so an ACTION_FOUND that arrives
                // after discovery ends is ignored by onDevFound.
                SearchCallback cb = searchCallback;
                searchCallback = null;
                if (cb != null) {
                    cb.onSearchEnd();
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int previous = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.ERROR);
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // The link is closed, and its disconnect callbacks fire, before the adapter-state
                // listener hears about the change. Note that the listener is passed the previous
                // state and its name.
                if (state == BluetoothAdapter.STATE_OFF) {
                    closeLink(true);
                }
                if (btStatusListener != null) {
                    btStatusListener.onMobileBTStatusChanged(previous, BlePrinter.stateName(previous));
                }
            }
        }
    };

    private void registerReceiver() {
        // This relies on context being the application context. Any later init then matches, and
        // the receiver is never registered twice.
        if (receiverContext == context) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
        receiverContext = context;
    }

    /**
     * Discovery results that arrive without an active search are dropped, and so is anything found
     * by a discovery this class did not start.
     */
    private void onDevFound(BluetoothDevice device, int rssi) {
        if (device == null || searchCallback == null) {
            return;
        }
        String name = device.getName();
        List<String> filters = DeviceSearcher.getInstance().getNameFilters();
        // An empty filter list accepts every device, including unnamed ones. Otherwise the name
        // must match one filter exactly. For example, with filters [P1], a device named "P1 " or
        // one with a null name is skipped.
        if (!filters.isEmpty() && (name == null || !filters.contains(name))) {
            return;
        }
        foundDevices.put(device.getAddress(), new LanlavoDevice(device, rssi));
        // Each hit sends a fresh copy of the whole list so far, in discovery order, so the caller
        // cannot change foundDevices through it.
        searchCallback.onDevicesFound(new ArrayList<>(foundDevices.values()));
    }

    public void startSearch(SearchCallback callback) {
        if (adapter == null) {
            return;
        }
        // Results from an earlier search are forgotten, and searchCallback is set before discovery
        // starts so the first ACTION_FOUND already finds it.
        foundDevices.clear();
        searchCallback = callback;
        // A discovery that is still running is cancelled first, so its late results cannot mix
        // with the new search.
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        adapter.startDiscovery();
        callback.onSearchStart();
    }

    public void stopSearch() {
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
    }

    public List<BluetoothDevice> getConnectedDevices() {
        List<BluetoothDevice> list = new ArrayList<>();
        // The list holds at most one device, and it is empty while the connect thread is still
        // working.
        if (isConnected()) {
            list.add(currentDevice);
        }
        return list;
    }

    public boolean isConnected() {
        // Becomes true once the socket is connected (message 66) and false from the moment
        // closeLink starts.
        return ioThread != null;
    }

    /** Never null: an empty one while nothing is connected, as BlePrinter keeps it. */
    public DeviceInfo getDeviceInfo() {
        // Created lazily whenever the field is null, which is also the state right after
        // closeLink. A caller can therefore get a different empty object on each connection.
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo("", "");
        }
        return deviceInfo;
    }

    public void connect(Context context, BluetoothDevice device, ConnectCallback callback) {
        // connect can be used without init. In that case it fills in the context and adapter, but
        // no broadcast receiver is registered.
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        // The error code is handed on as it is, and nothing is closed when this check fails.
        if (device == null || adapter == null) {
            callback.onConnectFailed(-28, "Bluetooth device is null");
            return;
        }
        // Any earlier link or connect attempt is dropped without notifying its callback. After
        // this point the new callback is the only one that will hear events.
        closeLink(false);
        currentDevice = device;
        connectCallback = callback;
        // The state above is set before the thread starts, so onLinkMessage can already read the
        // current device and callback when the thread's first message arrives.
        DeviceSearcher.getInstance().connect(2, device);
        callback.onConnecting(device);
        if (connStatusListener != null) {
            connStatusListener.onDevConnecting();
        }
        // The connect thread gets the shared handler, and every result it posts comes back through
        // onLinkMessage.
        connectThread = new BluetoothConnectThread(SPP_UUID, device, adapter, handler);
        connectThread.start();
    }

    /** Messages of BluetoothConnectThread and BluetoothIoThread. */
    private void onLinkMessage(Message msg) {
        // Both values are read once at entry. The cases below use these copies even when closeLink
        // clears the fields along the way.
        ConnectCallback cb = connectCallback;
        BluetoothDevice device = currentDevice;
        switch (msg.what) {
            case 66: {
                // connected: start the I/O thread on the socket
                ReceiveBuffer.clearBuffer();
                // Stale bytes from an earlier link are cleared before the new I/O thread can
                // deliver any data.
                ReceiveBuffer.setPacketType(2);
                BluetoothIoThread io = new BluetoothIoThread((BluetoothSocket) msg.obj, handler);
                // ioThread is set before the thread starts, so isConnected and send already see
                // the link when the I/O thread's first message arrives.
                ioThread = io;
                io.start();
                if (cb != null) {
                    cb.onConnected(device);
                }
                break;
            }
            case 54:
                // the I/O thread runs: the device can be queried
                if (cb != null && device != null) {
                    cb.onWaitMessage(device.getAddress(), device.getName());
                }
                if (connStatusListener != null) {
                    connStatusListener.onDevConnected();
                }
                break;
            case 55:
                // With no I/O thread yet, this message means the connect attempt failed: only the
                // failure callbacks fire and no disconnect is reported. With a live I/O thread,
                // the link is closed and a disconnect is reported.
                if (ioThread == null) {
                    connectCallback = null;
                    if (cb != null) {
                        cb.onConnectFailed(-30, "Device connect failed");
                    }
                    if (connStatusListener != null) {
                        connStatusListener.onDevConnectFailed(-30);
                    }
                } else {
                    closeLink(true);
                }
                break;
            default:
                break;
        }
    }

    public void disconnect() {
        // onDisconnecting must come first, because closeLink clears connectCallback. If no link is
        // up, closeLink then reports nothing more.
        ConnectCallback cb = connectCallback;
        if (cb != null && currentDevice != null) {
            cb.onDisconnecting(currentDevice);
        }
        closeLink(true);
    }

    private void closeLink(boolean notify) {
        // ioThread is cleared first, so any send from another thread is dropped from this point on
        // instead of writing to a socket that is closing.
        BluetoothIoThread io = ioThread;
        ioThread = null;
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        BluetoothDevice device = currentDevice;
        ConnectCallback cb = connectCallback;
        connectCallback = null;
        deviceInfo = null;
        // If the socket was never connected, the connect thread has been cancelled and the
        // listeners hear nothing. Disconnect callbacks fire only for a link that was up.
        if (io == null) {
            return;
        }
        io.close();
        if (notify) {
            if (cb != null) {
                cb.onDisconnected(device);
            }
            if (connStatusListener != null) {
                connStatusListener.onDevDisconnected(device);
            }
        }
    }

    public void setBtStatusListener(OnBTStatusChangedListener l) {
        btStatusListener = l;
    }

    public void setConnStatusListener(OnDevConnStatusChangedListener l) {
        connStatusListener = l;
    }

    /** Device status reports come in through BlePrinter's hooks for both links, so they share its store. */
    public void setDevStatusListener(OnDevStatusListener l) {
        BlePrinter.getInstance().setDevStatusListener(l);
    }

    private void send(byte[] frame) {
        BluetoothIoThread io = ioThread;
        // Frames sent while no link is up are logged as hex and dropped. Any Once waiting on that
        // frame then answers with its default after the timeout.
        if (io == null) {
            Log.w(TAG, "not connected, dropped " + AppUtils.bytesToHex(frame));
            return;
        }
        MessageSender.getInstance().sendData(io, frame);
    }

    /** A query frame with no data for (cmd, sub): {@code cmd sub 01 00 00}. */
    private static byte[] query(int cmd, int sub) {
        // For example, query(4, 14) frames the body 04 0E 01 00 00. PrinterProtocol adds the
        // framing around it.
        return PrinterProtocol.buildFrame(new byte[]{(byte) cmd, (byte) sub, 1, 0, 0});
    }

    // ---- device information (connect chain) ----

    public DeviceInfo createDeviceInfo(BluetoothDevice device) {
        return new DeviceInfo(device.getName(), device.getAddress());
    }

    /** Category from the device status query (1/32), then the type from the device info query (1/23). */
    public void requestTypeAndCategory(TypeCallback callback) {
        // One Once covers both round trips. If either reply is missing, the caller gets category 0
        // and an empty type after three seconds.
        Once once = new Once(() -> callback.onType(0, ""));
        // The device info query is sent only from inside the status reply, so the two requests
        // never overlap.
        send(PrinterProtocol.buildDeviceStatusCommand(category ->
                send(PrinterProtocol.buildDeviceInfoQueryCommand((type, sn, version, btModel) -> {
                    if (once.take()) {
                        callback.onType(category, type);
                    }
                }))));
    }

    public void requestSn(StringCallback callback) {
        // On timeout the caller gets an empty string. A reply that arrives later is ignored.
        Once once = new Once(() -> callback.onString(""));
        send(PrinterProtocol.buildDeviceInfoQueryCommand((type, sn, version, btModel) -> {
            if (once.take()) {
                callback.onString(sn);
            }
        }));
    }

    public void requestMaxLen(IntCallback callback) {
        // On timeout the caller gets 0.
        Once once = new Once(() -> callback.onInt(0));
        send(PrinterProtocol.buildMaxPacketLengthCommand(len -> {
            if (once.take()) {
                callback.onInt(len);
            }
        }));
    }

    public void requestMaxCache(IntCallback callback) {
        Once once = new Once(() -> callback.onInt(0));
        send(PrinterProtocol.buildPrintValueCommand(cache -> {
            if (once.take()) {
                callback.onInt(cache);
            }
        }));
    }

    public void requestBattery(IntCallback callback) {
        // The timeout gives -1 rather than 0, so a caller can tell a missing reply from a battery
        // level of 0. The null is the key argument that setKey fills in.
        Once once = new Once(() -> callback.onInt(-1));
        send(PrinterProtocol.buildBatteryCommand(null, battery -> {
            if (once.take()) {
                callback.onInt(battery);
            }
        }));
    }

    public void requestVersion(StringCallback callback) {
        // On timeout the caller gets an empty string.
        Once once = new Once(() -> callback.onString(""));
        send(PrinterProtocol.buildSoftwareVersionCommand(version -> {
            if (once.take()) {
                callback.onString(version);
            }
        }));
    }

    public void resetSession() {
        // Leftover bytes from a partly received reply are dropped before the reset frame goes out,
        // so the next reply is parsed from a clean buffer.
        ReceiveBuffer.clearBuffer();
        send(PrinterProtocol.buildResetCommand());
    }

    public void saveDeviceInfo(DeviceInfo info) {
        // The maximum packet length in this DeviceInfo sets the chunk size that upload uses.
        deviceInfo = info;
    }

    public void turnOffBluetooth(TurnOffCallback callback) {
        // The callback waits for the 4/14 reply in onTurnOffResult. There is no timeout, and a
        // second call replaces a callback that is still pending.
        turnOffCallback = callback;
        send(query(4, 14));
    }

    // ---- file transfer app -> device (wordbooks, firmware) ----

    /** Start (file type, size), numbered chunks each acknowledged; the device ends it when it has the size. */
    private void upload(final PrintTask task, final byte[] data, final String name, final DownloadCallback callback) {
        // The chunk size is the device's maximum packet length minus 16. For example, a maximum of
        // 244 gives chunks of 228, so 500 bytes go out as 228, 228 and 44.
        DeviceInfo info = deviceInfo;
        int maxLen = info != null ? info.getDevMaxLen() : 0;
        final int chunk = maxLen > 16 ? maxLen - 16 : DEFAULT_CHUNK;
        final long total = data.length;
        // Flow control belongs to the device. Each acknowledgement (onUploadProgress) triggers the
        // next chunk, so only one chunk is ever in flight.
        send(PrinterProtocol.buildUploadCommand(task, new BlePrinter.UploadListener() {
            private long sent;
            private boolean done;

            @Override
            public void onUploadStart() {
                callback.onStart(total);
                sendChunk();
            }

            @Override
            public void onUploadProgress(int count) {
                // Progress is the number of bytes sent so far, reported before the next chunk goes
                // out. Once sent reaches total, no more chunks are sent and the device must end
                // the transfer itself.
                callback.onProgress(sent, total);
                if (sent < total) {
                    sendChunk();
                }
            }

            private void sendChunk() {
                // The last chunk is cut to fit what remains. For example, with chunk 228 and 44
                // bytes left, n is 44.
                int n = (int) Math.min(chunk, total - sent);
                byte[] part = AppUtils.copyBytes(data, (int) sent, n);
                sent += n;
                send(PrinterProtocol.buildDataPacket(part));
            }

            @Override
            public void onUploadFinish() {
                // The done flag makes finish and failure mutually exclusive and one-shot:
                // whichever comes first reaches the callback, and later calls are ignored.
                if (!done) {
                    done = true;
                    callback.onSuccess(name);
                }
            }

            @Override
            public void onUploadFailed() {
                if (!done) {
                    done = true;
                    callback.onFailed(-1, "transfer failed");
                }
            }
        }));
    }

    public void updateFirmware(byte[] bytes, final OnDevNewFirmwareUpdateListener l) {
        // Upload with file type 0 and an empty name. Each step is passed to the listener, and a
        // null listener is allowed.
        upload(new PrintTask(0, bytes.length), bytes, "", new DownloadCallback() {
            @Override
            public void onStart(long total) {
                if (l != null) {
                    l.onNewFirmwareUpdateStarted(total);
                }
            }

            @Override
            public void onProgress(long progress, long total) {
                if (l != null) {
                    l.onNewFirmwareUpdateProgressing(progress, total);
                }
            }

            @Override
            public void onSuccess(String path) {
                if (l != null) {
                    l.onNewFirmwareUpdateFinished();
                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (l != null) {
                    l.onNewFirmwareUpdateFailed();
                }
            }
        });
    }

    // ---- word card ----

    /** File types: 6 wordbook, 7 wordbook status (progress), 8 study record. */
    public void downloadWordbook(int bookType, long bookId, byte[] data, DownloadCallback callback) {
        // The book id, as a string, is what DownloadCallback.onSuccess receives as its path.
        upload(new ExtendedPrintTask(6, data.length, bookType, bookId), data, String.valueOf(bookId), callback);
    }

    public void downloadWordbookProgress(int bookType, long bookId, byte[] data, DownloadCallback callback) {
        upload(new ExtendedPrintTask(7, data.length, bookType, bookId), data, String.valueOf(bookId), callback);
    }

    public void getCalendarRecord(int bookType, long bookId, final CalendarCallback callback) {
        // The three-second Once covers the whole transfer, from the request through the 2/4 and
        // 2/6 frames to 2/5. If the file arrives later, the caller has already had the timeout
        // failure and the data is dropped.
        final Once once = new Once(() -> callback.onFailed(-1, "timeout"));
        // Single slot. A new record request replaces the receiver before an earlier file
        // completes, so the earlier caller can only get its timeout.
        recordReceiver = data -> {
            if (once.take()) {
                callback.onSuccess(data);
            }
        };
        send(PrinterProtocol.buildCalendarRecordCommand(bookType, bookId, null));
    }

    public void getProgressRecord(int bookType, long bookId, final ProgressCallback callback) {
        // Works the same way as getCalendarRecord and shares the same recordReceiver slot, so a
        // calendar request and a progress request cannot both be pending.
        final Once once = new Once(() -> callback.onFailed(-1, "timeout"));
        recordReceiver = data -> {
            if (once.take()) {
                callback.onSuccess(data);
            }
        };
        send(PrinterProtocol.buildProgressRecordCommand(bookType, bookId, null));
    }

    public void bind(long bookId, BindCallback callback) {
        send(PrinterProtocol.buildBindCommand(bookId, null));
    }

    public void unbind(UnbindCallback callback) {
        send(query(1, 52));
    }

    public void getBindingStatus(long bookId, BindingStatusCallback callback) {
        // The callback goes straight into the protocol listener, with no timeout. If the device
        // never replies, the callback is never called.
        send(PrinterProtocol.buildBindingStatusCommand(bookId, callback::onBindingStatus));
    }

    /** 0: sync task starts (7/2), 1: it ends (7/3). */
    public void syncTask(int state) {
        // Any state other than 0 ends the sync task.
        if (state == 0) {
            send(PrinterProtocol.buildWordbookInfoCommand(null));
        } else {
            send(query(7, 3));
        }
    }

    public void noticeDeleteRecord(int bookType, long bookId, DeleteRecordNoticeCallback callback) {
        send(PrinterProtocol.buildNoticeCommand(bookType, bookId, callback::onNotice));
    }

    public void getExistWordbookList(ExistWordbookListCallback callback) {
        // The reply comes back in onStudyRecords, which parses each item into a WordbookExist.
        existWordbookListCallback = callback;
        send(PrinterProtocol.buildWordbookRecordCommand(null));
    }

    public void resetWordbook(int bookType, long bookId, int resetType, ResetCallback callback) {
        send(PrinterProtocol.buildResetStatusCommand(bookType, bookId, resetType, callback::onReset));
    }

    public void getNeedSyncWordbookList(NeedSyncWordbookListCallback callback) {
        send(PrinterProtocol.buildWordbookSyncCommand(callback::onList));
    }

    public void getStudyMode(StudyModeCallback callback) {
        // The reply comes back in onStudyModes. There is no timeout, and a second call replaces a
        // callback that is still pending.
        studyModeCallback = callback;
        send(PrinterProtocol.buildWordbookModeCommand(null));
    }

    public void setStudyMode(List<WordbookStatus> list, SetStudyModeCallback callback) {
        send(PrinterProtocol.buildWordbookStatusCommand(list, callback::onSet));
    }

    public void enterDeepSleep(DeepSleepCallback callback) {
        send(PrinterProtocol.buildDeepSleepCommand(callback::onDeepSleep));
    }

    public void deleteWordbook(int bookType, long bookId, DeleteWordbookCallback callback) {
        send(PrinterProtocol.buildDeleteCommand(bookType, bookId, callback::onDelete));
    }

    // ---- cloud box ----

    public void getWiFiList(WiFiScanCallback callback) {
        // Answered by onWiFiListReceived, which clears this slot.
        wiFiScanCallback = callback;
        send(query(3, 1));
    }

    public void configWiFi(String ssid, String password, WiFiConfigCallback callback) {
        // Answered by onConfigResult with success or a failure code.
        wiFiConfigCallback = callback;
        send(PrinterProtocol.buildWifiConfigCommand(ssid, password, null));
    }

    public void getEthernetConnStatus(EthernetConnCallback callback) {
        // This slot stays set while the device reports connecting, so it can be called several
        // times before a final connected or disconnected report.
        ethernetConnCallback = callback;
        send(query(3, 4));
    }

    /** The device reports its server link (3/6); without a report in time the callback hears a timeout. */
    public void setOnDevServerConnListener(ServerConnCallback callback) {
        // Each call restarts the 30-second window. Passing null cancels both the callback and the
        // timer.
        handler.removeCallbacks(serverConnTimeout);
        serverConnCallback = callback;
        if (callback != null) {
            handler.postDelayed(serverConnTimeout, SERVER_CONN_TIMEOUT_MS);
        }
    }

    // ---- factory test ----

    public void readTestReport(TestReportCallback callback) {
        send(PrinterProtocol.buildTestResultCommand(callback::onReport));
    }

    private void testItem(int item, Object arg, TestStatusCallback callback) {
        // Protocol number of each test item; a null callback still sends the test but reports
        // nothing back, as testDisplay does.
        send(PrinterProtocol.buildTestCommand(item, arg, callback != null ? callback::onResult : null));
    }

    public void testBatteryCharge(TestStatusCallback callback) {
        testItem(1, null, callback);
    }

    public void testKey(int key, TestStatusCallback callback) {
        // The key number is boxed into the Object argument that the protocol builder receives.
        testItem(2, key, callback);
    }

    /** 0 normal, 1 black, 2 white. */
    public void testDisplay(int pattern) {
        testItem(3, pattern, null);
    }

    public void testBluetooth(TestStatusCallback callback) {
        testItem(4, null, callback);
    }

    public void testBatteryAdc(TestStatusCallback callback) {
        testItem(5, null, callback);
    }

    public void testMcuPower(TestStatusCallback callback) {
        testItem(6, null, callback);
    }

    public void testRtc(TestStatusCallback callback) {
        testItem(7, null, callback);
    }

    public void testShakeHand(TestStatusCallback callback) {
        testItem(8, null, callback);
    }

    public void enterTestMode(int type, int mode, TestStatusCallback callback) {
        TestParams params = new TestParams();
        params.setFt_type(type);
        params.setFt_mode(mode);
        // Items 0x80 and 0x81 enter and leave test mode, and 0x82 writes the report. The mode
        // parameters travel as a TestParams argument.
        testItem(0x80, params, callback);
    }

    public void quitTestMode(TestStatusCallback callback) {
        testItem(0x81, null, callback);
    }

    public void writeTestReport(TestResult result, WriteReportCallback callback) {
        // Calls the test builder directly rather than through testItem, because the reply goes to
        // a WriteReportCallback.
        send(PrinterProtocol.buildTestCommand(0x82, result, callback::onResult));
    }

    public void setSn(String sn, BlePrinter.SetSnCallback callback) {
        send(PrinterProtocol.buildSetSnCommand(sn, callback::onSnSet));
    }

    public void setKey(String key, BlePrinter.SetKeyCallback callback) {
        // Uses the same builder as requestBattery, which passes a null key. Here the key is given,
        // and the reply goes to onKeySet.
        send(PrinterProtocol.buildBatteryCommand(key, callback::onKeySet));
    }

    public void getClock(BlePrinter.ClockCallback callback) {
        // Answered by onClockData. A reply shorter than 7 bytes leaves this callback registered.
        clockCallback = callback;
        send(query(6, 2));
    }

    /** "yyyy_MM_dd_HH_mm_ss". */
    public void setClock(String time) {
        send(PrinterProtocol.setClock(time));
    }

    public void setCurrentClock() {
        // Uses the same pattern that setClock expects, from the phone's local time.
        setClock(AppUtils.formatDate(System.currentTimeMillis(), "yyyy_MM_dd_HH_mm_ss"));
    }

    // ---- Hooks called by PrinterProtocol ----

    /** 2/4: the device starts sending a file. */
    public void onUploadFileInfo() {
        Log.i(TAG, "record upload started");
    }

    /** 2/5: the device's file is complete. */
    public void saveFile(byte[] bytes) {
        // The receiver is cleared before it is called, so a new record request made inside the
        // callback is not wiped out afterwards.
        RecordReceiver r = recordReceiver;
        recordReceiver = null;
        if (r != null) {
            // A null file becomes an empty array, so the caller always gets a non-null result.
            r.onRecord(bytes != null ? bytes : new byte[0]);
        }
    }

    /** 2/6: one chunk of the device's file arrived. */
    public void onFileChunk(int index) {
        Log.i(TAG, "record chunk " + index);
    }

    /** 3/1: the Wi-Fi networks the device sees, one SSID a line. */
    public void onWiFiListReceived(String ssids) {
        // One-shot. A second scan result with no new getWiFiList request is ignored.
        WiFiScanCallback cb = wiFiScanCallback;
        wiFiScanCallback = null;
        if (cb == null) {
            return;
        }
        List<WiFiInfo> list = new ArrayList<>();
        if (ssids != null) {
            // Blank lines are skipped. For example, "home\n\nlab" gives [home, lab], and a null
            // string gives an empty list.
            for (String ssid : ssids.split("\n")) {
                if (!ssid.isEmpty()) {
                    list.add(new WiFiInfo(ssid));
                }
            }
        }
        cb.onWiFiListScanned(list);
    }

    /** 3/2: 1 configured, 2 failed, 3 wrong password. */
    public void onConfigResult(int result, String msg) {
        WiFiConfigCallback cb = wiFiConfigCallback;
        wiFiConfigCallback = null;
        if (cb == null) {
            return;
        }
        // Any result other than 1 or 3, including 2, is reported as the general error.
        if (result == 1) {
            cb.onSuccess();
        } else if (result == 3) {
            cb.onFailed(WiFiConfStatus.Conf_Failed_PwdError, msg);
        } else {
            cb.onFailed(WiFiConfStatus.Conf_Failed_Error, msg);
        }
    }

    /** 3/4: Ethernet port 0 disconnected, 1 connected, 2 connecting. */
    public void onEthernetStatus(byte status) {
        EthernetConnCallback cb = ethernetConnCallback;
        if (cb == null) {
            return;
        }
        // Connected and disconnected are final and clear the slot. Connecting keeps it, so the
        // next report reaches the same callback.
        if (status == 1) {
            ethernetConnCallback = null;
            cb.onConnected();
        } else if (status == 2) {
            cb.onConnecting();
        } else {
            ethernetConnCallback = null;
            cb.onDisconnect();
        }
    }

    /** 3/6: the device reports that its server link is up. */
    public void onServerConnected() {
        // The callback is not cleared, so any later 3/6 report calls onConnected again, but the
        // timeout cannot fire after the first report.
        handler.removeCallbacks(serverConnTimeout);
        ServerConnCallback cb = serverConnCallback;
        if (cb != null) {
            cb.onConnected();
        }
    }

    /** 4/14: 0 the device turned its Bluetooth off, 1 it failed. */
    public void onTurnOffResult(byte state) {
        TurnOffCallback cb = turnOffCallback;
        turnOffCallback = null;
        if (cb == null) {
            return;
        }
        // Any nonzero state counts as a failure.
        if (state == 0) {
            cb.onSuccess();
        } else {
            cb.onFailed(-1, "turn off failed");
        }
    }

    /** 6/2: year as two bytes (20, 24), then MM dd HH mm ss. */
    public void onClockData(byte[] data) {
        BlePrinter.ClockCallback cb = clockCallback;
        // A missing or too-short payload is ignored, and the callback stays registered for the
        // next 6/2 reply.
        if (cb == null || data == null || data.length < 7) {
            return;
        }
        clockCallback = null;
        // The two year bytes are printed back to back. For example, bytes 20 24 05 06 07 08 09
        // give "2024_05_06_07_08_09", the same format setClock takes.
        cb.onClock(String.format(Locale.US, "%02d%02d_%02d_%02d_%02d_%02d_%02d",
                data[0], data[1], data[2], data[3], data[4], data[5], data[6]));
    }

    public void onSyncRecord(boolean synced) {
        Log.i(TAG, "sync record " + synced);
    }

    public void onSyncResult(boolean success) {
        Log.i(TAG, "sync result " + success);
    }

    /** 7/5: one record per book: type(2) id(4) words(2). */
    public void onStudyModes(List list) {
        // The callback is cleared before the list is read, so it fires only once even if the
        // device sends the list again.
        StudyModeCallback cb = studyModeCallback;
        studyModeCallback = null;
        if (cb == null) {
            return;
        }
        List<WordbookStatus> result = new ArrayList<>();
        for (Object o : list) {
            byte[] item = (byte[]) o;
            // Items shorter than 6 bytes are skipped. Items of 6 or 7 bytes give type and id only,
            // and the word count is read only from an item of at least 8 bytes.
            if (item == null || item.length < 6) {
                continue;
            }
            WordbookStatus status = new WordbookStatus();
            status.setBookType(AppUtils.bytesToInt(AppUtils.copyBytes(item, 0, 2)));
            status.setBookId(AppUtils.bytesToLong(AppUtils.copyBytes(item, 2, 4)));
            // The word count comes from bytes 6 and 7, after the 2-byte type and the 4-byte id.
            if (item.length >= 8) {
                status.setWordNum(AppUtils.bytesToInt(AppUtils.copyBytes(item, 6, 2)));
            }
            result.add(status);
        }
        cb.onStudyModes(result);
    }

    /** 7/7: one record per book on the device: type(2) id(4). */
    public void onStudyRecords(List list) {
        // One-shot, like onStudyModes. A list that arrives with no pending getExistWordbookList is
        // ignored.
        ExistWordbookListCallback cb = existWordbookListCallback;
        existWordbookListCallback = null;
        if (cb == null) {
            return;
        }
        List<WordbookExist> result = new ArrayList<>();
        for (Object o : list) {
            byte[] item = (byte[]) o;
            // Only the first 6 bytes are read, type from bytes 0–1 and id from bytes 2–5. Extra
            // bytes are ignored, and shorter items are skipped.
            if (item == null || item.length < 6) {
                continue;
            }
            WordbookExist book = new WordbookExist();
            book.setBookType(AppUtils.bytesToInt(AppUtils.copyBytes(item, 0, 2)));
            book.setBookId(AppUtils.bytesToLong(AppUtils.copyBytes(item, 2, 4)));
            result.add(book);
        }
        cb.onList(result);
    }
}
