/*
 * Singleton that owns one BLE link to a printer. It scans with name filters, opens a GATT
 * connection, enables notifications and raises the MTU, then runs a handshake of queries before
 * reporting success. Frames go out through one queue in packet-size chunks, one GATT write at a
 * time. Every GATT callback is reposted to the main looper, where notifications go to
 * PacketAssembler and the PrinterProtocol builders' listeners fire on the parsed replies. Printing
 * converts bitmaps to 1-bit rows, wraps them by the packet type learned in the handshake, and
 * tracks one job through InksiCommandProtocol's static pending hooks.
 */
package app.printer.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lanlavo.sdk.api.entity.base.BaseRespEntity;
import com.lanlavo.sdk.api.entity.model.FirmwareRequest;
import com.lanlavo.sdk.api.entity.model.FirmwareResponse;
import com.lanlavo.sdk.client.NoOpCallback;
import com.lanlavo.sdk.client.callback.alarm.OnAlarmDeleteListener;
import com.lanlavo.sdk.client.callback.alarm.OnAlarmNoteSentListener;
import com.lanlavo.sdk.client.callback.alarm.OnAlarmRecvListener;
import com.lanlavo.sdk.client.callback.alarm.OnAlarmSentListener;
import com.lanlavo.sdk.client.callback.alarm.OnAlarmToneSentListener;
import com.lanlavo.sdk.client.callback.clock.OnClockTimeSystemSentListener;
import com.lanlavo.sdk.client.callback.device.OnDevSupportPaperWidthListener;
import com.lanlavo.sdk.client.callback.partition.OnPartitionBitmapListener;
import com.lanlavo.sdk.client.callback.printer.OnBTStatusChangedListener;
import com.lanlavo.sdk.client.callback.printer.OnDevConnStatusChangedListener;
import com.lanlavo.sdk.client.callback.printer.OnDevConnStatusListener;
import com.lanlavo.sdk.client.callback.printer.OnDevFoundListener;
import com.lanlavo.sdk.client.callback.printer.OnDevNewFirmwareCheckListener;
import com.lanlavo.sdk.client.callback.printer.OnDevNewFirmwareUpdateListener;
import com.lanlavo.sdk.client.callback.printer.OnDevPrintStatusListener;
import com.lanlavo.sdk.client.callback.printer.OnDevStatusListener;
import com.lanlavo.sdk.client.callback.screen.OnScreenOffTimeSentListener;
import com.lanlavo.sdk.client.callback.tomato.OnTomatoClockSentListener;
import com.lanlavo.sdk.client.callback.tomato.OnTomatoCountRecvListener;
import com.lanlavo.sdk.client.code.DevConnStatus;
import com.lanlavo.sdk.client.code.DevWorkStatus;
import com.lanlavo.sdk.client.comm.Constants;
import com.lanlavo.sdk.device.DeviceInfo;
import com.lanlavo.sdk.device.LanlavoDevice;
import com.lanlavo.sdk.printer.model.timer.alarm.Alarm;
import com.lanlavo.sdk.printer.model.timer.clock.ClockInfo;
import com.lanlavo.sdk.printer.model.timer.tomato.Tomatoes;

import app.api.ApiClient;
import app.api.callback.ApiCallback;
import app.bluetooth.search.DeviceSearcher;
import app.gl.util.ImageScaler;
import app.image.task.FilterBytesTask;
import app.image.task.ImageTask;
import app.image.task.MatrixFilterBytesTask;
import app.image.task.ThresholdBytesTask;
import app.print.packet.PacketAssembler;
import app.print.protocol.PrintProtocol;
import app.printer.BitmapBits;
import app.printer.classic.ClassicPrinter;
import app.printer.protocol.InksiCommandProtocol;
import app.printer.protocol.PrintTask;
import app.printer.protocol.PrinterProtocol;
import app.printer.protocol.ReceiveBuffer;
import app.util.AppUtils;
import device.usage.UsingDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * BLE 打印机管理（单例）
 */
public class BlePrinter {

    // ---- listener types used by the protocol layer ----
    public interface AlarmListener { void onAlarmSent(int result); }
    public interface AlarmSetListener { void onAlarmSet(int result); }
    public interface AlarmReceivedListener { void onAlarmReceived(List<Map<Integer, byte[]>> alarms); }
    public interface ShutdownAlarmListener { void onShutdownAlarm(int status); }
    public interface TomatoTimeListener { void onTomatoTime(int[] times); }
    public interface TomatoRecentListener { void onTomatoRecent(int[][] counts); }
    public interface AlarmTonesListener { void onAlarmTones(int[][] rows); }
    public interface AlarmNotesQueryListener { void onAlarmNotes(int[][] rows); }
    public interface AlarmNotesListener { void onAlarmNotesSent(int result); }
    public interface AlarmTonesSetListener { void onAlarmTonesSent(int result); }
    public interface ToneListener { void onToneSent(int result); }
    public interface EmptyIntListener { void onResult(int result); }
    public interface SimpleIntListener { void onResult(int result); }
    public interface IntValueListener { void onResult(int result); }
    public interface LowPowerListener { void onLowPower(int value); }
    public interface DeviceNameListener { void onDeviceName(String name); }
    public interface SnSetListener { void onSnSet(int status); }
    public interface BatteryListener { void onBattery(int battery); }
    public interface SoftwareVersionListener { void onSoftwareVersion(String version); }
    public interface WordbookStudyListener { void onWordbookStudy(int progress, String result); }
    public interface PowerOffListener { void onPowerOff(int offTime); }
    public interface ScheduledPowerListener { void onScheduledPower(int interval); }
    public interface MaxPacketLengthListener { void onMaxPacketLength(int maxLength); }
    public interface ProtocolVersionListener { void onProtocolVersion(String version); }
    public interface DeviceInfoListener { void onDeviceInfo(String type, String sn, String version, String btModel); }
    public interface PrintSwitchListener { void onPrintSwitch(boolean on); }
    public interface PaperWidthsListener { void onPaperWidths(int[] widths); }
    public interface PrintParamListener { void onPrintParam(int value); }
    public interface PrintValueListener { void onPrintValue(int value); }
    public interface BrightnessListener { void onBrightness(int result); }
    public interface PrintLevelListener { void onPrintLevel(int value); }
    public interface PrintInfoListener { void onPrintInfo(String info); }
    public interface UploadListener {
        void onUploadStart();
        void onUploadProgress(int count);
        void onUploadFinish();
        void onUploadFailed();
    }
    public interface TimeFormatListener { void onTimeSystemReceived(int format); }
    public interface TimeSetListener { void onTimeSystemSent(int format); }
    public interface ScreenOffReceivedListener { void onScreenOffTimeReceived(int seconds); }
    public interface ScreenOffTimeListener { void onScreenOffTimeSent(int result); }

    // ---- P2S query callbacks ----
    public interface ClockTimeCallback { void onTimeReceived(String time); }
    public interface AlarmNoteCallback { void onAlarmNoteReceived(int[][] info); }
    public interface AlarmToneCallback { void onAlarmToneReceived(int[][] info); }
    public interface PowerOffAlarmStatusCallback { void onPowerOffAlarmON(int status); }
    public interface ScreenOffTimeCallback { void onScreenOffTimeReceived(int sleepSecond); }
    public interface TimeSystemCallback { void onTimeSystemReceived(int timeSystem); }
    public interface TomatoClockCallback { void onTomatoClockListReceived(int[] info); }
    /** Reply of the power-off alarm switch (6/12). */
    public interface PowerOffAlarmListener { void onPowerOffAlarmStatusSent(int status); }

    // ---- factory test callbacks ----
    public interface SetSnCallback { void onSnSet(int status); }
    public interface ClockCallback { void onClock(String clock); }
    public interface SetKeyCallback { void onKeySet(int status); }

    // ---- print flow ----
    public interface PrintCallback { void onFinished(); }
    public interface OnSendPrintDataListener {
        void onFinished();
        void onTransferEnd();
        void onReceived();
    }

    /** Device event sink for the inbound hooks. */
    public interface Callback {
        /**
         * Every event has an empty default, so an implementation overrides only what it needs, and
         * setCallback keeps the no-op instance in place of null.
         */
        default void onKeyPressed() {}
        default void onKeyReleased() {}
        default void onKeyLongPressed() {}
        default void onDeviceStatus(boolean[] states) {}
        default void onPowerValues(int value1, int value2) {}
        default void onClockData(String time) {}
        default void onFactoryReset() {}
    }

    private static final String TAG = "Lanlavo BlePrinter";

    /** GATT service of the printer and its two characteristics (write: app -> printer, notify: printer -> app). */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    /** Client characteristic configuration descriptor (standard). */
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * The payload of one write at the default 23-byte ATT MTU (23 minus the 3-byte header). Each
     * new link starts from this size.
     */
    private static final int DEFAULT_PACKET_SIZE = 20;
    /**
     * If the request is granted, onMtuChanged sets the packet size to 247 - 3 = 244 bytes.
     */
    private static final int REQUEST_MTU = 247;
    /**
     * Covers the whole connect, handshake included, and only finishConnect or closeLink removes
     * it.
     */
    private static final long CONNECT_TIMEOUT_MS = 15_000;
    /**
     * How long each handshake query waits for its reply before setup moves on without it.
     */
    private static final long QUERY_TIMEOUT_MS = 3_000;
    /**
     * Upload chunk size used when the device reported no max packet length above 16.
     */
    private static final int DEFAULT_UPLOAD_CHUNK = 128;
    /** Ordered-dither thresholds (4x4 Bayer, 0..255) for the gray print method. */
    private static final int[][] DITHER_MATRIX = {
            {8, 136, 40, 168},
            {200, 72, 232, 104},
            {56, 184, 24, 152},
            {248, 120, 216, 88}};

    /**
     * volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile BlePrinter instance;

    public static BlePrinter getInstance() {
        if (instance == null) {
            synchronized (BlePrinter.class) {
                if (instance == null) {
                    instance = new BlePrinter();
                }
            }
        }
        return instance;
    }

    /**
     * Every GATT event, timeout and reply is posted here, so the link state is only changed on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Application context saved by registerReceiver. connect passes it to connectGatt, so
     * registerReceiver is expected to run first.
     */
    private Context context;
    private boolean receiverRegistered;

    /**
     * Each listener is a single slot: setting one replaces the previous one, and null turns that
     * report off.
     */
    private OnDevFoundListener devFoundListener;
    private OnDevConnStatusListener connStatusListener;
    private OnDevConnStatusChangedListener connChangedListener;
    private OnBTStatusChangedListener btStatusListener;
    private OnDevStatusListener devStatusListener;
    private Callback callback = NoOpCallback.INSTANCE;

    /**
     * Read when the link drops after a finished connect: if set, the same device is reconnected
     * unless the user disconnected.
     */
    private boolean autoConnect;
    private int connectType;
    private boolean tripLimit;
    private int labelMode;

    // search
    private ScanCallback scanCallback;
    /**
     * Keyed by address, so a device seen again replaces its entry but keeps its first-seen place,
     * and the reported list never has duplicates.
     */
    private final Map<String, LanlavoDevice> foundDevices = new LinkedHashMap<>();
    /**
     * Posted by startSearch, it ends a search that nobody stopped and reports the timeout.
     */
    private final Runnable searchTimeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
            if (devFoundListener != null) {
                devFoundListener.onDevFoundTimeout();
            }
        }
    };

    // link
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothDevice currentDevice;
    private String currentName;
    private DeviceInfo deviceInfo;
    /**
     * True only after finishConnect. While gatt is set and this is false, a connect is still in
     * progress.
     */
    private boolean connected;
    /**
     * Set by disconnect and cleared by connect, it blocks the automatic reconnect.
     */
    private boolean userDisconnect;
    private int packetSize = DEFAULT_PACKET_SIZE;
    /**
     * Holds the chunks of queued frames, each frame followed by an empty marker. writeDone holds
     * one runnable per frame in the same order, and each runs when its marker comes up.
     */
    private final ArrayDeque<byte[]> writeQueue = new ArrayDeque<>();
    private final ArrayDeque<Runnable> writeDone = new ArrayDeque<>();
    /**
     * True while one GATT write waits for onCharacteristicWrite, so only one write is ever in
     * flight.
     */
    private boolean writing;
    /**
     * Fires CONNECT_TIMEOUT_MS after connect, closes the half-open link and reports
     * onDevConnTimeout.
     */
    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            Log.w(TAG, "connect timeout");
            OnDevConnStatusListener l = connStatusListener;
            closeLink();
            if (l != null) {
                l.onDevConnTimeout();
            }
        }
    };
    /**
     * The single pending handshake-query timeout, or null when none is pending.
     */
    private Runnable queryTimeout;

    // timer printer
    private ClockInfo clockInfo = new ClockInfo();
    /**
     * One-shot: set by getClock and consumed by the next onClockData.
     */
    private ClockTimeCallback clockTimeCallback;

    private BlePrinter() {
    }

    // ================= lifecycle, adapter, bonds =================

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            // When Bluetooth goes off, the scan is stopped and an open or opening link is handled
            // as lost.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                int previous = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.ERROR);
                Log.i(TAG, "phone bluetooth state " + previous + " -> " + state);
                if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
                    stopScan();
                    if (gatt != null) {
                        onLinkLost(DevConnStatus.Mobile_Bluetooth_Off, "Mobile bluetooth off");
                    }
                }
                if (btStatusListener != null) {
                    btStatusListener.onMobileBTStatusChanged(previous, stateName(previous));
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only an ACL drop of the current device counts, and drops of other devices are
                // ignored.
                if (device != null && currentDevice != null && gatt != null
                        && TextUtils.equals(device.getAddress(), currentDevice.getAddress())) {
                    onLinkLost(DevConnStatus.Dev_Not_Exist, "Device disconnected");
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int bond = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                // Bond changes are only logged.
                Log.i(TAG, "bond state " + (device != null ? device.getAddress() : "") + ": " + bond);
            }
        }
    };

    /**
     * Names the four adapter states, and any other value, such as ERROR, gives UNKNOWN.
     */
    public static String stateName(int state) {
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                return "STATE_OFF";
            case BluetoothAdapter.STATE_TURNING_ON:
                return "STATE_TURNING_ON";
            case BluetoothAdapter.STATE_ON:
                return "STATE_ON";
            case BluetoothAdapter.STATE_TURNING_OFF:
                return "STATE_TURNING_OFF";
            default:
                return "UNKNOWN";
        }
    }

    public void registerReceiver(Context context) {
        if (context == null) {
            return;
        }
        // The application context is kept, so neither the receiver nor the GATT link holds on to
        // an activity.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Calling again with the same application context does nothing.
        if (receiverRegistered && app == this.context) {
            return;
        }
        this.context = app;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        this.context.registerReceiver(receiver, filter);
        receiverRegistered = true;
    }

    public void unregisterReceiver(Context context) {
        if (!receiverRegistered) {
            return;
        }
        // Unregisters from the context the receiver was registered on, falling back to the
        // argument.
        Context ctx = this.context != null ? this.context : context;
        try {
            ctx.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // Android throws IllegalArgumentException when unregistering a receiver the context
            // does not hold, and here that is only logged.
            Log.w(TAG, "receiver not registered");
        }
        receiverRegistered = false;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        // Null on hardware without Bluetooth, which is why the callers check for it.
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isAddressBonded(String mac) {
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter == null || mac == null) {
            return false;
        }
        // Addresses are compared ignoring case, so lower-case input still finds an upper-case
        // bond.
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (mac.equalsIgnoreCase(device.getAddress())) {
                return true;
            }
        }
        return false;
    }

    /** Removes the bond (hidden API). */
    public void unbind(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        try {
            // removeBond is not public API, so it is called by reflection, and any failure is only
            // logged.
            device.getClass().getMethod("removeBond").invoke(device);
        } catch (Exception e) {
            Log.e(TAG, "removeBond failed: " + e);
        }
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    public void setTripLimit(boolean tripLimit) {
        this.tripLimit = tripLimit;
    }

    public void setLabelMode(int mode) {
        this.labelMode = mode;
    }

    public void setCallback(Callback callback) {
        this.callback = callback != null ? callback : NoOpCallback.INSTANCE;
    }

    // ================= discovery =================

    public void setOnDevFoundListener(OnDevFoundListener l) {
        // A null listener silences both onDevFound and onDevFoundTimeout.
        this.devFoundListener = l;
    }

    /** LE scan for timeMs; names kept by DeviceSearcher's filters; onDevFound(all so far), then onDevFoundTimeout(). */
    public void startSearch(long timeMs) {
        // Stops any running search and clears the found list first, so each onDevFound list covers
        // this search only. With no adapter, Bluetooth off or no LE scanner, the timeout is
        // reported at once and nothing is scanned.
        BluetoothAdapter adapter = getBluetoothAdapter();
        stopSearch();
        foundDevices.clear();
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            Log.w(TAG, "LE scanner not available");
            if (devFoundListener != null) {
                devFoundListener.onDevFoundTimeout();
            }
            return;
        }
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                onFound(result.getDevice(), result.getRssi(),
                        result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null);
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) {
                    // Batched results take the same path as single ones.
                    onScanResult(0, result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                // A failed scan is only logged, and the search still ends through the timeout.
                Log.e(TAG, "scan failed: " + errorCode);
            }
        };
        // The timeout is posted before scanning starts, so the search ends even if no result ever
        // arrives.
        handler.postDelayed(searchTimeout, timeMs);
        scanner.startScan(scanCallback);
    }

    private void onFound(BluetoothDevice device, int rssi, String advertisedName) {
        if (device == null) {
            return;
        }
        // The device's own name is used first, and the advertised name only when that is empty.
        String name = device.getName();
        if (TextUtils.isEmpty(name)) {
            name = advertisedName;
        }
        if (!matchesFilters(name)) {
            return;
        }
        LanlavoDevice found = new LanlavoDevice(device, rssi);
        foundDevices.put(device.getAddress(), found);
        // Each kept result reports the whole list so far in first-seen order, not just the new
        // device.
        if (devFoundListener != null) {
            devFoundListener.onDevFound(new ArrayList<>(foundDevices.values()));
        }
    }

    /**
     * An empty name never passes, and an empty filter list passes any name. Otherwise the name
     * must start with a filter: with filters {AB}, AB_12 passes and XAB fails.
     */
    private static boolean matchesFilters(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        List<String> filters = DeviceSearcher.getInstance().getNameFilters();
        if (filters.isEmpty()) {
            return true;
        }
        for (String filter : filters) {
            if (name.startsWith(filter)) {
                return true;
            }
        }
        return false;
    }

    public void stopSearch() {
        // Because the timeout is removed first, a stopped search reports no onDevFoundTimeout.
        handler.removeCallbacks(searchTimeout);
        stopScan();
    }

    private void stopScan() {
        // A null scanCallback means no scan is running.
        if (scanCallback == null) {
            return;
        }
        BluetoothAdapter adapter = getBluetoothAdapter();
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        // The scanner is only asked to stop while the adapter is on, but the callback is dropped
        // either way.
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanCallback = null;
    }

    // ================= connection =================

    public void setOnDevConnStatusListener(OnDevConnStatusListener l) {
        this.connStatusListener = l;
    }

    public void setOnDevConnStatusChangedListener(OnDevConnStatusChangedListener l) {
        this.connChangedListener = l;
    }

    public void setOnBTStatusChangedListener(OnBTStatusChangedListener l) {
        this.btStatusListener = l;
    }

    public void setOnDevStatusListener(OnDevStatusListener l) {
        this.devStatusListener = l;
    }

    public void setDevStatusListener(OnDevStatusListener l) {
        setOnDevStatusListener(l);
    }

    public void connect(BluetoothDevice device) {
        // The device's own name is then used for the filter check and for DeviceInfo.
        connect(device, device != null ? device.getName() : null);
    }

    public void connect(BluetoothDevice device, String name) {
        // A null device fails at once with Dev_BluetoothDevice_IsNull.
        if (device == null) {
            failConnect(DevConnStatus.Dev_BluetoothDevice_IsNull, "Device is null");
            return;
        }
        // Stops searching and closes any earlier link first, so there is only ever one link. The
        // packet size goes back to 20 for the new link.
        stopSearch();
        closeLink();
        userDisconnect = false;
        currentDevice = device;
        // An empty name falls back to the device's own name.
        currentName = TextUtils.isEmpty(name) ? device.getName() : name;
        // A new DeviceInfo is created for each connect, so values learned from the previous device
        // never carry over.
        deviceInfo = new DeviceInfo(currentName, device.getAddress());
        packetSize = DEFAULT_PACKET_SIZE;
        DeviceSearcher.getInstance().connect(1, device);
        DeviceSearcher.getInstance().getConnection().setPacketSize(packetSize);
        if (connChangedListener != null) {
            connChangedListener.onDevConnecting();
        }
        // The name must pass the same filters as search results. Otherwise onDevVerificationFailed
        // is reported and no GATT connection is made.
        if (!matchesFilters(currentName)) {
            String address = device.getAddress();
            OnDevConnStatusListener l = connStatusListener;
            closeLink();
            if (l != null) {
                l.onDevVerificationFailed(address, DevConnStatus.Dev_Auth_Failed, "Device verification failed");
            }
            return;
        }
        handler.postDelayed(connectTimeout, CONNECT_TIMEOUT_MS);
        // TRANSPORT_LE keeps a dual-mode device on LE, and autoConnect false asks for a direct
        // connection.
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        // When connectGatt returns null, the connect fails at once, and closeLink clears the
        // timeout.
        if (gatt == null) {
            failConnect(DevConnStatus.Dev_Not_Exist, "Device not exist.");
        }
    }

    /**
     * GATT callbacks arrive on a binder thread. Each one reposts to the handler and drops events
     * whose gatt is no longer the current one, such as events from a link closed since.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(() -> {
                if (g != gatt) {
                    return;
                }
                // Connected is only the first step. Service discovery, notification setup, the MTU
                // request and the handshake all follow before success is reported.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    if (!g.discoverServices()) {
                        failConnect(DevConnStatus.Dev_Not_Exist, "Service discovery failed");
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // onLinkLost turns a drop during setup into a failed connect and a drop after
                    // setup into a disconnect.
                    onLinkLost(DevConnStatus.Dev_Not_Exist, "Device disconnected, status " + status);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            handler.post(() -> {
                if (g != gatt) {
                    return;
                }
                BluetoothGattService service = g.getService(SERVICE_UUID);
                BluetoothGattCharacteristic notify = service != null ? service.getCharacteristic(NOTIFY_UUID) : null;
                writeCharacteristic = service != null ? service.getCharacteristic(WRITE_UUID) : null;
                // Both characteristics are needed: notify for replies and write for commands.
                if (notify == null || writeCharacteristic == null) {
                    failConnect(DevConnStatus.Dev_Not_Exist, "Printer service not found");
                    return;
                }
                g.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor cccd = notify.getDescriptor(CCCD_UUID);
                // If the descriptor is missing, or its write cannot start, the chain skips to the
                // MTU request. Otherwise onDescriptorWrite continues the chain.
                if (cccd == null) {
                    requestMtu(g);
                    return;
                }
                // Turning on notifications needs both the local switch above and this descriptor
                // write to the device.
                cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (!g.writeDescriptor(cccd)) {
                    requestMtu(g);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> {
                // The connected check keeps later descriptor writes from restarting the setup
                // chain.
                if (g == gatt && !connected) {
                    requestMtu(g);
                }
            });
        }

        @Override
        public void onMtuChanged(final BluetoothGatt g, final int mtu, final int status) {
            handler.post(() -> {
                if (g != gatt) {
                    return;
                }
                // The packet size is the MTU minus the 3-byte header, so 247 gives 244, and a
                // failed request keeps 20.
                if (status == BluetoothGatt.GATT_SUCCESS && mtu > 3) {
                    setPacketSize(mtu - 3);
                }
                // The handshake starts only during setup, not on a later MTU change.
                if (!connected) {
                    startHandshake();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(() -> {
                if (g == gatt) {
                    // Each completed write frees the queue for the next chunk.
                    writing = false;
                    writeNext();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            if (NOTIFY_UUID.equals(characteristic.getUuid()) && value != null && value.length > 0) {
                // Copied because the array is read later on the main thread.
                final byte[] data = value.clone();
                // replies run their listeners on the main thread, beside the writes they may start
                handler.post(() -> PacketAssembler.receiveData(data));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // The older overload forwards here, so both callback forms reach the same path.
            onCharacteristicChanged(g, characteristic, characteristic.getValue());
        }
    };

    private void requestMtu(BluetoothGatt g) {
        // If the MTU request cannot start, the handshake runs at the default packet size.
        if (!g.requestMtu(REQUEST_MTU)) {
            startHandshake();
        }
    }

    private void setPacketSize(int size) {
        packetSize = size;
        // The current DeviceSearcher connection gets the same size.
        UsingDevice using = DeviceSearcher.getInstance().getConnection();
        if (using != null) {
            using.setPacketSize(size);
        }
    }

    /** Device queries after the link is up: protocol version, device info, max packet length, battery. */
    private void startHandshake() {
        // Leftover reply bytes from an earlier link are dropped first. An answer to the version
        // query selects packet type 2 and moves on to the device queries. No answer within
        // QUERY_TIMEOUT_MS means packet type 0, and the connect finishes at once.
        ReceiveBuffer.clearBuffer();
        queryWithTimeout(PrinterProtocol.buildProtocolVersionCommand(version -> {
            // Protocol 2 is recorded in DeviceInfo and also set as ReceiveBuffer's packet type,
            // which buildPrintPackets reads later.
            deviceInfo.setProtocol(2);
            ReceiveBuffer.setPacketType(2);
            Log.i(TAG, "protocol version " + version);
            queryDeviceInfo();
        }), () -> {
            // no answer to the A5 query: legacy packets
            deviceInfo.setProtocol(0);
            ReceiveBuffer.setPacketType(0);
            finishConnect();
        });
    }

    private void queryDeviceInfo() {
        // Runs a chain of queries: device info, then max packet length, then battery, then
        // finishConnect. A timeout at any step finishes the connect with what was learned so far,
        // and a max length of 0 or less leaves the earlier value.
        queryWithTimeout(PrinterProtocol.buildDeviceInfoQueryCommand((type, sn, version, btModel) -> {
            deviceInfo.setDevSN(sn);
            deviceInfo.setDevBtModel(btModel);
            deviceInfo.setDevType(type);
            deviceInfo.setDevVersion(version);
            queryWithTimeout(PrinterProtocol.buildMaxPacketLengthCommand(maxLength -> {
                if (maxLength > 0) {
                    deviceInfo.setDevMaxLen(maxLength);
                }
                queryWithTimeout(PrinterProtocol.buildBatteryCommand(null, battery -> {
                    deviceInfo.setDevBattery(battery);
                    finishConnect();
                }), this::finishConnect);
            }), this::finishConnect);
        }), this::finishConnect);
    }

    /** Sends one query and runs onTimeout if the connection is still being set up when no answer came. */
    private void queryWithTimeout(byte[] frame, final Runnable onTimeout) {
        // Replies do not cancel the timeout themselves; the next query's call here cancels it. The
        // timeout acts only while gatt is set and the link is not yet connected, so one that fires
        // after success or close does nothing.
        cancelQueryTimeout();
        queryTimeout = () -> {
            queryTimeout = null;
            if (gatt != null && !connected) {
                onTimeout.run();
            }
        };
        handler.postDelayed(queryTimeout, QUERY_TIMEOUT_MS);
        sendCommand(frame);
    }

    private void cancelQueryTimeout() {
        if (queryTimeout != null) {
            handler.removeCallbacks(queryTimeout);
            queryTimeout = null;
        }
    }

    private void finishConnect() {
        cancelQueryTimeout();
        // Runs only once per link, so a reply and a timeout racing each other cannot report
        // success twice.
        if (gatt == null || connected) {
            return;
        }
        handler.removeCallbacks(connectTimeout);
        connected = true;
        if (connStatusListener != null) {
            // the RSSI of the scan that found it; null when it was not scanned
            LanlavoDevice found = foundDevices.get(currentDevice.getAddress());
            connStatusListener.onDevConnSuccess(deviceInfo, deviceInfo.getDevDensity(), currentDevice.getAddress(),
                    found != null ? String.valueOf(found.getRssi()) : null);
        }
        if (connChangedListener != null) {
            connChangedListener.onDevConnected();
        }
    }

    private void failConnect(int code, String msg) {
        // The listener is read before closeLink, and onDevConnectFailed goes out before
        // onDevConnFailed.
        OnDevConnStatusListener l = connStatusListener;
        closeLink();
        if (connChangedListener != null) {
            connChangedListener.onDevConnectFailed(code);
        }
        if (l != null) {
            l.onDevConnFailed(code, msg);
        }
    }

    /** The link went down without the user asking. */
    private void onLinkLost(int code, String msg) {
        // Without a link there is nothing to lose, as with a second report of the same drop.
        if (gatt == null) {
            return;
        }
        if (!connected) {
            failConnect(code, msg);
            return;
        }
        BluetoothDevice device = currentDevice;
        // Decided before closeLink and saved along with the device, because the reconnect needs
        // both.
        boolean reconnect = autoConnect && !userDisconnect;
        closeLink();
        // A print running on the lost link fails with the same code and message.
        failPendingPrint(code, msg);
        if (connChangedListener != null) {
            connChangedListener.onDevDisconnected(device);
        }
        // The reconnect runs the full connect again, including the filter check and the handshake.
        if (reconnect) {
            connect(device, currentName);
        }
    }

    private void closeLink() {
        // gatt is cleared before disconnecting, so GATT events still queued for this link are
        // dropped by the g != gatt checks. Queued chunks are dropped too, and with them the done
        // runnables of frames not yet written, which then never run.
        handler.removeCallbacks(connectTimeout);
        cancelQueryTimeout();
        BluetoothGatt g = gatt;
        gatt = null;
        connected = false;
        // writing is reset so that the next link's first send starts the pump.
        writing = false;
        writeQueue.clear();
        writeDone.clear();
        writeCharacteristic = null;
        if (g != null) {
            g.disconnect();
            g.close();
        }
    }

    public void disconnect() {
        // userDisconnect is set first, so a drop reported during this teardown does not trigger a
        // reconnect.
        userDisconnect = true;
        if (gatt == null) {
            return;
        }
        // The link closes on the main looper: callers see it connected until the disconnect event.
        handler.post(() -> {
            // onDevDisconnected is only reported for a link that had finished connecting.
            boolean wasConnected = connected;
            BluetoothDevice device = currentDevice;
            closeLink();
            if (wasConnected && connChangedListener != null) {
                connChangedListener.onDevDisconnected(device);
            }
        });
    }

    public boolean isConnected() {
        // Requires both a finished connect and a live gatt.
        return connected && gatt != null;
    }

    public boolean isConnected(String address) {
        // Uses an exact string match, unlike isAddressBonded.
        return isConnected() && currentDevice != null && TextUtils.equals(currentDevice.getAddress(), address);
    }

    /**
     * Returns null unless connected, even though currentDevice itself outlives the link.
     */
    public BluetoothDevice getCurrentDevice() {
        return isConnected() ? currentDevice : null;
    }

    /** Info of the current (or last) device; an empty one before any connection. */
    public DeviceInfo getDeviceInfo() {
        // Created empty on first use, so callers always get an object.
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo("", "");
        }
        return deviceInfo;
    }

    public String getDeviceType() {
        // Without a reported type, the part of the name after the first underscore is used, so
        // ABC_X1 gives X1 and A_B_C gives B_C. Failing both, the result is empty.
        String type = deviceInfo != null ? deviceInfo.getDevType() : null;
        if (TextUtils.isEmpty(type) && currentName != null && currentName.contains("_")) {
            type = currentName.substring(currentName.indexOf('_') + 1);
        }
        return type == null ? "" : type;
    }

    public String getModelName() {
        return getDeviceType();
    }

    // ================= commands =================

    /** Writes a finished frame in packet-size chunks, one GATT write at a time. */
    public void sendCommand(byte[] frame) {
        // When not connected, the frame is dropped with only a log line.
        send(frame, null);
    }

    /** Like sendCommand; onWritten runs once every chunk of the frame is written. */
    private boolean send(byte[] frame, Runnable onWritten) {
        // A 50-byte frame at packet size 20 is queued as chunks of 20, 20 and 10, then the end
        // marker. onWritten runs when the marker comes up, after the last chunk's write completes.
        // A dropped frame returns false and never runs it.
        if (gatt == null || writeCharacteristic == null || frame == null) {
            Log.w(TAG, "not connected, command dropped");
            return false;
        }
        for (int i = 0; i < frame.length; i += packetSize) {
            writeQueue.add(AppUtils.copyBytes(frame, i, Math.min(packetSize, frame.length - i)));
        }
        // The done runnable is queued before the marker, which keeps writeDone in step with the
        // markers.
        writeDone.add(onWritten != null ? onWritten : () -> { });
        writeQueue.add(new byte[0]); // marks the end of this frame
        // Starts writing only when nothing is in flight; otherwise onCharacteristicWrite picks up
        // the new chunks.
        if (!writing) {
            writeNext();
        }
        return true;
    }

    private void writeNext() {
        // Loops until a write is in flight or the queue is empty, and markers run their frame's
        // done runnable inline before the loop continues. A write that cannot start is logged, and
        // the loop goes on with the next chunk.
        while (!writing) {
            byte[] chunk = writeQueue.poll();
            if (chunk == null || gatt == null) {
                return;
            }
            if (chunk.length == 0) {
                Runnable done = writeDone.poll();
                if (done != null) {
                    done.run();
                }
                continue;
            }
            writing = true;
            writeCharacteristic.setValue(chunk);
            if (!gatt.writeCharacteristic(writeCharacteristic)) {
                Log.e(TAG, "write failed");
                writing = false;
            }
        }
    }

    public void requestBatteryLevel(BatteryListener l) {
        // The battery reply is cached in DeviceInfo before the listener hears it.
        sendCommand(PrinterProtocol.buildBatteryCommand(null, battery -> {
            getDeviceInfo().setDevBattery(battery);
            if (l != null) {
                l.onBattery(battery);
            }
        }));
    }

    public void requestSupportPaperWidth(OnDevSupportPaperWidthListener l) {
        sendCommand(PrinterProtocol.buildPaperWidthsCommand(widths -> {
            // Follows the same pattern: the widths are cached, then passed on.
            getDeviceInfo().setDevSupportPaperWidth(widths);
            if (l != null) {
                l.onSupportWidths(widths);
            }
        }));
    }

    public void selfTest() {
        // No reply listener is attached.
        sendCommand(PrinterProtocol.buildEmptyIntCommand(1, null));
    }

    public void sendDensity(int density) {
        // The cached density changes only when the device answers, and then to the value that was
        // asked for.
        sendCommand(PrinterProtocol.buildBrightnessCommand(density, result -> getDeviceInfo().setDevDensity(density)));
    }

    public void sendDensityGraduate(int density) {
        // Unlike sendDensity, this leaves the cached density as it is.
        sendCommand(PrinterProtocol.buildSimpleIntCommand(density, null));
    }

    public void setShutdownTime(int index) {
        // Cached before sending, whether or not the device accepts it.
        getDeviceInfo().setDevPowerDownTime(index);
        sendCommand(PrinterProtocol.buildIntValueCommand(index, null));
    }

    /**
     * Asks the cloud for the newest firmware of the device with this MAC (its type and running version are known
     * when it is the connected one); found when that is newer than the running version, else an error.
     */
    public void addOnNewFirmwareListener(String mac, OnDevNewFirmwareCheckListener l) {
        if (l == null) {
            return;
        }
        // Type and running version are known only for the connected device. Any other MAC is
        // queried with a fresh DeviceInfo's values.
        DeviceInfo info = connected && currentDevice != null && currentDevice.getAddress().equalsIgnoreCase(mac)
                ? getDeviceInfo() : new DeviceInfo("", mac);
        String running = info.getDevVersion();
        FirmwareRequest request = new FirmwareRequest(mac, info.getDevType(), running);
        // ApiClient reads FirmwareResponse from this anonymous subclass's generic superclass.
        ApiClient.getInstance().request("/api/device/firmware", request, new ApiCallback<FirmwareResponse>() {
            @Override
            public void onSuccess(BaseRespEntity<FirmwareResponse> resp) {
                FirmwareResponse newest = resp.data;
                if (newest != null && compareVersions(newest.getVersion(), running) > 0) {
                    // Both outcomes are posted, so the listener always runs on the main thread. A
                    // reply that is not newer becomes onFailure with -1.
                    handler.post(() -> l.onNewFirmwareFound(newest.getVersion(), newest.getUpdateDesc()));
                } else {
                    onFailure(-1, "No new firmware for " + mac);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                handler.post(() -> l.onNewFirmwareError(errorCode, message));
            }
        });
    }

    // dotted numbers, e.g. "1.10.0" > "1.9.2"; a missing or non-numeric part counts as 0
    private static int compareVersions(String a, String b) {
        // Returns the sign of the first part that differs. 1.2 against 1.2.0 gives 0, and so does
        // 1.x against 1.0, since x counts as 0.
        String[] pa = a == null ? new String[0] : a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int diff = Integer.compare(versionPart(pa, i), versionPart(pb, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        try {
            // Parts are trimmed before parsing, and an index past the end counts as 0.
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void updateFirmware(String path, int type, OnDevNewFirmwareUpdateListener l) {
        updateFirmwareFile(path, type, l);
    }

    /** type 0: printer firmware, 1: bluetooth module. */
    public void updateFirmwareFile(String path, int type, OnDevNewFirmwareUpdateListener l) {
        byte[] data = readFile(path);
        // A missing or empty file, or no link, reports failure at once without a started call.
        if (data == null || data.length == 0 || !isConnected()) {
            if (l != null) {
                l.onNewFirmwareUpdateFailed();
            }
            return;
        }
        // The upload's started and progressing calls map onto the listener's, and its end becomes
        // onNewFirmwareUpdateFinished or onNewFirmwareUpdateFailed. A null listener hears nothing.
        upload(data, type, new UploadProgress() {
            @Override
            public void started(long size) {
                if (l != null) l.onNewFirmwareUpdateStarted(size);
            }

            @Override
            public void progressing(long sent, long total) {
                if (l != null) l.onNewFirmwareUpdateProgressing(sent, total);
            }

            @Override
            public void finished(boolean ok) {
                if (l == null) {
                    return;
                }
                if (ok) {
                    l.onNewFirmwareUpdateFinished();
                } else {
                    l.onNewFirmwareUpdateFailed();
                }
            }
        });
    }

    private static byte[] readFile(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        // A missing or unreadable file comes back as null, because FileNotFoundException is an
        // IOException.
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the length at open. If the file yields fewer bytes, only
            // the bytes read are returned.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return off == data.length ? data : AppUtils.copyBytes(data, 0, off);
        } catch (IOException e) {
            Log.e(TAG, "read " + path + ": " + e);
            return null;
        }
    }

    private interface UploadProgress {
        void started(long size);

        void progressing(long sent, long total);

        void finished(boolean ok);
    }

    /** File transfer: start (task type, size), then numbered chunks, each acknowledged; the device ends it. */
    private void upload(final byte[] data, int type, final UploadProgress progress) {
        // Each chunk is the device's max packet length minus 16, or 128 otherwise, so a max length
        // of 244 gives 228. Each acknowledged count sends the next chunk. For 500 bytes: count 1
        // means 228 sent and sends the next 228, count 2 means 456 and sends the last 44, and
        // count 3 means 500 and sends nothing.
        int maxLen = getDeviceInfo().getDevMaxLen();
        final int chunk = maxLen > 16 ? maxLen - 16 : DEFAULT_UPLOAD_CHUNK;
        sendCommand(PrinterProtocol.buildUploadCommand(new PrintTask(type, data.length), new UploadListener() {
            // Lets finished run once, even if the device reports the end more than once or reports
            // both end and failure.
            private boolean done;

            @Override
            public void onUploadStart() {
                // The first chunk goes out only once the start is answered.
                progress.started(data.length);
                sendCommand(PrinterProtocol.buildDataPacket(AppUtils.copyBytes(data, 0, Math.min(chunk, data.length))));
            }

            @Override
            public void onUploadProgress(int count) {
                long sent = Math.min((long) count * chunk, data.length);
                progress.progressing(sent, data.length);
                if (sent < data.length) {
                    sendCommand(PrinterProtocol.buildDataPacket(AppUtils.copyBytes(data, (int) sent, (int) Math.min(chunk, data.length - sent))));
                }
            }

            @Override
            public void onUploadFinish() {
                if (!done) {
                    done = true;
                    progress.finished(true);
                }
            }

            @Override
            public void onUploadFailed() {
                if (!done) {
                    done = true;
                    progress.finished(false);
                }
            }
        }));
    }

    // ================= printing =================

    private OnDevPrintStatusListener printListener;

    /**
     * The variants differ only in image type. GRAY dithers, TEXT and THRESHOLD go through their
     * byte tasks, and NOPROCESS only scales and converts to 1-bit.
     */
    public void printImage(Bitmap bitmap, OnDevPrintStatusListener l, int density) {
        printBitmaps(single(bitmap), Constants.ImgType.GRAY, l, density);
    }

    public void printImageList(List<Bitmap> bitmaps, OnDevPrintStatusListener l, int density) {
        printBitmaps(bitmaps, Constants.ImgType.GRAY, l, density);
    }

    public void printNoProcess(Bitmap bitmap, OnDevPrintStatusListener l, int density) {
        printBitmaps(single(bitmap), Constants.ImgType.NOPROCESS, l, density);
    }

    public void printNoProcessList(List<Bitmap> bitmaps, OnDevPrintStatusListener l, int density) {
        printBitmaps(bitmaps, Constants.ImgType.NOPROCESS, l, density);
    }

    public void printThreshold(Bitmap bitmap, OnDevPrintStatusListener l, int density) {
        printBitmaps(single(bitmap), Constants.ImgType.THRESHOLD, l, density);
    }

    public void printThresholdList(List<Bitmap> bitmaps, OnDevPrintStatusListener l, int density) {
        printBitmaps(bitmaps, Constants.ImgType.THRESHOLD, l, density);
    }

    public void printText(Bitmap bitmap, OnDevPrintStatusListener l, int density) {
        printBitmaps(single(bitmap), Constants.ImgType.TEXT, l, density);
    }

    public void printTextList(List<Bitmap> bitmaps, OnDevPrintStatusListener l, int density) {
        printBitmaps(bitmaps, Constants.ImgType.TEXT, l, density);
    }

    /** Caller-built packets, written as they are. */
    public void printRawData(byte[] data, OnDevPrintStatusListener l, int density) {
        // An empty or null array fails with -2 and a missing link with -1, before any listener is
        // installed.
        if (data == null || data.length == 0) {
            sendFailed(l, -2, "Print data is null");
            return;
        }
        if (!isConnected()) {
            sendFailed(l, -1, "Device not connected");
            return;
        }
        // no print command goes first, so the device reports no transfer end: the data is sent once written
        startPrintJob(l);
        // The device's finish report ends the job through pendingCallback. pendingStatusListener
        // is cleared so that only that path is active.
        InksiCommandProtocol.pendingStatusListener = null;
        InksiCommandProtocol.pendingCallback = this::onPrintFinished;
        // onDevDataSendFinish comes once the last chunk has been written.
        send(data, () -> {
            if (printListener != null) {
                printListener.onDevDataSendFinish();
            }
        });
    }

    /** Slices from l.onSendPartitiveBmp(offset), offset counting up from partition, until null. */
    public void printPartitionBitmap(Context context, int partition, int printType, OnPartitionBitmapListener l, int density) {
        List<Bitmap> slices = new ArrayList<>();
        try {
            // Every slice is collected before printing. Starting from partition 3, a supplier that
            // returns bitmaps for 3 and 4 and null for 5 prints two slices. A throw from the
            // supplier goes to onException, and nothing prints.
            for (int offset = partition; ; offset++) {
                Bitmap slice = l.onSendPartitiveBmp(offset);
                if (slice == null) {
                    break;
                }
                slices.add(slice);
            }
        } catch (Exception e) {
            l.onException(e);
            return;
        }
        // Only failures reach l, as onException; neither success nor the print finish is reported
        // to it.
        printBitmaps(slices, printType, new OnDevPrintStatusListener() {
            @Override
            public void onDevDataSendFailed(int errorCode, String errorMsg) {
                l.onException(new IllegalStateException(errorCode + ": " + errorMsg));
            }
        }, density);
    }

    public void printPartitionBitmapList(List<Bitmap> bitmaps, int printType, OnDevPrintStatusListener l, int density) {
        printBitmaps(bitmaps, printType, l, density);
    }

    public void printPartitionFileList(List<String> paths, OnDevPrintStatusListener l, int density) {
        List<Bitmap> bitmaps = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                // A file that cannot be decoded adds null, which makes printBitmaps fail the whole
                // job with -2.
                bitmaps.add(BitmapFactory.decodeFile(path));
            }
        }
        // Decoded files are printed as they are, with type NOPROCESS.
        printBitmaps(bitmaps, Constants.ImgType.NOPROCESS, l, density);
    }

    private static List<Bitmap> single(Bitmap bitmap) {
        List<Bitmap> list = new ArrayList<>();
        list.add(bitmap);
        return list;
    }

    private static void sendFailed(OnDevPrintStatusListener l, int code, String msg) {
        if (l != null) {
            l.onDevDataSendFailed(code, msg);
        }
    }

    /** Print width in dots of the current model. */
    private int printWidth() {
        // Uses the device's reported width first, then the width listed for the model, then 384
        // dots, which is 48 bytes a row.
        int width = getDeviceInfo().getDevPrintWidth();
        if (width <= 0) {
            width = PrintProtocol.getPrintWidth(PrintProtocol.getModelCode(getModelName()));
        }
        return width > 0 ? width : 384;
    }

    /** Converts every bitmap by the image type, joins the rows in order and prints them as one job. */
    private void printBitmaps(List<Bitmap> bitmaps, int imgType, OnDevPrintStatusListener l, int density) {
        // An empty list or any null bitmap fails with -2, and a missing link with -1, before any
        // conversion.
        if (bitmaps == null || bitmaps.isEmpty() || bitmaps.contains(null)) {
            sendFailed(l, -2, "Bitmap is null");
            return;
        }
        if (!isConnected()) {
            sendFailed(l, -1, "Device not connected");
            return;
        }
        final int width = printWidth();
        // Conversions may finish later and in any order. parts keeps each result at its bitmap's
        // index while pending counts down, so three results arriving for 2, 0 and 1 are joined as
        // 0, 1, 2 when the count reaches 0.
        final byte[][] parts = new byte[bitmaps.size()][];
        final int[] pending = {bitmaps.size()};
        for (int i = 0; i < bitmaps.size(); i++) {
            final int index = i;
            convert(bitmaps.get(i), imgType, width, bytes -> {
                if (pending[0] <= 0) {
                    return;
                }
                // The first failed conversion sets the count to zero, so later results are ignored
                // and the failure is reported only once.
                if (bytes == null) {
                    pending[0] = 0;
                    sendFailed(l, -3, "Image conversion failed");
                    return;
                }
                parts[index] = bytes;
                if (--pending[0] == 0) {
                    // The parts are joined in bitmap order into one buffer and printed as a single
                    // job.
                    byte[] all = new byte[0];
                    for (byte[] part : parts) {
                        all = AppUtils.concat(all, part);
                    }
                    sendPrintData(all, width, density, l);
                }
            });
        }
    }

    private interface BytesResult {
        void onBytes(byte[] bytes);
    }

    /** Image -> 1-bit rows of the print width, by Constants.ImgType. */
    private void convert(Bitmap bitmap, int imgType, int width, final BytesResult result) {
        ImageTask task;
        switch (imgType) {
            case Constants.ImgType.GRAY:
                // Each threshold is 16 times the Bayer index plus 8: index 0 gives 8, index 8
                // gives 136 and index 15 gives 248, spread evenly over 0..255.
                task = new MatrixFilterBytesTask(bitmap, DITHER_MATRIX, width);
                break;
            case Constants.ImgType.TEXT:
                task = new FilterBytesTask(bitmap, width);
                break;
            case Constants.ImgType.THRESHOLD:
                task = new ThresholdBytesTask(bitmap, width);
                break;
            default:
                // NOPROCESS and any unknown type are scaled to the print width and turned into
                // 1-bit rows at once, without a task.
                result.onBytes(BitmapBits.toMonoBytes(ImageScaler.scaleBitmap(bitmap, width)));
                return;
        }
        // A task result that is not a byte array counts as a failed conversion.
        task.setListener(r -> result.onBytes(r instanceof byte[] ? (byte[]) r : null));
        task.execute();
    }

    /** Packets by the device's packet type, preceded by the print command; 'D' ends the transfer and 'N' the print. */
    private void sendPrintData(byte[] data, int width, int density, OnDevPrintStatusListener l) {
        if (!isConnected()) {
            sendFailed(l, -1, "Device not connected");
            return;
        }
        // The density is sent first when it differs from the cached one, so its frame is queued
        // ahead of the print data.
        if (density != getDeviceInfo().getDevDensity()) {
            sendDensity(density);
        }
        List<byte[]> packets = buildPrintPackets(data, width);
        // The job's listeners are set before any frame goes out, so the first reply finds them.
        // The print command, carrying the data length, goes first, and because all frames share
        // one write queue, the packets follow in order.
        startPrintJob(l);
        send(InksiCommandProtocol.buildPrintCommand(data.length, this::onPrintFinished), null);
        for (byte[] packet : packets) {
            send(packet, null);
        }
    }

    private void startPrintJob(OnDevPrintStatusListener l) {
        // A new job replaces the listener of any job still running.
        printListener = l;
        InksiCommandProtocol.pendingCallback = null;
        // The device's transfer end becomes onDevDataSendFinish, and its finish report ends the
        // job. A received report is only logged.
        InksiCommandProtocol.pendingStatusListener = new OnSendPrintDataListener() {
            @Override
            public void onFinished() {
                onPrintFinished();
            }

            @Override
            public void onTransferEnd() {
                if (printListener != null) {
                    printListener.onDevDataSendFinish();
                }
            }

            @Override
            public void onReceived() {
                Log.d(TAG, "print data received");
            }
        };
    }

    private void onPrintFinished() {
        // Cleared before the call, so a listener that starts a new job from onDevPrintFinish does
        // not have that job's listener wiped afterwards.
        OnDevPrintStatusListener pl = printListener;
        printListener = null;
        if (pl != null) {
            pl.onDevPrintFinish();
        }
    }

    private void failPendingPrint(int code, String msg) {
        OnDevPrintStatusListener pl = printListener;
        printListener = null;
        // The static hooks are cleared too, so a late reply cannot reach the failed job.
        InksiCommandProtocol.pendingStatusListener = null;
        InksiCommandProtocol.pendingCallback = null;
        if (pl != null) {
            pl.onDevDataSendFailed(code, msg);
        }
    }

    private List<byte[]> buildPrintPackets(byte[] data, int width) {
        // Bytes per row round up, so 384 dots give 48 and 576 dots give 72.
        int rowBytes = (width + 7) / 8;
        List<byte[]> packets = new ArrayList<>();
        int packetType = ReceiveBuffer.getPacketType();
        // Packet type 2 carries blocks of whole rows, sized at max length minus 32, or 512 bytes
        // otherwise, and at least one row. At max length 244 and width 384, that is 212 bytes, so
        // 4 rows and blocks of 192 bytes.
        if (packetType == 2) {
            int maxLen = getDeviceInfo().getDevMaxLen();
            int blockBytes = maxLen > 32 ? maxLen - 32 : 512;
            int rowsPerBlock = Math.max(1, blockBytes / rowBytes);
            List<byte[]> blocks = PrintProtocol.splitIntoChunks(data, rowsPerBlock * rowBytes);
            for (int i = 0; i < blocks.size(); i++) {
                packets.add(PrintProtocol.buildWrappedPacket(blocks, width, blocks.size(), i));
            }
        } else {
            // Types 0 and 1 split at rowBytes x 8, which is 384 for width 384. Type 1 builds
            // indexed packets and the others block packets. A null split leaves the list empty, so
            // only the print command goes out.
            List<byte[]> parts = PrintProtocol.splitIntoPackets(data, (byte) 0, rowBytes * 8);
            if (parts != null) {
                for (int i = 0; i < parts.size(); i++) {
                    packets.add(packetType == 1
                            ? PrintProtocol.buildIndexedPacket(parts, (byte) 0, i)
                            : PrintProtocol.buildBlockPacket(parts, (byte) 0, i));
                }
            }
        }
        return packets;
    }

    // ================= timer printer (P2S) =================

    /** The cached clock settings; never null. */
    public ClockInfo getClockInfo() {
        return clockInfo;
    }

    public void setClockInfo(ClockInfo info) {
        // null becomes a fresh ClockInfo, which keeps getClockInfo non-null.
        clockInfo = info != null ? info : new ClockInfo();
    }

    /** Asks the device clock (6/2); the answer comes back through onClockData. */
    public void getClock(ClockTimeCallback callback) {
        // A second call before the answer replaces the first callback, which then never hears
        // back.
        clockTimeCallback = callback;
        sendCommand(PrinterProtocol.buildFrame(new byte[]{6, 2, 1, 0, 0}));
    }

    /** Sets the clock directly ("yyyy_MM_dd_HH_mm_ss"). */
    public void setClock(String time) {
        // Sent without a reply listener.
        sendCommand(PrinterProtocol.buildClockCommand(time));
    }

    public void setTimeSystem(boolean is24h, OnClockTimeSystemSentListener l) {
        // 1 asks for 24-hour time and 0 for 12-hour time.
        sendCommand(PrinterProtocol.buildTimeSystemCommand(is24h ? 1 : 0, format -> {
            if (l != null) {
                l.onTimeSystemSent(format);
            }
        }));
    }

    public void setScreenOffTime(int seconds, OnScreenOffTimeSentListener l) {
        // The cache changes before sending, whatever the device answers.
        clockInfo.setSuspendSecond(seconds);
        sendCommand(PrinterProtocol.buildScreenOffTimeCommand(seconds, result -> {
            if (l != null) {
                l.onScreenOffTimeSent(result);
            }
        }));
    }

    /**
     * Adding and setting send the same frame built from the alarm.
     */
    public void addAlarm(Alarm alarm, OnAlarmSentListener l) {
        sendAlarm(alarm, l);
    }

    public void setAlarm(Alarm alarm, OnAlarmSentListener l) {
        sendAlarm(alarm, l);
    }

    /**
     * The alarm goes out TLV-encoded, and l receives the device's result.
     */
    private void sendAlarm(Alarm alarm, OnAlarmSentListener l) {
        sendCommand(PrinterProtocol.buildAlarmDataCommand(encodeAlarm(alarm), result -> {
            if (l != null) {
                l.onAlarmSent(result);
            }
        }));
    }

    public void deleteAlarm(int alarmId, OnAlarmDeleteListener l) {
        // Deletes by id alone; the Alarm overload below only supplies its id.
        sendCommand(PrinterProtocol.buildAlarmCommand(alarmId, result -> {
            if (l != null) {
                l.onAlarmDelete(result);
            }
        }));
    }

    public void deleteAlarm(Alarm alarm, OnAlarmDeleteListener l) {
        deleteAlarm(alarm.getAlarmId(), l);
    }

    public void queryAlarm(OnAlarmRecvListener l) {
        // Records missing id, hour or minute are skipped rather than failing the whole list.
        sendCommand(PrinterProtocol.buildAlarmQueryCommand(records -> {
            List<Alarm> alarms = new ArrayList<>();
            for (Map<Integer, byte[]> record : records) {
                Alarm alarm = decodeAlarm(record);
                if (alarm != null) {
                    alarms.add(alarm);
                }
            }
            if (l != null) {
                l.onAlarmReceived(alarms);
            }
        }));
    }

    // Alarm record, TLV tags: 1 id, 2 enable, 3 hour, 4 minute, 5 seven day flags, 6 tone, 7 ring, 8 delay, 9 name (UTF-8)
    private static byte[] encodeAlarm(Alarm alarm) {
        List<Integer> time = alarm.getAlarmTime() != null ? alarm.getAlarmTime_intList() : new ArrayList<>();
        // A missing days array means Alarm.INTERVAL_ONCE. Days beyond 7 are cut off, and missing
        // ones stay 0.
        int[] days = alarm.getDaysInterval() != null ? alarm.getDaysInterval() : Alarm.INTERVAL_ONCE;
        byte[] dayBytes = new byte[7];
        for (int i = 0; i < 7 && i < days.length; i++) {
            dayBytes[i] = (byte) days[i];
        }
        byte[] name = alarm.getAlarmName() != null ? alarm.getAlarmName().getBytes(StandardCharsets.UTF_8) : new byte[0];
        byte[] out = new byte[0];
        out = tlv(out, 1, new byte[]{(byte) alarm.getAlarmId()});
        out = tlv(out, 2, new byte[]{(byte) (alarm.isEnable() ? Alarm.ALARM_ON : Alarm.ALARM_OFF)});
        // Hour and minute come from the alarm's time list and are 0 when missing. Every field
        // except days and name is a single byte, so values above 255 wrap.
        out = tlv(out, 3, new byte[]{(byte) (time.size() > 0 ? time.get(0) : 0)});
        out = tlv(out, 4, new byte[]{(byte) (time.size() > 1 ? time.get(1) : 0)});
        out = tlv(out, 5, dayBytes);
        out = tlv(out, 6, new byte[]{(byte) alarm.getAlarmTone()});
        out = tlv(out, 7, new byte[]{(byte) (alarm.isRingON() ? Alarm.RING_ON : Alarm.RING_OFF)});
        out = tlv(out, 8, new byte[]{(byte) (alarm.isDelayAlarm() ? Alarm.DELAY_ALARM_ON : Alarm.DELAY_ALARM_OFF)});
        out = tlv(out, 9, name);
        return out;
    }

    private static byte[] tlv(byte[] out, int tag, byte[] value) {
        // Writes the tag byte, then the two-byte little-endian length, then the value, so id 5 is
        // tag 1, length 1, value 5.
        out = AppUtils.concat(out, new byte[]{(byte) tag});
        out = AppUtils.concat(out, AppUtils.shortToBytesLittleEndian(value.length));
        return AppUtils.concat(out, value);
    }

    // parseTlv keys are tag - 1
    private static Alarm decodeAlarm(Map<Integer, byte[]> record) {
        // Id, hour and minute are required, or the result is null. & 0xff reads each byte as
        // 0..255, so hour 7 and minute 5 give 07:05.
        byte[] id = record.get(0);
        byte[] hour = record.get(2);
        byte[] minute = record.get(3);
        if (id == null || hour == null || minute == null || id.length == 0 || hour.length == 0 || minute.length == 0) {
            return null;
        }
        Alarm alarm = new Alarm();
        alarm.setAlarmId(id[0] & 0xff);
        byte[] enable = record.get(1);
        alarm.setEnable(enable != null && enable.length > 0 && enable[0] == Alarm.ALARM_ON);
        alarm.setAlarmTime(String.format(Locale.US, "%02d:%02d", hour[0] & 0xff, minute[0] & 0xff));
        byte[] days = record.get(4);
        // Days are taken only when exactly seven bytes arrived.
        if (days != null && days.length == 7) {
            int[] flags = new int[7];
            for (int i = 0; i < 7; i++) {
                flags[i] = days[i];
            }
            alarm.setDaysInterval(flags);
        }
        byte[] ring = record.get(6);
        // A missing ring byte counts as on, and a missing delay byte as off.
        alarm.setIsRingON(ring == null || ring.length == 0 || ring[0] == Alarm.RING_ON);
        byte[] delay = record.get(7);
        alarm.setDelayAlarm(delay != null && delay.length > 0 && delay[0] == Alarm.DELAY_ALARM_ON);
        byte[] name = record.get(8);
        if (name != null) {
            // The name is decoded as UTF-8, the same way encodeAlarm writes it.
            alarm.setAlarmName(new String(name, StandardCharsets.UTF_8));
        }
        return alarm;
    }

    // note ids: 1 alarm note, 2 tomato note
    public void setAlarmNoteON(boolean on, OnAlarmNoteSentListener l) {
        // The cache is updated even when the frame is dropped.
        clockInfo.setAlarmNoteON(on);
        sendNote(1, on, l);
    }

    public void setTomatoNoteON(boolean on, OnAlarmNoteSentListener l) {
        // Note id 2, with the cache set first, as for the alarm note.
        clockInfo.setTomatoNoteON(on);
        sendNote(2, on, l);
    }

    private void sendNote(int noteId, boolean on, OnAlarmNoteSentListener l) {
        // Reports 1 once the frame is written, not when the device answers, and 0 when the frame
        // was dropped. The row sent is {id, on, 0}.
        boolean sent = send(PrinterProtocol.buildAlarmNotesCommand(new int[][]{{noteId, on ? 1 : 0, 0}}, null),
                () -> notifyNoteSent(l, 1));
        if (!sent) {
            notifyNoteSent(l, 0);
        }
    }

    /**
     * Skips a null listener; shared by the note and note-paper paths.
     */
    private static void notifyNoteSent(OnAlarmNoteSentListener l, int result) {
        if (l != null) {
            l.onAlarmNoteSent(result);
        }
    }

    // tone ids: 1 key, 2 countdown, 3 alarm, 4 tomato
    public void setKeySoundON(boolean on, OnAlarmToneSentListener l) {
        clockInfo.setKeySoundON(on);
        sendTone(1, on, l);
    }

    public void setCountdownSoundON(boolean on, OnAlarmToneSentListener l) {
        clockInfo.setCountdownSoundON(on);
        sendTone(2, on, l);
    }

    public void setAlarmSoundON(boolean on, OnAlarmToneSentListener l) {
        clockInfo.setAlarmSoundON(on);
        sendTone(3, on, l);
    }

    public void setTomatoSoundON(boolean on, OnAlarmToneSentListener l) {
        clockInfo.setTomatoSoundON(on);
        sendTone(4, on, l);
    }

    private void sendTone(int toneId, boolean on, OnAlarmToneSentListener l) {
        // Works like sendNote, but for tones: 1 when written, 0 when dropped.
        boolean sent = send(PrinterProtocol.buildAlarmTonesCommand(new int[][]{{toneId, on ? 1 : 0, 0}}, null), () -> {
            if (l != null) {
                l.onAlarmToneSent(1);
            }
        });
        if (!sent && l != null) {
            l.onAlarmToneSent(0);
        }
    }

    // file-transfer task types of the note papers (0 and 1 are the firmware files)
    private static final int TASK_ALARM_NOTE_PAPER = 2;
    private static final int TASK_TOMATO_NOTE_PAPER = 3;

    public void setAlarmNotePaper(Bitmap bitmap, OnAlarmNoteSentListener l) {
        sendNotePaper(bitmap, TASK_ALARM_NOTE_PAPER, l);
    }

    public void setTomatoNotePaper(Bitmap bitmap, OnAlarmNoteSentListener l) {
        sendNotePaper(bitmap, TASK_TOMATO_NOTE_PAPER, l);
    }

    private void sendNotePaper(Bitmap bitmap, int type, OnAlarmNoteSentListener l) {
        // The bitmap is scaled to the print width, turned into 1-bit rows and uploaded as a file
        // of the given task type. No bitmap or no link reports 0 at once.
        byte[] data = bitmap != null ? BitmapBits.toMonoBytes(ImageScaler.scaleBitmap(bitmap, printWidth())) : null;
        if (data == null || !isConnected()) {
            notifyNoteSent(l, 0);
            return;
        }
        upload(data, type, new UploadProgress() {
            @Override
            public void started(long size) {
            }

            @Override
            public void progressing(long sent, long total) {
            }

            @Override
            public void finished(boolean ok) {
                // Progress is ignored, and only the end is reported, as 1 or 0.
                notifyNoteSent(l, ok ? 1 : 0);
            }
        });
    }

    public void setTomatoWorkMinute(int minute, OnTomatoClockSentListener l) {
        clockInfo.setTomatoWorkMinute(minute);
        // Index 0 holds the work minutes and index 1 the break minutes.
        sendTomato(0, minute, l);
    }

    public void setTomatoBreakMinute(int minute, OnTomatoClockSentListener l) {
        clockInfo.setTomatoBreakMinute(minute);
        sendTomato(1, minute, l);
    }

    /** Reads the device's {work, break} minutes (6/13), then sets them (6/14) with only the given one changed. */
    private void sendTomato(int index, int minute, OnTomatoClockSentListener l) {
        boolean asked = send(PrinterProtocol.buildTomatoTimeCommand(times -> {
            // With {25, 5} on the device, setting the break to 10 sends {25, 10}, so the reply
            // needs at least two entries. The listener gets 1 once the second frame is written, or
            // 0 if that frame is dropped.
            int[] pair = {times[0], times[1]};
            pair[index] = minute;
            boolean sent = send(PrinterProtocol.buildToneCommand(pair, null), () -> {
                if (l != null) {
                    l.onTomatoClockListSent(1);
                }
            });
            if (!sent && l != null) {
                l.onTomatoClockListSent(0);
            }
        }), null);
        // asked is false when the query itself was dropped, and then the listener hears 0 at once.
        if (!asked && l != null) {
            l.onTomatoClockListSent(0);
        }
    }

    public void setPowerOffAlarmStatus(int status, PowerOffAlarmListener l) {
        // l is called in every case, so it must not be null.
        boolean sent = send(PrinterProtocol.setPowerOffAlarmStatus(status), () -> l.onPowerOffAlarmStatusSent(1));
        if (!sent) {
            l.onPowerOffAlarmStatusSent(0);
        }
    }

    public void queryTomatoCount(OnTomatoCountRecvListener l) {
        sendCommand(PrinterProtocol.buildTomatoRecentCommand(counts -> {
            List<Tomatoes> list = new ArrayList<>();
            // Index i becomes Tomatoes(i, counts[i]), keeping the device's order.
            for (int i = 0; i < counts.length; i++) {
                list.add(new Tomatoes(i, counts[i]));
            }
            if (l != null) {
                l.onTomatoCountListReceived(list);
            }
        }));
    }

    // ================= inbound hooks =================

    /** Legacy 0x02 packet: 02 check idx len(2) data chk(4) 03; a one-byte status goes to the print flow. */
    public void handleResponse(byte[] data) {
        if (data == null || data.length < 5) {
            return;
        }
        // Bytes 3 and 4 give the payload length. A frame shorter than 5 bytes, or shorter than 5
        // plus that length, is ignored. With length 1 the frame needs 6 bytes, and the payload is
        // byte 5.
        int len = AppUtils.bytesToInt(new byte[]{data[3], data[4]});
        if (len < 0 || data.length < 5 + len) {
            return;
        }
        byte[] payload = AppUtils.copyBytes(data, 5, len);
        Log.i(TAG, "legacy response " + AppUtils.bytesToHex(payload));
        // Only a one-byte payload goes to the print flow; longer payloads are just logged.
        if (payload.length == 1) {
            InksiCommandProtocol.dispatch(payload);
        }
    }

    public void onKeyPressed() {
        // Key events only pass through to the callback.
        callback.onKeyPressed();
    }

    public void onKeyReleased() {
        callback.onKeyReleased();
    }

    public void onKeyLongPressed() {
        callback.onKeyLongPressed();
    }

    /** states: [0] out of paper, [1] cover open, [2] overheated. */
    public void onDeviceStatus(boolean[] states) {
        callback.onDeviceStatus(states);
        // The callback hears the raw states first, and the listener step needs both a listener and
        // the states.
        if (devStatusListener == null || states == null) {
            return;
        }
        int[] codes = {DevWorkStatus.Device_Lack_Of_Paper, DevWorkStatus.Device_Cap_Open, DevWorkStatus.Device_Over_Heat};
        String[] names = {"Lack of paper", "Cap open", "Over heat"};
        boolean fault = false;
        // Each true state is reported on its own, and only when none is set do Work normally and
        // onDevIdle follow. For example, {false, true, false} reports Cap open alone. A shorter
        // array checks only the indexes it has.
        for (int i = 0; i < codes.length && i < states.length; i++) {
            if (states[i]) {
                fault = true;
                devStatusListener.onDevStatusChanged(codes[i], names[i]);
            }
        }
        if (!fault) {
            devStatusListener.onDevStatusChanged(DevWorkStatus.Device_Work_Normally, "Work normally");
            devStatusListener.onDevIdle();
        }
    }

    /** Mileage report (1/1000 units): remaining and printed. */
    public void onPowerValues(int value1, int value2) {
        callback.onPowerValues(value1, value2);
        // A value1 of 1500 becomes 1.5 remaining, and value2 goes only to the callback.
        float remaining = value1 / 1000f;
        getDeviceInfo().setRemainingMileage(remaining);
        if (devStatusListener != null) {
            devStatusListener.onDevRemainingMileage(remaining);
        }
    }

    public void onPowerValue(int value) {
        // Passed on raw, without the 1/1000 scaling.
        if (devStatusListener != null) {
            devStatusListener.onDevPrintedMileage(value);
        }
    }

    /** Clock bytes: year as two bytes (20, 24), then MM dd HH mm ss -> "yyyy_MM_dd_HH_mm_ss". */
    public void onClockData(byte[] data) {
        if (data == null || data.length < 7) {
            return;
        }
        // Each byte prints as at least two decimal digits, and the first two are joined without a
        // separator to form the year. Bytes past the seventh are ignored.
        String time = String.format(Locale.US, "%02d%02d_%02d_%02d_%02d_%02d_%02d",
                data[0], data[1], data[2], data[3], data[4], data[5], data[6]);
        callback.onClockData(time);
        ClockTimeCallback cb = clockTimeCallback;
        // One-shot: cleared before the call, so the next getClock starts fresh.
        clockTimeCallback = null;
        if (cb != null) {
            cb.onTimeReceived(time);
        }
    }

    public void onFactoryReset() {
        // The callback hears about the reset first.
        callback.onFactoryReset();
        if (devStatusListener != null) {
            // the device info of the link the report came on (DeviceSearcher's channel 2: classic)
            UsingDevice link = DeviceSearcher.getInstance().getConnection();
            devStatusListener.onDevReportRecoverySystem(link != null && link.getChannel() == 2
                    ? ClassicPrinter.getInstance().getDeviceInfo() : getDeviceInfo());
        }
    }
}
