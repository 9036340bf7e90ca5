/*
 * Turns requests for a printer device into framed byte arrays and decodes the frames the device
 * sends back. Most builders write a payload of command type, sub-command, direction byte 0x01, a
 * two-byte content length and the content, and often build that content as tag-length-value
 * entries with encodeTlv, then wrap it with buildFrame. Builders that take a listener mostly keep
 * it in a static field. When a frame arrives, parseBuffer picks a branch by its command type,
 * sub-command and direction, then calls the stored listener or a BlePrinter or ClassicPrinter
 * singleton. File transfer keeps a packet counter and a chunk buffer in static state across calls.
 */
package app.printer.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.lanlavo.sdk.client.testtool.model.TestParams;
import com.lanlavo.sdk.client.testtool.model.TestResult;
import com.lanlavo.sdk.printer.entity.wordcard.WordbookNeedSync;
import com.lanlavo.sdk.printer.entity.wordcard.WordbookStatus;

import app.bluetooth.search.DeviceSearcher;
import app.printer.bluetooth.BlePrinter;
import app.printer.bluetooth.BlePrinter.AlarmListener;
import app.printer.bluetooth.BlePrinter.AlarmNotesListener;
import app.printer.bluetooth.BlePrinter.AlarmNotesQueryListener;
import app.printer.bluetooth.BlePrinter.AlarmReceivedListener;
import app.printer.bluetooth.BlePrinter.AlarmSetListener;
import app.printer.bluetooth.BlePrinter.AlarmTonesListener;
import app.printer.bluetooth.BlePrinter.AlarmTonesSetListener;
import app.printer.bluetooth.BlePrinter.BatteryListener;
import app.printer.bluetooth.BlePrinter.BrightnessListener;
import app.printer.bluetooth.BlePrinter.DeviceInfoListener;
import app.printer.bluetooth.BlePrinter.DeviceNameListener;
import app.printer.bluetooth.BlePrinter.EmptyIntListener;
import app.printer.bluetooth.BlePrinter.SnSetListener;
import app.printer.bluetooth.BlePrinter.PaperWidthsListener;
import app.printer.bluetooth.BlePrinter.IntValueListener;
import app.printer.bluetooth.BlePrinter.LowPowerListener;
import app.printer.bluetooth.BlePrinter.MaxPacketLengthListener;
import app.printer.bluetooth.BlePrinter.PowerOffListener;
import app.printer.bluetooth.BlePrinter.PrintInfoListener;
import app.printer.bluetooth.BlePrinter.PrintLevelListener;
import app.printer.bluetooth.BlePrinter.PrintParamListener;
import app.printer.bluetooth.BlePrinter.PrintSwitchListener;
import app.printer.bluetooth.BlePrinter.PrintValueListener;
import app.printer.bluetooth.BlePrinter.ProtocolVersionListener;
import app.printer.bluetooth.BlePrinter.ScheduledPowerListener;
import app.printer.bluetooth.BlePrinter.ScreenOffReceivedListener;
import app.printer.bluetooth.BlePrinter.ScreenOffTimeListener;
import app.printer.bluetooth.BlePrinter.ShutdownAlarmListener;
import app.printer.bluetooth.BlePrinter.SimpleIntListener;
import app.printer.bluetooth.BlePrinter.SoftwareVersionListener;
import app.printer.bluetooth.BlePrinter.TimeFormatListener;
import app.printer.bluetooth.BlePrinter.TimeSetListener;
import app.printer.bluetooth.BlePrinter.TomatoRecentListener;
import app.printer.bluetooth.BlePrinter.TomatoTimeListener;
import app.printer.bluetooth.BlePrinter.ToneListener;
import app.printer.bluetooth.BlePrinter.UploadListener;
import app.printer.bluetooth.BlePrinter.WordbookStudyListener;
import app.printer.classic.ClassicPrinter;
import app.printer.classic.ClassicPrinter.DeepSleepListener;
import app.printer.classic.ClassicPrinter.DeleteStatusListener;
import app.printer.classic.ClassicPrinter.DeviceStatusListener;
import app.printer.classic.ClassicPrinter.CalendarRecordListener;
import app.printer.classic.ClassicPrinter.BindListener;
import app.printer.classic.ClassicPrinter.NoticeDeleteListener;
import app.printer.classic.ClassicPrinter.ResetStatusListener;
import app.printer.classic.ClassicPrinter.ProgressRecordListener;
import app.printer.classic.ClassicPrinter.StudyModeListener;
import app.printer.classic.ClassicPrinter.TestItemListener;
import app.printer.classic.ClassicPrinter.TestResultListener;
import app.printer.classic.ClassicPrinter.BindingStatusListener;
import app.printer.classic.ClassicPrinter.WordbookInfoListener;
import app.printer.classic.ClassicPrinter.WordbookModeListener;
import app.printer.classic.ClassicPrinter.WordbookRecordListener;
import app.printer.classic.ClassicPrinter.WordbookSyncListener;
import app.util.AppUtils;
import app.util.DebugLog;
import checksum.ChecksumCalculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PrinterProtocol extends PacketProtocol{

    /**
     * These static listener fields give one slot per reply type, shared by every caller and
     * thread. A build method that stores a listener replaces whatever the slot held, so if two
     * requests of the same kind are outstanding, only the later listener hears the reply.
     * parseBuffer reads the slot and skips the callback when it is null. Nothing here resets a
     * slot, so a listener stays registered for later frames of the same type.
     */
    private static ScreenOffTimeListener screenOffTimeListener;
    private static AlarmListener alarmListener;
    private static AlarmSetListener alarmSetListener;
    private static AlarmReceivedListener alarmReceivedListener;
    private static ShutdownAlarmListener shutdownAlarmListener;
    private static TomatoTimeListener tomatoTimeListener;
    private static TomatoRecentListener tomatoRecentListener;
    private static AlarmTonesListener alarmTonesListener;
    private static AlarmNotesQueryListener alarmNotesQueryListener;
    private static WordbookSyncListener wordbookSyncListener;
    private static ResetStatusListener resetStatusListener;
    private static StudyModeListener studyModeListener;
    private static DeleteStatusListener deleteStatusListener;
    private static NoticeDeleteListener noticeDeleteListener;
    private static TestItemListener testItemListener;
    private static TestResultListener testResultListener;
    private static DeepSleepListener deepSleepListener;
    /**
     * Collects the file chunks the device pushes. The 2/4 branch of parseBuffer clears it when a
     * new transfer starts, and each 2/6 chunk is appended in arrival order, not placed by the
     * index it carries. The 2/5 branch then hands the whole buffer to ClassicPrinter.saveFile and
     * clears it again.
     */
    private static byte[] downloadedFileBytes;
    /**
     * Only buildTestCommand sets this, for test item 0x80, from the first parameter byte. Every
     * later buildTestCommand call reads it to put the test payload under tag 2 (value 1) or tag 3
     * (value 2). It starts at 0, so until an 0x80 command sets it to 1 or 2, test payloads are
     * dropped.
     */
    private static int productMode;
    private static DeviceNameListener deviceNameListener;
    private static SnSetListener snSetListener;
    private static BatteryListener batteryListener;
    private static SoftwareVersionListener softwareVersionListener;
    private static WordbookStudyListener wordbookStudyListener;
    private static PowerOffListener powerOffListener;
    private static ScheduledPowerListener scheduledPowerListener;
    private static MaxPacketLengthListener maxPacketLengthListener;
    private static ProtocolVersionListener protocolVersionListener;
    /**
     * Shared by buildDeviceInfoCommand and buildDeviceInfoQueryCommand; whichever of the two ran
     * last receives the 1/23 reply.
     */
    private static DeviceInfoListener deviceInfoListener;
    /**
     * Stored by buildWifiConfigCommand and answered from the 1/31 reply, where a first TLV value
     * equal to 1 becomes true.
     */
    private static PrintSwitchListener printSwitchListener;
    private static DeviceStatusListener deviceStatusListener;
    private static BindingStatusListener bindingStatusListener;
    private static PaperWidthsListener paperWidthsListener;
    private static PrintParamListener printParamListener;
    private static PrintValueListener printValueListener;
    /**
     * Stored by buildBrightnessCommand, which createSetSensitivityCommand also reaches. The 5/17
     * reply reports 1 on success and nothing otherwise.
     */
    private static BrightnessListener brightnessListener;
    private static PrintLevelListener printLevelListener;
    private static PrintInfoListener printInfoListener;
    /**
     * Receives the start, progress, finish and failure events that the 2/1, 2/2 and 2/3 replies
     * produce during an outgoing transfer begun by buildUploadCommand.
     */
    private static UploadListener uploadListener;
    /**
     * Stored by buildTimeFormatCommand; queryTimeSystem fills it with a method reference to its
     * callback, and the 6/4 reply delivers the format value.
     */
    private static TimeFormatListener timeFormatListener;
    /**
     * Stored by buildTimeSystemCommand and called from the 6/5 reply with the value the device
     * returns.
     */
    private static TimeSetListener timeSetListener;
    private static ScreenOffReceivedListener screenOffReceivedListener;

    // 数据包序号
    private static int uploadProgress;

    static {
        String tag = "Lanlavo " + PrinterProtocol.class.getSimpleName();
        // uploadProgress is the sequence number of the last data packet built. buildDataPacket
        // increments it before use, so the first packet after a reset carries 1. It returns to 0
        // in buildResetCommand and in the upload start, end and failure replies.
        uploadProgress = 0;
    }

    /**
     * Splits a run of tag-length-value entries into dataMap recursively. Each entry is one tag
     * byte, a two-byte length and that many data bytes, stored under tag minus one, so tags 1, 2,
     * 3 land at keys 0, 1, 2 and callers walk the map with get(0) to get(size - 1). For example,
     * tag 1, length 2, data AA BB followed by tag 2, length 1, data CC gives key 0 → AA BB and key
     * 1 → CC.
     */
    private static void parseTlv(byte[] bytes, int size, Map<Integer, byte[]> dataMap, int count) {
        if (bytes.length < 3) return;
        Log.i("Lanlavo", "" + AppUtils.bytesToHex(bytes));
        // The tag is a signed Java byte, so tags 0x80 and above become negative keys, and tag 0
        // becomes key -1. A repeated tag replaces the earlier value but keeps its first position
        // in the LinkedHashMap.
        byte tag = bytes[0];
        int tagLength = AppUtils.bytesToInt(new byte[]{bytes[1], bytes[2]});
        // Rejects a declared length that does not fit in the bytes after the three-byte head. This
        // also ends the recursion without storing that entry or anything after it.
        if (tagLength < 0 || tagLength > bytes.length - 3) return;
        byte[] tagData = AppUtils.copyBytes(bytes, 3, tagLength);
        int nextTagStartPos = 3 + tagLength;

        // 添加当前条目到dataMap中
        dataMap.put(tag - 1, tagData);

        // The remainder is measured against the smaller of size and the array length, so a caller
        // can pass a size shorter than the array to ignore trailing bytes. A remainder of zero or
        // less means this was the last entry.
        int remainingBytesLength = Math.min(size, bytes.length) - nextTagStartPos;
        if (remainingBytesLength > 0) {
            // Each further entry copies the rest of the array and recurses one level deeper, so
            // the recursion depth equals the number of entries.
            byte[] remainingBytes = AppUtils.copyBytes(bytes, nextTagStartPos, remainingBytesLength);
            // 递归处理后续TLV结构
            parseTlv(remainingBytes, remainingBytesLength, dataMap, count + 1);
        }
    }

    // 重置数据包序号
    public static byte[] buildResetCommand() {
        // Clearing the counter makes the next buildDataPacket call number its packet 1. The frame
        // itself has an empty payload and is the nine bytes buildFrame adds around nothing.
        uploadProgress = 0;
        byte[] receivedData = {};
        return buildFrame(receivedData);
    }

    /**
     * Writes command 5, sub-command 0x16, direction 1 and a content length of 2, then the device
     * id. offset0 stands at 5 after the five header bytes, so the id's two bytes fill indexes 5
     * and 6 of the seven-byte array. A helper result longer than two bytes would make
     * System.arraycopy throw IndexOutOfBoundsException.
     */
    public static byte[] buildDeviceIdCommand(int deviceId) {
        int length1 = 7;
        byte[] bytes3 = new byte[length1];
        int offset0 = 0;
        bytes3[offset0++] = 0x05;
        bytes3[offset0++] = 0x16;
        bytes3[offset0++] = 0x01;
        bytes3[offset0++] = 0x02;
        bytes3[offset0++] = 0x00;

        // 5-6 设备id
        byte[] bytes2 = AppUtils.shortToBytesLittleEndian(deviceId);
        System.arraycopy(bytes2, 0, bytes3, offset0, bytes2.length);

        return buildFrame(bytes3);
    }

    /**
     * Encodes i as a two-byte tag 1 and i2 as a four-byte tag 2. With an empty header the payload
     * starts directly with the TLV body length, 3 + 2 + 3 + 4 = 12. That gives a 14-byte payload
     * with no command-type, sub-command or direction bytes.
     */
    public static byte[] buildTwoFieldCommand(int i, int i2) {
        byte[] bytes = {};
        Map<Integer, byte[]> data = new LinkedHashMap<>();
        byte[] bytes2 = AppUtils.shortToBytesLittleEndian(i);
        byte[] bytes3 = AppUtils.intToBytesLittleEndian(i2);
        data.put(0x01, bytes2);
        data.put(0x02, bytes3);
        byte[] TLV0 = encodeTlv(bytes, data);
        return buildFrame(TLV0);
    }

    /**
     * Stores the listener for the 7/4 reply, then sends header 07 04 01 with three entries. Tag 1
     * is bookType in two bytes, tag 2 is bookId in four bytes, and tag 3 is empty, encoded as just
     * its tag and a zero length. The TLV body is 5 + 7 + 3 = 15 bytes.
     */
    public static byte[] buildResetStatusCommand(int bookType, long bookId, int resetType, ResetStatusListener resetStatusListener) {
        PrinterProtocol.resetStatusListener = resetStatusListener;
        byte[] bytes = {0x07, 0x04, 0x01};
        Map<Integer, byte[]> data = new LinkedHashMap<>();
        byte[] bytes3 = AppUtils.shortToBytesLittleEndian(bookType);
        // The (int) cast keeps only the low 32 bits of bookId, so an id above 0xFFFFFFFF loses its
        // high part. Ids from 0x80000000 upward still fill the four bytes unchanged. The same
        // narrowing happens in every builder here that sends a book or task id.
        byte[] bytes2 = AppUtils.intToBytesLittleEndian((int) bookId);
        byte[] bytes4 = {};
        data.put(0x01, bytes3);
        data.put(0x02, bytes2);
        data.put(0x03, bytes4);
        byte[] TLV0 = encodeTlv(bytes, data);
        return buildFrame(TLV0);

    }

    /**
     * Builds the same two-entry body as buildDeleteCommand, book type then the low 32 bits of the
     * id, but with an empty header. The payload is only the body length followed by 12 bytes of
     * entries.
     */
    public static byte[] buildCalendarRecordCommand(int bookType, long bookId, CalendarRecordListener calendarRecordListener) {
        byte[] bytes = {};
        Map<Integer, byte[]> data = new LinkedHashMap<>();
        byte[] bytes3 = AppUtils.shortToBytesLittleEndian(bookType);
        byte[] bytes2 = AppUtils.intToBytesLittleEndian((int) bookId);
        data.put(0x01, bytes3);
        data.put(0x02, bytes2);
        byte[] TLV0 = encodeTlv(bytes, data);
        return buildFrame(TLV0);

    }

    /**
     * Stores the listener for the 7/8 reply, which reports true when its status byte is 1. Sends
     * header 07 08 01 with the book type and id as TLV tags 1 and 2.
     */
    public static byte[] buildDeleteCommand(int bookType, long bookId, DeleteStatusListener deleteStatusListener){
        PrinterProtocol.deleteStatusListener = deleteStatusListener;
        byte[] bytes = {0x07, 0x08, 0x01};
        Map<Integer, byte[]> data = new LinkedHashMap<>();
        byte[] bytes3 = AppUtils.shortToBytesLittleEndian(bookType);
        byte[] bytes2 = AppUtils.intToBytesLittleEndian((int) bookId);
        data.put(0x01, bytes3);
        data.put(0x02, bytes2);
        byte[] TLV0 = encodeTlv(bytes, data);
        return buildFrame(TLV0);
    }

    /**
     * Same body as buildDeleteCommand under header 07 0B 01; the 7/11 reply reports status 1 as
     * true to the stored listener.
     */
    public static byte[] buildNoticeCommand(int bookType, long bookId, NoticeDeleteListener noticeDeleteListener){
        PrinterProtocol.noticeDeleteListener = noticeDeleteListener;
        byte[] bytes = {0x07, 0x0B, 0x01};
        Map<Integer, byte[]> data = new LinkedHashMap<>();
        byte[] bytes3 = AppUtils.shortToBytesLittleEndian(bookType);
        byte[] bytes2 = AppUtils.intToBytesLittleEndian((int) bookId);
        data.put(0x01, bytes3);
        data.put(0x02, bytes2);
        byte[] TLV0 = encodeTlv(bytes, data);
        return buildFrame(TLV0);
    }

    /**
     * Same empty-header body as buildCalendarRecordCommand: book type as tag 1, low 32 bits of the
     * id as tag 2.
     */
    public static byte[] buildProgressRecordCommand(int bookType, long bookId, ProgressRecordListener progressRecordListener){
        byte[] bytes = {};
        Map<Integer, byte[]> data = new LinkedHashMap<>();
        byte[] bytes3 = AppUtils.shortToBytesLittleEndian(bookType);
        byte[] bytes2 = AppUtils.intToBytesLittleEndian((int) bookId);
        data.put(0x01, bytes3);
        data.put(0x02, bytes2);
        byte[] TLV0 = encodeTlv(bytes, data);
        return buildFrame(TLV0);
    }

    /**
     * Sends command 6, sub-command 5 with a content length of 1 and timeSystem cast to one byte,
     * so only its low eight bits travel. A 6/5 reply with status 1 passes the value it carries to
     * the stored listener.
     */
    public static byte[] buildTimeSystemCommand(int timeSystem, TimeSetListener timeSetListener) {
        PrinterProtocol.timeSetListener = timeSetListener;
        byte[] bytes = {0x06, 0x05, 0x01, 0x01, 0x00, (byte) timeSystem};
        return buildFrame(bytes);
    }

    /**
     * Sends header 06 09 01, the content length and the four-byte alarm id, nine payload bytes in
     * all. The 6/9 reply calls the stored listener with its value on status 1 and with -1 on
     * status 2.
     */
    public static byte[] buildAlarmCommand(int alarmId, AlarmSetListener alarmSetListener) {
        PrinterProtocol.alarmSetListener = alarmSetListener;
        byte[] bytes = {0x06, 0x09, 0x01};
        byte[] bytes2 = AppUtils.intToBytesLittleEndian(alarmId);          // 得到4个字节
        bytes = AppUtils.concat(bytes, AppUtils.shortToBytesLittleEndian(bytes2.length));     // 2 byte 数据字节
        bytes = AppUtils.concat(bytes, bytes2);
        return buildFrame(bytes);
    }

    /**
     * The payload is only a two-byte length field holding 2, followed by the two bytes of i. No
     * command-type, sub-command or direction bytes come before it.
     */
    public static byte[] buildSimpleIntCommand(int i, SimpleIntListener simpleIntListener) {
        byte[] bytes2 = {};
        byte[] bytes3 = AppUtils.shortToBytesLittleEndian(i);           // 2字节
        bytes2 = AppUtils.concat(bytes2, AppUtils.shortToBytesLittleEndian(bytes3.length));
        bytes2 = AppUtils.concat(bytes2, bytes3);
        return buildFrame(bytes2);
    }

    /**
     * Builds the nine-byte frame of an empty payload.
     */
    public static byte[] buildEmptyIntCommand(int i, EmptyIntListener emptyIntListener) {
        byte[] bytes = {};
        return buildFrame(bytes);
    }

    /**
     * Sends command 5, sub-command 0x11 with one content byte holding density's low eight bits. A
     * 5/17 reply with status 1 calls the stored listener with 1; any other status leaves it
     * uncalled.
     */
    public static byte[] buildBrightnessCommand(int density, BrightnessListener brightnessListener) {
        PrinterProtocol.brightnessListener = brightnessListener;
        byte[] bytes = {0x05, 0x11, 0x01, 0x01, 0x00, (byte) density};
        return buildFrame(bytes);
    }

    /**
     * A length field holding 4 followed by the four bytes of index, six payload bytes with no
     * command header.
     */
    public static byte[] buildIntValueCommand(int index, IntValueListener intValueListener) {
        byte[] bytes2 = {};
        byte[] bytes = AppUtils.intToBytesLittleEndian(index);           // 得到4个字节
        bytes2 = AppUtils.concat(bytes2, AppUtils.shortToBytesLittleEndian(bytes.length));    // 2 byte 数据字节
        bytes2 = AppUtils.concat(bytes2, bytes);
        return buildFrame(bytes2);
    }

    /**
     * Header 06 07 01, content length 4, then the seconds value in four bytes. The 6/7 reply
     * returns the value on status 1 and -1 on status 2 to the stored listener.
     */
    public static byte[] buildScreenOffTimeCommand(int seconds, ScreenOffTimeListener screenOffTimeListener) {
        PrinterProtocol.screenOffTimeListener = screenOffTimeListener;
        byte[] bytes2 = {0x06, 0x07, 0x01};
        byte[] bytes = AppUtils.intToBytesLittleEndian(seconds);           // 得到4个字节
        bytes2 = AppUtils.concat(bytes2, AppUtils.shortToBytesLittleEndian(bytes.length));    // 2 byte 数据字节
        bytes2 = AppUtils.concat(bytes2, bytes);
        return buildFrame(bytes2);
    }

    /*
    执行测试项目
     */
    public static byte[] buildTestCommand(int item, Object arg, TestItemListener testItemListener) {
        // Stores the listener for the F0/4 reply. The payload always carries tag 1 with item as
        // one byte. A second entry is added only when item and arg match one of the cases below
        // and productMode is 1 or 2.
        PrinterProtocol.testItemListener = testItemListener;
        byte[] bytes = {(byte) 0xF0, 0x04, 0x01};
        Map<Integer, byte[]> data = new LinkedHashMap<>();
        // (byte) item keeps the low eight bits, so 0x80 and 0x82 go out as those byte values even
        // though Java reads such bytes back as negative.
        data.put(0x01, new byte[]{(byte) item});
        // 根据i的值和参数对象构造测试数据
        byte[] TLV2 = null;
        switch (item) {
            case 0x02:
            case 0x03:
                // Items 2 and 3 carry one byte taken from an Integer argument. Any other argument
                // type leaves TLV2 null, and only tag 1 is sent.
                if(arg instanceof Integer) TLV2 = new byte[]{(byte) (int) (Integer) arg};
                break;

            // Item 0x80 sends the two parameter bytes and also records the first one in
            // productMode. Because that happens before the productMode switch, this same call
            // already picks tag 2 or 3 from the new value.
            case 0x80:
                if(arg instanceof TestParams){
                    TLV2 = new byte[2];
                    TestParams params = (TestParams) arg;
                    TLV2[0] = (byte) params.getFt_type();
                    TLV2[1] = (byte) params.getFt_mode();
                    productMode = TLV2[0];
                }
                break;

            // Item 0x82 sends seven result bytes. Each is 1 or 0 for a passed or failed check,
            // except byte 1, which copies the key flag value. The F0/2 reply parser reads the same
            // seven positions back.
            case 0x82:
                if(arg instanceof TestResult){
                    TLV2 = new byte[7];
                    TestResult result = (TestResult) arg;
                    TLV2[0] = (byte) (result.isBatteryChargeTestPassed() ? 1 : 0);
                    TLV2[1] = (byte) result.getKey_ok_flg();
                    TLV2[2] = (byte) (result.isLcdTestPassed() ? 1 : 0);
                    TLV2[3] = (byte) (result.isBleTestPassed() ? 1 : 0);
                    TLV2[4] = (byte) (result.isBatteryADCTestPassed() ? 1 : 0);
                    TLV2[5] = (byte) (result.isMcuPowerTestPassed() ? 1 : 0);
                    TLV2[6] = (byte) (result.isRTCTestPassed() ? 1 : 0);
                }
                break;
        }
        // productMode 1 puts the payload under tag 2 and productMode 2 under tag 3. For any other
        // value, including the initial 0, the payload is dropped.
        if (TLV2 != null){
            int i2;
            switch (productMode) {
                case 1:
                    i2 = 2;
                    data.put(i2, TLV2);
                    break;
                case 2:
                    i2 = 3;
                    data.put(i2, TLV2);
                    break;
                default:
                    break;
            }
        }
        // For item 0x80 with productMode 1, the body is tag 1 (3 + 1 bytes) plus tag 2 (3 + 2
        // bytes), nine bytes under header F0 04 01.
        byte[] TLV0 = encodeTlv(bytes, data);
        return buildFrame(TLV0);
    }

    /**
     * The payload is a two-byte length and the bytes of the md5Sign result for the decimal text of
     * bookId. getBytes encodes that result in the platform default charset. No command header
     * comes before it.
     */
    public static byte[] buildBindCommand(long bookId, BindListener bindListener) {
        byte[] bytes = {};
        byte[] bytes3 = AppUtils.md5Sign(String.valueOf(bookId), "").getBytes();
        bytes = AppUtils.concat(bytes, AppUtils.shortToBytesLittleEndian(bytes3.length));     // 2 byte 数据字节
        bytes = AppUtils.concat(bytes, bytes3);
        return buildFrame(bytes);
    }

    /**
     * Same signed value as buildBindCommand, but under header 01 32 01. The 1/50 reply with status
     * 1 passes its value to the stored listener.
     */
    public static byte[] buildBindingStatusCommand(long bookId, BindingStatusListener bindingStatusListener) {
        PrinterProtocol.bindingStatusListener = bindingStatusListener;
        byte[] bytes6 = {0x01, 0x32, 0x01};
        byte[] bytes3 = AppUtils.md5Sign(String.valueOf(bookId), "").getBytes();
        bytes6 = AppUtils.concat(bytes6, AppUtils.shortToBytesLittleEndian(bytes3.length));     // 2 byte 数据字节
        bytes6 = AppUtils.concat(bytes6, bytes3);
        return buildFrame(bytes6);
    }

    /**
     * Command 7, sub-command 1 with empty content. The 7/1 reply delivers the list of book entries
     * that need syncing to the stored listener.
     */
    public static byte[] buildWordbookSyncCommand(WordbookSyncListener wordbookSyncListener) {
        PrinterProtocol.wordbookSyncListener = wordbookSyncListener;
        return buildFrame(new byte[]{0x07, 0x01, 0x01, 0x00, 0x00});
    }

    /**
     * Command 1, sub-command 0x20 with empty content; the 1/32 reply passes its raw status byte to
     * the stored listener without checking it.
     */
    public static byte[] buildDeviceStatusCommand(DeviceStatusListener deviceStatusListener) {
        PrinterProtocol.deviceStatusListener = deviceStatusListener;
        return buildFrame(new byte[]{0x01, 0x20, 0x01, 0x00, 0x00});
    }

    /**
     * Command 7, sub-command 0x33 with empty content; the 7/51 reply reports status 1 as true.
     */
    public static byte[] buildDeepSleepCommand(DeepSleepListener deepSleepListener) {
        PrinterProtocol.deepSleepListener = deepSleepListener;
        return buildFrame(new byte[]{0x07, 0x33, 0x01, 0x00, 0x00});
    }

    /**
     * Command 7, sub-command 2 with empty content; a 7/2 reply is reported by parseBuffer to
     * ClassicPrinter.onSyncRecord.
     */
    public static byte[] buildWordbookInfoCommand(WordbookInfoListener wordbookInfoListener) {
        return buildFrame(new byte[]{0x07, 0x02, 0x01, 0x00, 0x00});
    }

    /**
     * Command 7, sub-command 7 with empty content; the 7/7 reply's TLV values go as a raw list to
     * ClassicPrinter.onStudyRecords.
     */
    public static byte[] buildWordbookRecordCommand(WordbookRecordListener wordbookRecordListener) {
        return buildFrame(new byte[]{0x07, 0x07, 0x01, 0x00, 0x00});
    }

    /**
     * Command 7, sub-command 5 with empty content; the 7/5 reply's TLV values go as a raw list to
     * ClassicPrinter.onStudyModes.
     */
    public static byte[] buildWordbookModeCommand(WordbookModeListener wordbookModeListener) {
        return buildFrame(new byte[]{0x07, 0x05, 0x01, 0x00, 0x00});
    }

    /**
     * Command F0, sub-command 2 with empty content; the F0/2 reply is parsed into TestResult
     * objects for the stored listener.
     */
    public static byte[] buildTestResultCommand(TestResultListener testResultListener) {
        PrinterProtocol.testResultListener = testResultListener;
        return buildFrame(new byte[]{(byte) 0xF0, 0x02, 0x01, 0x00, 0x00});
    }

    /**
     * Starts an outgoing file transfer with header 02 01 01, the task type as tag 1 and the low 32
     * bits of its id as tag 2. The 2/1 reply resets the packet counter and reports the start.
     * buildDataPacket then builds the packets that the 2/3 replies acknowledge.
     */
    public static byte[] buildUploadCommand(PrintTask task, UploadListener uploadListener) {
        PrinterProtocol.uploadListener = uploadListener;
        byte[] bytes = {0x02, 0x01, 0x01};
        Map<Integer, byte[]> data = new LinkedHashMap<>();
        byte[] bytes2 = AppUtils.shortToBytesLittleEndian(task.getType());
        byte[] bytes3 = AppUtils.intToBytesLittleEndian((int) task.getId());
        data.put(0x01, bytes2);
        data.put(0x02, bytes3);
        // An ExtendedPrintTask adds its sub-type as tag 3, the low 32 bits of its sub-id as tag 4,
        // and an empty tag 5. Those take 5 + 7 + 3 = 15 bytes, so the body grows from 12 to 27
        // bytes.
        if (task instanceof ExtendedPrintTask) {
            ExtendedPrintTask extendedTask = (ExtendedPrintTask) task;
            byte[] bytes4 = AppUtils.shortToBytesLittleEndian(extendedTask.getSubType());
            byte[] bytes5 = AppUtils.intToBytesLittleEndian((int) extendedTask.getSubId());
            byte[] bytes6 = {};
            data.put(0x03, bytes4);
            data.put(0x04, bytes5);
            data.put(0x05, bytes6);
        }
        byte[] TLV0 = encodeTlv(bytes, data);
        return buildFrame(TLV0);
    }

    /**
     * Command 1, sub-command 0x0B with empty content. The 1/11 reply divides the returned value by
     * 10 before reporting it, or reports -1 on status 3.
     */
    public static byte[] buildScheduledPowerCommand(ScheduledPowerListener scheduledPowerListener) {
        PrinterProtocol.scheduledPowerListener = scheduledPowerListener;
        return buildFrame(new byte[]{0x01, 0x0B, 0x01, 0x00, 0x00});
    }

    /**
     * Command 5, sub-command 2 with empty content; the 5/2 reply is turned into an int array of
     * widths for the stored listener.
     */
    public static byte[] buildPaperWidthsCommand(PaperWidthsListener paperWidthsListener) {
        PrinterProtocol.paperWidthsListener = paperWidthsListener;
        return buildFrame(new byte[]{0x05, 0x02, 0x01, 0x00, 0x00});
    }

    /**
     * Command 1, sub-command 9 with empty content; a 1/9 reply with status 1 delivers its value as
     * an int.
     */
    public static byte[] buildPowerOffCommand(PowerOffListener powerOffListener) {
        PrinterProtocol.powerOffListener = powerOffListener;
        return buildFrame(new byte[]{0x01, 0x09, 0x01, 0x00, 0x00});
    }

    /**
     * Command 6, sub-command 0x10 with empty content; the 6/16 reply arrives as rows of values
     * parsed from 12-byte groups.
     */
    public static byte[] buildAlarmTonesQueryCommand(AlarmTonesListener alarmTonesListener) {
        PrinterProtocol.alarmTonesListener = alarmTonesListener;
        return buildFrame(new byte[]{0x06, 0x10, 0x01, 0x00, 0x00});
    }

    /**
     * Command 6, sub-command 0x12 with empty content; answered by the 6/18 branch, which parses
     * the same way as the 6/16 branch.
     */
    public static byte[] buildAlarmNotesQueryCommand(AlarmNotesQueryListener alarmNotesQueryListener) {
        PrinterProtocol.alarmNotesQueryListener = alarmNotesQueryListener;
        return buildFrame(new byte[]{0x06, 0x12, 0x01, 0x00, 0x00});
    }

    /**
     * Command 5, sub-command 5 with empty content; the 5/5 reply delivers one int value on status
     * 1.
     */
    public static byte[] buildPrintValueCommand(PrintValueListener printValueListener) {
        PrinterProtocol.printValueListener = printValueListener;
        return buildFrame(new byte[]{0x05, 0x05, 0x01, 0x00, 0x00});
    }

    /**
     * Builds the nine-byte frame of an empty payload.
     */
    public static byte[] buildLowPowerCommand(LowPowerListener lowPowerListener) {
        return buildFrame(new byte[]{});
    }

    /**
     * Command 6, sub-command 0x0D with empty content; the 6/13 reply returns the first two value
     * bytes as an int array.
     */
    public static byte[] buildTomatoTimeCommand(TomatoTimeListener tomatoTimeListener) {
        PrinterProtocol.tomatoTimeListener = tomatoTimeListener;
        return buildFrame(new byte[]{0x06, 0x0D, 0x01, 0x00, 0x00});
    }

    /*
    生成16位随机字符(0-9, a-f)并发送
     */
    public static byte[] buildDeviceInfoCommand(DeviceInfoListener deviceInfoListener) {
        // Sends header 01 17 01 with one TLV entry of 16 random characters. Since Math.random() is
        // below 1, kind is 0 or 1, so each character is a digit or a letter with even odds. A
        // digit is 48 plus a truncated value under 10, '0' to '9'; a letter is 97 plus a value
        // under 6, 'a' to 'f'. Any one letter thus appears with chance 1/12 and any one digit with
        // 1/20.
        PrinterProtocol.deviceInfoListener = deviceInfoListener;
        byte[] bytes = {0x01, 0x17, 0x01};
        String str = "";
        for (int i = 0; i < 16; i++) {
            int kind = (int) (Math.random() * 2.0);
            char c;
            if (kind == 0) {
                c = (char) (int) (Math.random() * 10.0 + 48.0);
            } else if (kind == 1) {
                c = (char) (int) (Math.random() * 6.0 + 97.0);
            } else {
                c = '\0';
            }
            str = str + c;
        }
        // getBytes uses the platform default charset, which encodes these ASCII characters one
        // byte each, so the entry holds 16 bytes.
        byte[] bytes2 = str.getBytes();
        Map<Integer, byte[]> data = new LinkedHashMap<>();
        data.put(0x01, bytes2);
        return buildFrame(encodeTlv(bytes, data));
    }

    /**
     * Same sub-command as buildDeviceInfoCommand but with empty content; it shares the same
     * listener slot, answered by the 1/23 branch.
     */
    public static byte[] buildDeviceInfoQueryCommand(DeviceInfoListener deviceInfoListener) {
        PrinterProtocol.deviceInfoListener = deviceInfoListener;
        return buildFrame(new byte[]{0x01, 0x17, 0x01, 0x00, 0x00});
    }

    /**
     * Command 1, sub-command 2 with empty content; the 1/2 reply decodes its value as UTF-8 text
     * for the stored listener.
     */
    public static byte[] buildDeviceNameCommand(DeviceNameListener deviceNameListener) {
        PrinterProtocol.deviceNameListener = deviceNameListener;
        return buildFrame(new byte[]{0x01, 0x02, 0x01, 0x00, 0x00});
    }

    /**
     * Command 6, sub-command 0x0B with empty content; the 6/11 reply delivers the switch value as
     * an int. queryPowerOffAlarmStatus reaches this method with an adapted callback.
     */
    public static byte[] buildShutdownAlarmCommand(ShutdownAlarmListener shutdownAlarmListener) {
        PrinterProtocol.shutdownAlarmListener = shutdownAlarmListener;
        return buildFrame(new byte[]{0x06, 0x0B, 0x01, 0x00, 0x00});
    }

    /**
     * Command 5, sub-command 0x12 with empty content; the 5/18 reply gives one int on status 1.
     */
    public static byte[] buildPrintLevelCommand(PrintLevelListener printLevelListener) {
        PrinterProtocol.printLevelListener = printLevelListener;
        return buildFrame(new byte[]{0x05, 0x12, 0x01, 0x00, 0x00});
    }

    /**
     * Command 6, sub-command 0x0F with empty content; the 6/15 reply becomes an 8 by 5 table of
     * unsigned counts.
     */
    public static byte[] buildTomatoRecentCommand(TomatoRecentListener tomatoRecentListener) {
        PrinterProtocol.tomatoRecentListener = tomatoRecentListener;
        return buildFrame(new byte[]{0x06, 0x0F, 0x01, 0x00, 0x00});
    }

    /**
     * Command 1, sub-command 7 with empty content; the 1/7 reply decodes the value as UTF-8 text.
     */
    public static byte[] buildSoftwareVersionCommand(SoftwareVersionListener softwareVersionListener) {
        PrinterProtocol.softwareVersionListener = softwareVersionListener;
        return buildFrame(new byte[]{0x01, 0x07, 0x01, 0x00, 0x00});
    }

    /**
     * Command 6, sub-command 6 with empty content; the 6/6 reply returns the value as an int, and
     * queryScreenOffTime adapts its callback into this slot.
     */
    public static byte[] buildScreenOffQueryCommand(ScreenOffReceivedListener screenOffReceivedListener) {
        PrinterProtocol.screenOffReceivedListener = screenOffReceivedListener;
        return buildFrame(new byte[]{0x06, 0x06, 0x01, 0x00, 0x00});
    }

    /**
     * Command 6, sub-command 0x0A with empty content; the 6/10 reply returns one map per 64-byte
     * record.
     */
    public static byte[] buildAlarmQueryCommand(AlarmReceivedListener alarmReceivedListener) {
        PrinterProtocol.alarmReceivedListener = alarmReceivedListener;
        return buildFrame(new byte[]{0x06, 0x0A, 0x01, 0x00, 0x00});
    }

    /**
     * Command 1, sub-command 8 with empty content; the 1/8 reply produces a callback only with
     * exactly two TLV entries, a progress number and a name.
     */
    public static byte[] buildWordbookStudyCommand(WordbookStudyListener wordbookStudyListener) {
        PrinterProtocol.wordbookStudyListener = wordbookStudyListener;
        return buildFrame(new byte[]{0x01, 0x08, 0x01, 0x00, 0x00});
    }

    /**
     * Command 1, sub-command 0x15 with empty content; answered by the 1/21 branch as UTF-8 text.
     */
    public static byte[] buildProtocolVersionCommand(ProtocolVersionListener protocolVersionListener) {
        PrinterProtocol.protocolVersionListener = protocolVersionListener;
        return buildFrame(new byte[]{0x01, 0x15, 0x01, 0x00, 0x00});
    }

    /**
     * Command 5, sub-command 0x28 with empty content; answered by the 5/40 branch as UTF-8 text.
     */
    public static byte[] buildPrintInfoCommand(PrintInfoListener printInfoListener) {
        PrinterProtocol.printInfoListener = printInfoListener;
        return buildFrame(new byte[]{0x05, 0x28, 0x01, 0x00, 0x00});
    }

    /**
     * Command 5, sub-command 4 with empty content; the 5/4 reply gives one int on status 1.
     */
    public static byte[] buildPrintParamCommand(PrintParamListener printParamListener) {
        PrinterProtocol.printParamListener = printParamListener;
        return buildFrame(new byte[]{0x05, 0x04, 0x01, 0x00, 0x00});
    }

    /**
     * Command 6, sub-command 4 with empty content; the 6/4 reply passes the format as an int to
     * onTimeSystemReceived.
     */
    public static byte[] buildTimeFormatCommand(TimeFormatListener timeFormatListener) {
        PrinterProtocol.timeFormatListener = timeFormatListener;
        return buildFrame(new byte[]{0x06, 0x04, 0x01, 0x00, 0x00});
    }

    /**
     * Command 1, sub-command 0x14 with empty content; the 1/20 reply returns the maximum length on
     * status 1 or -1 on status 3.
     */
    public static byte[] buildMaxPacketLengthCommand(MaxPacketLengthListener maxPacketLengthListener) {
        PrinterProtocol.maxPacketLengthListener = maxPacketLengthListener;
        return buildFrame(new byte[]{0x01, 0x14, 0x01, 0x00, 0x00});
    }

    /**
     * Stores the listener and sends header 01 18 01, the length of the UTF-8 key and the key
     * itself. TextUtils.isEmpty is true for null and for "", and both are replaced with a fixed
     * 16-character default, so the content still carries 16 bytes. The 1/24 reply reports the
     * status byte itself as the battery level.
     */
    public static byte[] buildBatteryCommand(String key, BatteryListener batteryListener) {
        PrinterProtocol.batteryListener = batteryListener;
        if (TextUtils.isEmpty(key)) {
            key = "ffffffffffffffff";
        }
        byte[] bytes = {0x01, 0x18, 0x01};
        byte[] bytes2 = AppUtils.stringToUtf8Bytes(key);
        bytes = AppUtils.concat(bytes, AppUtils.shortToBytesLittleEndian(bytes2.length));    // 2 byte 数据字节
        bytes = AppUtils.concat(bytes, bytes2);
        return buildFrame(bytes);
    }

    // 设置时钟 6/3: 以"_"分隔的数字串, 4位的段拆成两个字节
    public static byte[] buildClockCommand(String time) {
        // Turns a string of numbers joined by '_' into one byte per number. A segment of exactly
        // four characters becomes two bytes, one from each half. For example, "1234_5_67" gives
        // 12, 34, 5 and 67. Each number keeps only its low eight bits. A segment that is not a
        // decimal number, an empty one included, makes Integer.parseInt throw
        // NumberFormatException.
        ArrayList<Byte> arrayList = new ArrayList<>();
        for (String s : time.split("_")) {
            if (s.length() == 4) {
                arrayList.add((byte) Integer.parseInt(s.substring(0, 2)));
                s = s.substring(2, 4);
            }
            arrayList.add((byte) Integer.parseInt(s));
        }
        // The result is header 06 03 01, a two-byte count of the number bytes, then the bytes
        // themselves; the example above gives a content length of 4.
        byte[] bytes = {0x06, 0x03, 0x01};
        byte[] bytes2 = AppUtils.toByteArray(arrayList);
        bytes = AppUtils.concat(bytes, AppUtils.shortToBytesLittleEndian(bytes2.length));    // 2 byte 数据字节
        bytes = AppUtils.concat(bytes, bytes2);
        return buildFrame(bytes);
    }

    /**
     * Delegates to buildClockCommand unchanged.
     */
    public static byte[] setClock(String time) {
        return buildClockCommand(time);
    }

    // 打印浓度: 查询 5/18, 设置 5/17
    public static byte[] createGetSensitivityCommand(PrintLevelListener printLevelListener) {
        // Delegates to buildPrintLevelCommand, so the 5/18 reply reaches the given listener.
        return buildPrintLevelCommand(printLevelListener);
    }

    /**
     * Delegates to buildBrightnessCommand; only the low eight bits of sensitivity are sent.
     */
    public static byte[] createSetSensitivityCommand(int sensitivity, BrightnessListener brightnessListener) {
        return buildBrightnessCommand(sensitivity, brightnessListener);
    }

    /**
     * Adapts the callback with a method reference, which compiles because the listener type has a
     * single abstract method. The 6/4 reply then calls onTimeSystemReceived on the callback.
     */
    public static byte[] queryTimeSystem(BlePrinter.TimeSystemCallback callback) {
        return buildTimeFormatCommand(callback::onTimeSystemReceived);
    }

    /**
     * Same adaptation for the 6/6 reply, which calls onScreenOffTimeReceived on the callback.
     */
    public static byte[] queryScreenOffTime(BlePrinter.ScreenOffTimeCallback callback) {
        return buildScreenOffQueryCommand(callback::onScreenOffTimeReceived);
    }

    /**
     * Adapts the callback into the shutdown alarm slot; the 6/11 reply calls its onPowerOffAlarmON
     * with the switch value.
     */
    public static byte[] queryPowerOffAlarmStatus(BlePrinter.PowerOffAlarmStatusCallback callback) {
        return buildShutdownAlarmCommand(callback::onPowerOffAlarmON);
    }

    // 设置关机闹钟开关 6/12 (查询 6/11)
    public static byte[] setPowerOffAlarmStatus(int status) {
        // The content is one byte, the low eight bits of status, with a content length of 1 under
        // command 6, sub-command 0x0C.
        return buildFrame(new byte[]{0x06, 0x0C, 0x01, 0x01, 0x00, (byte) status});
    }

    /**
     * Adapts the callback for the 6/13 reply, which calls onTomatoClockListReceived with the two
     * time values.
     */
    public static byte[] queryTomatoClock(BlePrinter.TomatoClockCallback callback) {
        return buildTomatoTimeCommand(callback::onTomatoClockListReceived);
    }

    /**
     * Adapts the callback for the 6/16 reply, which calls onAlarmToneReceived with the parsed
     * rows.
     */
    public static byte[] queryAlarmTone(BlePrinter.AlarmToneCallback callback) {
        return buildAlarmTonesQueryCommand(callback::onAlarmToneReceived);
    }

    /**
     * Adapts the callback for the 6/18 reply, which calls onAlarmNoteReceived with the parsed
     * rows.
     */
    public static byte[] queryAlarmNote(BlePrinter.AlarmNoteCallback callback) {
        return buildAlarmNotesQueryCommand(callback::onAlarmNoteReceived);
    }

    /**
     * Sends header 01 03 01, then the UTF-8 length and bytes of sn. The 1/3 reply passes its raw
     * status byte to the stored listener, failures included.
     */
    public static byte[] buildSetSnCommand(String sn, SnSetListener snSetListener) {
        PrinterProtocol.snSetListener = snSetListener;
        byte[] bytes = {0x01, 0x03, 0x01};
        byte[] bytes2 = AppUtils.stringToUtf8Bytes(sn);
        bytes = AppUtils.concat(bytes, AppUtils.shortToBytesLittleEndian(bytes2.length));    // 2 byte 数据字节
        bytes = AppUtils.concat(bytes, bytes2);
        return buildFrame(bytes);
    }

    /**
     * Sends header 01 1F 01 with the ssid as tag 1 and the password as tag 2, each in the platform
     * default charset. The 1/31 reply reports a boolean to the printSwitch slot. A null ssid or
     * password throws NullPointerException at getBytes.
     */
    public static byte[] buildWifiConfigCommand(String ssid, String password, PrintSwitchListener printSwitchListener) {
        PrinterProtocol.printSwitchListener = printSwitchListener;
        byte[] bytes = {0x01, 0x1F, 0x01};
        byte[] bytes2 = ssid.getBytes();
        byte[] bytes3 = password.getBytes();
        Map<Integer, byte[]> data = new LinkedHashMap<>();
        data.put(0x01, bytes2);
        data.put(0x02, bytes3);
        byte[] TLV0 = encodeTlv(bytes, data);
        return buildFrame(TLV0);
    }

    /**
     * Writes one TLV entry per list element, starting at tag 1. Each entry holds two bytes of book
     * type, four bytes of the id's low 32 bits and two bytes of the learned-word count, eight
     * bytes in all. Three books give a body of 3 × (3 + 8) = 33 bytes. An empty list yields just
     * header 07 06 01 and a zero length. The 7/6 reply reports status 1 as true.
     */
    public static byte[] buildWordbookStatusCommand(List<WordbookStatus> list, StudyModeListener studyModeListener) {
        PrinterProtocol.studyModeListener = studyModeListener;
        byte[] bytes3 = {0x07, 0x06, 0x01};
        Map<Integer, byte[]> data = new LinkedHashMap<>();
        int i = 0;
        while (i < list.size()) {
            WordbookStatus wordbookStatus = list.get(i);
            // 2 byte, book type
            byte[] bytes = AppUtils.shortToBytesLittleEndian(wordbookStatus.getBookType());
            // 4 byte, book id
            byte[] bytes2 = AppUtils.intToBytesLittleEndian((int) wordbookStatus.getBookId());
            byte[] bytes4 = {};
            // 2 byte, 已学习单词数
            byte[] bytes5 = AppUtils.shortToBytesLittleEndian(wordbookStatus.getWordNum());
            byte[] bytes6 = {};
            byte[] bytes8 = AppUtils.concat(bytes, bytes2);
            byte[] bytes9 = AppUtils.concat(bytes8, bytes4);
            byte[] bytes10 = AppUtils.concat(bytes9, bytes5);
            byte[] bytes11 = AppUtils.concat(bytes10, bytes6);
            // i is incremented before the put, so the first element gets tag 1. encodeTlv casts
            // the tag to a byte, so a 256th element would go out as tag 0.
            i++;
            DebugLog.logWarnWithLocation("tag0" + i + ": " + AppUtils.bytesToHex(bytes11));
            data.put(i, bytes11);
        }
        byte[] TLV0 = encodeTlv(bytes3, data);
        return buildFrame(TLV0);
    }

    // 数据传输: 包长度 + 数据序号 + 承载数据长度 + 数据
    public static byte[] buildDataPacket(byte[] bytes) {
        // The pre-increment makes the counter name the packet just built, starting at 1 after a
        // reset. The payload is header 02 03 01, a length covering the sequence number, data
        // length and data, then those three fields. For 100 data bytes the length is 2 + 2 + 100 =
        // 104 and the payload is 109 bytes. The two-byte sequence field holds at most 65535.
        byte[] bytes3 = AppUtils.shortToBytesLittleEndian(++uploadProgress);
        byte[] bytes5 = AppUtils.shortToBytesLittleEndian(bytes.length);   // 数据长度
        byte[] bytes4 = {0x02, 0x03, 0x01};
        int dataPacketLength = bytes3.length + bytes5.length + bytes.length;
        bytes4 = AppUtils.concat(bytes4, AppUtils.shortToBytesLittleEndian(dataPacketLength));   // 数据包长度
        bytes4 = AppUtils.concat(bytes4, bytes3);
        bytes4 = AppUtils.concat(bytes4, bytes5);
        bytes4 = AppUtils.concat(bytes4, bytes);
        return buildFrame(bytes4);
    }

    /**
     * Sends the given bytes unchanged as the content of command 6, sub-command 8, after their
     * two-byte length. The 6/8 reply gives the stored listener the returned value on status 1, or
     * -1 on status 2.
     */
    public static byte[] buildAlarmDataCommand(byte[] bytes, AlarmListener alarmListener) {
        PrinterProtocol.alarmListener = alarmListener;
        byte[] bytes2 = {0x06, 0x08, 0x01};
        byte[] bytes4 = AppUtils.shortToBytesLittleEndian(bytes.length);
        bytes2 = AppUtils.concat(bytes2, bytes4);
        bytes2 = AppUtils.concat(bytes2, bytes);
        return buildFrame(bytes2);
    }

    // header + 2 byte 长度 + (tag, 2 byte 长度, 数据)...
    private static byte[] encodeTlv(byte[] header, Map<Integer, byte[]> etc) {
        // Writes each map entry as a one-byte tag, a two-byte value length and the value, then
        // puts the header and the total length of the entries in front. With header 07 08 01 and
        // values of 2 and 4 bytes, the entries take 5 + 7 = 12 bytes, the length field holds 12,
        // and the result is 17 bytes. A tag above 255 keeps only its low eight bits. A null value
        // throws NullPointerException at bytes.length.
        Log.i("Lanlavo", "" + AppUtils.bytesToHex(header));
        ArrayList<Byte> arrayList = new ArrayList<>();
        byte[] bytes;
        // 遍历Map<Integer, byte[]>
        for (Map.Entry<Integer, byte[]> entry : etc.entrySet()) {
            int tag = entry.getKey();
            bytes = entry.getValue();
            // Every caller builds the map as a LinkedHashMap, so tags go out in the order they
            // were put.
            arrayList.add((byte) tag);
            byte[] bytes6 = AppUtils.shortToBytesLittleEndian(bytes.length);
            for (byte b2 : bytes6) {
                arrayList.add(b2);
            }
            for (byte b : bytes) {
                arrayList.add(b);
            }
        }
        byte[] bytes7 = {};
        byte[] bytes8 = AppUtils.toByteArray(arrayList);
        // This length counts the entries only, not the header. After a three-byte header it
        // becomes the content-length field that parseBuffer reads from bytes 7 and 8 of a frame.
        bytes = AppUtils.concat(bytes7, AppUtils.shortToBytesLittleEndian(bytes8.length));  // 2 byte 数据字节

        bytes = AppUtils.concat(header, bytes);
        return AppUtils.concat(bytes, AppUtils.toByteArray(arrayList));
    }

    /**
     * Command 6, sub-command 0x0E with a content length of 2 and the first two array elements as
     * bytes. An array shorter than two throws ArrayIndexOutOfBoundsException.
     */
    public static byte[] buildToneCommand(int[] iArr, ToneListener toneListener) {
        return buildFrame(new byte[]{6, 14, 1, 2, 0, ((byte) iArr[0]), ((byte) iArr[1])});
    }

    /**
     * Writes every element of every row as a TLV entry with length 1 and tag equal to its position
     * in the row plus 1. Tags restart at 1 for each row, and each element costs four bytes. A row
     * {2, 5, 1} becomes the 12 bytes for tag 1 → 2, tag 2 → 5, tag 3 → 1, which is the group size
     * the 6/16 reply parser splits on. The whole run goes under header 06 11 01 with its length.
     */
    public static byte[] buildAlarmTonesCommand(int[][] iArr, AlarmTonesSetListener alarmTonesSetListener) {
        byte[] bytes = {0x06, 0x11, 0x01};
        for (int[] join : iArr) {
            DebugLog.logWarnWithLocation("alarmTones: " + Arrays.toString(join));

        }
        ArrayList<Byte> arrayList = new ArrayList<>();
        for (int[] iArr2 : iArr) {
            int i = 0;
            while (i < iArr2.length) {
                // tag 在每一行内从1开始
                int tag2 = i + 1;
                // The value length is 1 because each element is cast to a single byte, which keeps
                // its low eight bits.
                byte[] bytes2 = AppUtils.shortToBytesLittleEndian(1);
                byte b = (byte) iArr2[i];
                arrayList.add((byte) tag2);
                for (byte b2 : bytes2) {
                    arrayList.add(b2);
                }
                arrayList.add(b);
                i++;
            }
        }
        byte[] bytes3 = AppUtils.toByteArray(arrayList);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("bytes: " + AppUtils.bytesToHex(bytes3));
        DebugLog.logWarnWithLocation(stringBuilder.toString());
        bytes = AppUtils.concat(bytes, AppUtils.shortToBytesLittleEndian(bytes3.length));
        bytes = AppUtils.concat(bytes, bytes3);
        return buildFrame(bytes);
    }

    /**
     * Same encoding as buildAlarmTonesCommand, under header 06 13 01. The 6/18 reply parser reads
     * back groups of 12 bytes, three one-byte entries each.
     */
    public static byte[] buildAlarmNotesCommand(int[][] iArr, AlarmNotesListener alarmNotesListener) {
        byte[] bytes = {0x06, 0x13, 0x01};
        for (int[] join : iArr) {
            DebugLog.logWarnWithLocation("alarmNotes: " + Arrays.toString(join));

        }
        ArrayList<Byte> arrayList = new ArrayList<>();
        for (int[] iArr2 : iArr) {
            int i = 0;
            while (i < iArr2.length) {
                // tag 在每一行内从1开始
                int tag2 = i + 1;
                byte[] bytes2 = AppUtils.shortToBytesLittleEndian(1);
                byte b = (byte) iArr2[i];
                arrayList.add((byte) tag2);
                for (byte b2 : bytes2) {
                    arrayList.add(b2);
                }
                arrayList.add(b);
                i++;
            }
        }
        byte[] bytes3 = AppUtils.toByteArray(arrayList);
        StringBuilder sb = new StringBuilder();
        sb.append("bytes: " + AppUtils.bytesToHex(bytes3));

        DebugLog.logWarnWithLocation(sb.toString());
        bytes = AppUtils.concat(bytes, AppUtils.shortToBytesLittleEndian(bytes3.length));
        bytes = AppUtils.concat(bytes, bytes3);
        return buildFrame(bytes);
    }


    /*
    空帧
     */
    public static byte[] buildEmptyFrame() {
        // An empty payload framed alone is nine bytes: A5 01, a zero length, the four checksum
        // bytes of no data, and 5A.
        byte[] bytes = {};
        return buildFrame(bytes);
    }

    /**
     * Unlike the other public builders, this returns unframed bytes: 05 1B 01 followed by the two
     * bytes of length. That is five bytes, with no A5 or 5A delimiters, no checksum and no content
     * after the length.
     */
    public static byte[] buildIntCommand(int length) {
        ArrayList<Byte> arrayList = new ArrayList<>();
        arrayList.add((byte) 5);
        arrayList.add((byte) 0x1b);
        arrayList.add((byte) 1);

        byte[] bytes5 = AppUtils.shortToBytesLittleEndian(length);

        for (byte b : bytes5) {
            arrayList.add(b);
        }
        return AppUtils.toByteArray(arrayList);
    }

    // 组帧: A5 01 + 2 byte 长度 + 数据 + 4 byte 校验 + 5A
    public static byte[] buildFrame(byte[] payload) {

        // A frame is the payload length plus 9 bytes, so the five-byte query payloads give 14-byte
        // frames. parseBuffer relies on this layout to find the command type at index 4 and the
        // content at index 9.
        byte[] header = new byte[]{(byte) 0xA5, 1};

        byte[] bytes = AppUtils.shortToBytesLittleEndian(payload.length);

        AppUtils.intToBytesLittleEndian(896963873);
        // The checksum covers the payload only, not the header or length bytes; the (int) cast
        // keeps its low 32 bits before they are written as four bytes.
        long checkSum = ChecksumCalculator.calculate(payload, payload.length);
        byte[] bytes4 = AppUtils.intToBytesLittleEndian((int) checkSum);

        byte[] tailer = new byte[]{(byte) 0x5A};

        ArrayList<Byte> arrayList = new ArrayList<>();

        for (byte b : header) {
            arrayList.add(b);
        }

        for (byte b2 : bytes) {
            arrayList.add(b2);
        }
        for (byte b3 : payload) {
            arrayList.add(b3);
        }

        for (byte b4 : bytes4) {
            arrayList.add(b4);
        }
        for (byte b5 : tailer) {
            arrayList.add(b5);
        }

        return AppUtils.toByteArray(arrayList);
    }

    /**
     * Decodes one complete incoming frame. In replies the content usually begins with a status
     * byte, where 1 means success in most branches, then a two-byte value length, with the value
     * at content offset 3. That is why bytes[9], bytes[10..11] and copyBytes(content, 3, …) recur
     * below. Indexes up to 8 are read before any check, so the array must hold at least a full
     * header.
     */
    public static void parseBuffer(byte[] bytes) {
        LanlavoLog.info("Lanlavo --> [From] " + AppUtils.bytesToHex(bytes));

        byte frameHeader = bytes[0];
        byte protocolVersion = bytes[1];

        // 消息体长度(2 bytes)
        int messageLength = AppUtils.bytesToInt(new byte[]{bytes[2], bytes[3]});
        LanlavoLog.info("messageLen: " + messageLength);

        byte commandType = bytes[4];
        byte subCommand = bytes[5];
        // Direction 2 marks a reply to a request. Direction 1 marks a frame the device sends on
        // its own, such as key events, incoming files or a factory reset. Each branch checks the
        // direction it expects and returns on the other.
        byte direction = bytes[6];

        // 内容长度(2 bytes)
        int contentLength = AppUtils.bytesToInt(new byte[]{bytes[7], bytes[8]});
        LanlavoLog.info("contentLen: " + contentLength);

        // messageLength counts the five bytes of command type, sub-command, direction and content
        // length plus the content, so subtracting 5 leaves the content. For example, a
        // software-version reply with status 1, length 3 and a three-byte text has contentLength 6
        // and messageLength 11. The copy then takes 6 bytes from index 9.
        byte[] content = AppUtils.copyBytes(bytes, 9, messageLength - 5);
        LanlavoLog.info("contentBytes: " + AppUtils.bytesToHex(content));

        // Command type 0xF0 is compared as a byte before the switch, and its block always returns,
        // so test frames never reach the switch below.
        if (commandType == (byte) 0xF0) {
            if (subCommand == 2) {
                if (direction != 2) {
                    return;
                }
                // TLV replies share this layout: skip the status byte, read the two-byte body
                // length and copy that many bytes. The result equals the bytes from content offset
                // 3. This branch does not check the status byte.
                byte[] bytes2 = AppUtils.copyBytes(content, 1, contentLength - 1);
                int len = AppUtils.bytesToInt(new byte[]{bytes2[0], bytes2[1]});
                byte[] bytes3 = AppUtils.copyBytes(bytes2, 2, len);
                Map<Integer, byte[]> data = new LinkedHashMap<>();
                parseTlv(bytes3, len, data, 0);
                ArrayList<TestResult> list = new ArrayList<>();
                if (data.size() > 0) {
                    // Keys are read as 0 to size - 1, which matches tags numbered from 1 without
                    // gaps. A missing key returns null and is skipped, as is any entry shorter
                    // than seven bytes. The listener gets the list even when it is empty.
                    for (int i = 0; i < data.size(); i++) {
                        byte[] item = data.get(i);
                        if (item != null && item.length >= 7) {
                            DebugLog.logWarnWithLocation("" + i + "] " + AppUtils.bytesToHex(item));
                            TestResult result = new TestResult();
                            result.setBatteryChargeTestPassed(item[0] == 1);
                            result.setKeyTestResult(item[1]);
                            result.setLcdTestPassed(item[2] == 1);
                            result.setBleTestPassed(item[3] == 1);
                            result.setBatteryADCTestPassed(item[4] == 1);
                            result.setMcuPowerTestPassed(item[5] == 1);
                            result.setRTCTestPassed(item[6] == 1);
                            list.add(result);
                        }
                    }
                }
                if (testResultListener != null) {
                    testResultListener.onTestResults(list);
                }
            } else if (subCommand == 4 && direction == 2 && bytes[9] == 1) {
                byte[] bytes2 = AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]}));
                boolean passed = bytes2[0] == 1;
                LanlavoLog.info("执行测试项目X: " + AppUtils.bytesToHex(bytes2));
                if (testItemListener != null) {
                    testItemListener.onTestItem(passed);
                }
            }
            return;
        }

        switch (commandType) {
            case 1:
                switch (subCommand) {
                    case 1: {
                        DebugLog.logWarnWithLocation("");
                        // 1/1 decodes and logs the value; no listener is called.
                        if (direction != 2 || bytes[9] != 1) {
                            return;
                        }
                        byte[] bytes2 = AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]}));
                        LanlavoLog.info("" + AppUtils.bytesToHex(bytes2));
                        AppUtils.utf8ToString(bytes2);
                        return;
                    }
                    case 2: {
                        if (direction != 2 || bytes[9] != 1) {
                            return;
                        }
                        byte[] bytes2 = AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]}));
                        LanlavoLog.info("" + AppUtils.utf8ToString(bytes2));
                        if (deviceNameListener != null) {
                            deviceNameListener.onDeviceName(AppUtils.utf8ToString(bytes2));
                        }
                        return;
                    }
                    // 1/3 hands the raw status byte to the SN listener with no success check, so
                    // every status reaches it.
                    case 3: {
                        if (direction != 2) {
                            return;
                        }
                        byte status = bytes[9];
                        if (snSetListener != null) {
                            snSetListener.onSnSet(status);
                        }
                        return;
                    }
                    // 1/6 only logs the value as UTF-8 text.
                    case 6: {
                        if (direction != 2 || bytes[9] != 1) {
                            return;
                        }
                        byte[] bytes2 = AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]}));
                        LanlavoLog.info("查询设备硬件版本: " + AppUtils.utf8ToString(bytes2));
                        return;
                    }
                    case 7: {
                        if (direction != 2 || bytes[9] != 1) {
                            return;
                        }
                        byte[] bytes2 = AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]}));
                        LanlavoLog.info("查询设备软件版本: " + AppUtils.utf8ToString(bytes2));
                        if (softwareVersionListener != null) {
                            softwareVersionListener.onSoftwareVersion(AppUtils.utf8ToString(bytes2));
                        }
                        return;
                    }
                    case 8: {
                        if (direction != 2) {
                            return;
                        }
                        // 1/8 uses the TLV layout and calls back only when the reply has exactly
                        // two entries and a listener is registered. Key 0 is read as the progress
                        // number and key 1 is decoded as the name. A null decoded name skips the
                        // callback.
                        byte[] bytes2 = AppUtils.copyBytes(content, 1, contentLength - 1);
                        int len = AppUtils.bytesToInt(new byte[]{bytes2[0], bytes2[1]});
                        byte[] bytes3 = AppUtils.copyBytes(bytes2, 2, len);
                        Map<Integer, byte[]> data = new LinkedHashMap<>();
                        parseTlv(bytes3, len, data, 0);
                        for (int i = 0; i < data.size(); i++) {
                            LanlavoLog.info("" + i + "]: " + AppUtils.bytesToHex(data.get(i)));
                        }
                        if (data.size() == 2 && wordbookStudyListener != null) {
                            int progress = AppUtils.bytesToInt(data.get(0));
                            String wordName = AppUtils.utf8ToString(data.get(1));
                            if (wordName != null) {
                                String noTag = wordName.replaceAll("", "");
                                String result = TextUtils.equals("", noTag) ? "" : noTag;
                                wordbookStudyListener.onWordbookStudy(progress, result);
                            }
                        }
                        return;
                    }
                    case 9: {
                        if (direction != 2 || bytes[9] != 1) {
                            return;
                        }
                        int offTime = AppUtils.bytesToInt(AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]})));
                        LanlavoLog.info("查询设备关机时间: " + offTime + "");
                        if (powerOffListener != null) {
                            powerOffListener.onPowerOff(offTime);
                        }
                        return;
                    }
                    case 11: {
                        if (direction != 2) {
                            return;
                        }
                        byte status = bytes[9];
                        // Status 1 divides the value by 10 with integer division, so 125 becomes
                        // 12. Status 3 reports -1, and any other status reports nothing.
                        if (status == 1) {
                            // 单位0.1s
                            int interval = AppUtils.bytesToInt(AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]}))) / 10;
                            LanlavoLog.info("" + interval);
                            if (scheduledPowerListener != null) {
                                scheduledPowerListener.onScheduledPower(interval);
                            }
                        } else if (status == 3) {
                            if (scheduledPowerListener != null) {
                                scheduledPowerListener.onScheduledPower(-1);
                            }
                        }
                        return;
                    }
                    case 20: {
                        if (direction != 2) {
                            return;
                        }
                        byte status = bytes[9];
                        // Status 1 reports the value and status 3 reports -1; other statuses are
                        // ignored.
                        if (status == 1) {
                            int maxDataLength = AppUtils.bytesToInt(AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]})));
                            LanlavoLog.info("查询设备支持最大数据包长度: " + maxDataLength);
                            if (maxPacketLengthListener != null) {
                                maxPacketLengthListener.onMaxPacketLength(maxDataLength);
                            }
                        } else if (status == 3) {
                            LanlavoLog.info("");
                            if (maxPacketLengthListener != null) {
                                maxPacketLengthListener.onMaxPacketLength(-1);
                            }
                        }
                        return;
                    }
                    case 21: {
                        if (direction != 2 || bytes[9] != 1) {
                            return;
                        }
                        String str = AppUtils.utf8ToString(AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]})));
                        LanlavoLog.info("查询设备协议版本: " + str);
                        if (protocolVersionListener != null) {
                            protocolVersionListener.onProtocolVersion(str);
                        }
                        return;
                    }
                    case 22: {
                        // 1/22 is a device event with direction 1 and status 1. The first value
                        // byte picks a key event on the BlePrinter singleton: 0 press, 1 release,
                        // 2 long press, any other value ignored. content[0] is the same byte as
                        // bytes[9], already known to be 1.
                        if (direction != 1 || bytes[9] != 1) {
                            return;
                        }
                        byte[] bytes5 = AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]}));
                        LanlavoLog.info("设备上报事件（电量）: " + AppUtils.bytesToHex(content));
                        if (content[0] == 1) {
                            switch (bytes5[0]) {
                                case 0:
                                    BlePrinter.getInstance().onKeyPressed();
                                    break;
                                case 1:
                                    BlePrinter.getInstance().onKeyReleased();
                                    break;
                                case 2:
                                    BlePrinter.getInstance().onKeyLongPressed();
                                    break;
                            }
                        }
                        return;
                    }
                    case 23: {
                        if (direction != 2) {
                            return;
                        }
                        byte[] bytes2 = AppUtils.copyBytes(content, 1, contentLength - 1);
                        int len = AppUtils.bytesToInt(new byte[]{bytes2[0], bytes2[1]});
                        byte[] bytes3 = AppUtils.copyBytes(bytes2, 2, len);
                        Map<Integer, byte[]> data = new LinkedHashMap<>();
                        parseTlv(bytes3, len, data, 0);
                        for (int i = 0; i < data.size(); i++) {
                            LanlavoLog.info("" + i + "]: " + AppUtils.bytesToHex(data.get(i)));
                        }
                        // 1/23 needs at least three TLV entries and decodes the first three as
                        // text. A fourth entry is used when present; otherwise the first text is
                        // passed again as the fourth argument.
                        if (data.size() >= 3) {
                            String str1 = AppUtils.utf8ToString(data.get(0));
                            String str2 = AppUtils.utf8ToString(data.get(1));
                            String str3 = AppUtils.utf8ToString(data.get(2));
                            String str4 = data.size() >= 4 ? AppUtils.utf8ToString(data.get(3)) : str1;
                            if (deviceInfoListener != null) {
                                deviceInfoListener.onDeviceInfo(str1, str2, str3, str4);
                            }
                        }
                        return;
                    }
                    case 24: {
                        if (direction != 2) {
                            return;
                        }
                        // 1/24 reads the battery level from the status position itself, so there
                        // is no separate success check. The byte is signed, so values above 127
                        // arrive negative.
                        byte batteryLevel = bytes[9];
                        if (batteryListener != null) {
                            batteryListener.onBattery(batteryLevel);
                        }
                        return;
                    }
                    case 31: {
                        if (direction != 2) {
                            return;
                        }
                        byte[] bytes2 = AppUtils.copyBytes(content, 1, contentLength - 1);
                        int len = AppUtils.bytesToInt(new byte[]{bytes2[0], bytes2[1]});
                        byte[] bytes3 = AppUtils.copyBytes(bytes2, 2, len);
                        Map<Integer, byte[]> data = new LinkedHashMap<>();
                        parseTlv(bytes3, len, data, 0);
                        for (int i = 0; i < data.size(); i++) {
                            LanlavoLog.info("" + i + "]: " + AppUtils.bytesToHex(data.get(i)));
                        }
                        // 1/31 needs at least one TLV entry; Objects.requireNonNull throws when
                        // the entries do not include key 0, that is, tag 1.
                        if (data.size() >= 1 && printSwitchListener != null) {
                            printSwitchListener.onPrintSwitch(AppUtils.bytesToInt(Objects.requireNonNull(data.get(0))) == 1);
                        }
                        return;
                    }
                    case 32: {
                        if (direction != 2) {
                            return;
                        }
                        byte status = bytes[9];
                        // 1/32 passes the raw status byte to the listener.
                        if (deviceStatusListener != null) {
                            deviceStatusListener.onDeviceStatus(status);
                        }
                        return;
                    }
                    case 50: {
                        if (direction != 2 || bytes[9] != 1) {
                            return;
                        }
                        // 1/50 with status 1 converts the value bytes to an int.
                        int value = AppUtils.bytesToInt(AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]})));
                        LanlavoLog.info("" + value);
                        if (bindingStatusListener != null) {
                            bindingStatusListener.onBindingStatus(value);
                        }
                        return;
                    }
                    default:
                        return;
                }

            case 2:
                switch (subCommand) {
                    case 1: {
                        if (direction != 2 || bytes[9] != 1) {
                            return;
                        }
                        AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]}));
                        LanlavoLog.info("下载文件起始");
                        // On a 2/1 reply with status 1 the packet counter restarts from 0, so the
                        // next buildDataPacket call numbers its packet 1.
                        uploadProgress = 0;
                        if (uploadListener != null) uploadListener.onUploadStart();
                        return;
                    }
                    case 2: {
                        if (direction != 2) {
                            return;
                        }
                        byte b = bytes[9];
                        LanlavoLog.info("下载文件结束: " + (int) b);
                        // 2/2 ends the transfer. The counter is reset on both outcomes, and only
                        // status 1 counts as finished.
                        uploadProgress = 0;
                        if (b == 0x01) {
                            if (uploadListener != null) uploadListener.onUploadFinish();
                        } else {
                            if (uploadListener != null) uploadListener.onUploadFailed();
                        }
                        return;
                    }
                    case 3: {
                        if (direction != 2) {
                            return;
                        }
                        byte b2 = bytes[9];
                        int i4 = AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]});

                        LanlavoLog.info("下载文件传输，状态: " + (int) b2);
                        LanlavoLog.info("下载文件传输，进度: " + uploadProgress);

                        // 2/3 acknowledges a data packet. On status 1 the listener gets the
                        // counter, which is the number of the last packet built, not a number read
                        // from the frame. It matches the acknowledged packet only when each packet
                        // is built after the previous acknowledgement. Any other status logs the
                        // first value byte as an error code (when the value length is above 0),
                        // resets the counter and reports failure.
                        if (b2 == 0x01) {
                            if (uploadListener != null) uploadListener.onUploadProgress(uploadProgress);
                        } else {
                            LanlavoLog.info("下载文件传输，失败: " + (i4 > 0 ? (int) bytes[12] : -1));
                            uploadProgress = 0;
                            if (uploadListener != null) uploadListener.onUploadFailed();
                        }
                        return;
                    }
                    case 4: {
                        // 2/4 starts a transfer from the device. The content is parsed as TLV from
                        // its first byte, so the status byte checked as 1 is also the tag of the
                        // first entry: key 0, read as the file type. Key 1 is the size in bytes.
                        // Types 6, 7 and 8 are only logged by name.
                        // ClassicPrinter.onUploadFileInfo is called once at least two entries are
                        // present.
                        if (direction != 1 || bytes[9] != 1) {
                            return;
                        }
                        // 新的传输开始, 丢掉之前未完成的数据
                        downloadedFileBytes = null;
                        Map<Integer, byte[]> data = new LinkedHashMap<>();
                        parseTlv(content, contentLength, data, 0);
                        for (int i = 0; i < data.size(); i++) {
                            LanlavoLog.info("上传文件属性 [" + i + "]: " + AppUtils.bytesToHex(data.get(i)));
                        }
                        if (data.size() >= 2) {
                            int fileType = AppUtils.bytesToInt(data.get(0));
                            if (fileType == 6) {
                                LanlavoLog.info("文件类型：词书文件");
                            } else if (fileType == 7) {
                                LanlavoLog.info("文件类型：词书状态文件");
                            } else if (fileType == 8) {
                                LanlavoLog.info("文件类型：词书学习记录文件");
                            }
                            LanlavoLog.info("" + AppUtils.bytesToInt(data.get(1)) + " byte");
                            ClassicPrinter.getInstance().onUploadFileInfo();
                        }
                        return;
                    }
                    case 5:
                        if (direction != 1) {
                            return;
                        }
                        // 2/5 closes a device-to-app transfer: the collected chunks go to
                        // ClassicPrinter.saveFile, and the buffer is cleared for the next
                        // transfer.
                        ClassicPrinter.getInstance().saveFile(downloadedFileBytes);
                        downloadedFileBytes = null;
                        return;
                    case 6: {
                        if (direction != 1) {
                            return;
                        }
                        // 2/6 content has no status byte. It holds a two-byte chunk index, a
                        // two-byte data length and the data. The data is appended to the buffer
                        // and the index is passed on to ClassicPrinter.onFileChunk.
                        int index = AppUtils.bytesToInt(new byte[]{content[0], content[1]});
                        int dataLen = AppUtils.bytesToInt(new byte[]{content[2], content[3]});
                        byte[] fileBytes = AppUtils.copyBytes(content, 4, dataLen);
                        LanlavoLog.info("上传文件传输: index --> " + index);
                        LanlavoLog.info("上传文件传输: dataLen --> " + dataLen);
                        LanlavoLog.info("上传文件传输: fileBytes --> " + AppUtils.bytesToHex(fileBytes));
                        downloadedFileBytes = AppUtils.concat(downloadedFileBytes, fileBytes);
                        ClassicPrinter.getInstance().onFileChunk(index);
                        return;
                    }
                    default:
                        return;
                }

            case 3:
                switch (subCommand) {
                    case 1: {
                        if (direction != 2 || bytes[9] != 1) {
                            return;
                        }
                        byte[] bytes8 = AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]}));
                        LanlavoLog.info("" + AppUtils.bytesToHex(bytes8));
                        String str2 = AppUtils.utf8ToString(bytes8);
                        LanlavoLog.info("" + str2);
                        // 3/1 decodes the value as UTF-8 text and passes it to
                        // ClassicPrinter.onWiFiListReceived.
                        ClassicPrinter.getInstance().onWiFiListReceived(str2);
                        return;
                    }
                    case 2: {
                        if (direction != 2) {
                            return;
                        }
                        // 接收状态
                        byte b2 = bytes[9];
                        byte[] bytes6 = AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]}));
                        // Status 1 maps result codes 1, 2 and 3 to messages and ignores other
                        // codes. Statuses 2 and 3 pass the first value byte, or 2 when the value
                        // is empty.
                        switch (b2) {
                            case 1:
                                LanlavoLog.info("" + AppUtils.bytesToHex(bytes6));
                                switch (bytes6[0]) {     // 配置结果
                                    case 1:
                                        ClassicPrinter.getInstance().onConfigResult(bytes6[0], "Configure success");
                                        break;
                                    case 2:
                                        ClassicPrinter.getInstance().onConfigResult(bytes6[0], "Configure failed");
                                        break;
                                    case 3:
                                        ClassicPrinter.getInstance().onConfigResult(bytes6[0], "Configure failed - password error");
                                        break;
                                }
                                break;
                            case 2:
                                ClassicPrinter.getInstance().onConfigResult(bytes6.length > 0 ? bytes6[0] : 2, "error");
                                break;
                            case 3:
                                ClassicPrinter.getInstance().onConfigResult(bytes6.length > 0 ? bytes6[0] : 2, "invalid");
                                break;
                        }
                        return;
                    }
                    case 4: {
                        if (direction != 2) {
                            return;
                        }
                        byte b = bytes[9];
                        byte[] bytes5 = AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]}));
                        // 3/4 reports the first value byte to ClassicPrinter.onEthernetStatus only
                        // on status 1.
                        if (b != 1) {
                            return;
                        }
                        LanlavoLog.info("" + AppUtils.bytesToHex(bytes5));
                        ClassicPrinter.getInstance().onEthernetStatus(bytes5[0]);
                        return;
                    }
                    case 6:
                        // 3/6 is a device event; it calls ClassicPrinter.onServerConnected without
                        // reading the content.
                        if (direction == 1) {
                            ClassicPrinter.getInstance().onServerConnected();
                        }
                        return;
                    default:
                        return;
                }

            case 4:
                if (subCommand == 14) {
                    if (direction != 2) {
                        return;
                    }
                    byte b = bytes[9];
                    byte[] bytes6 = AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]}));
                    // 4/14 inverts the codes: status 1 becomes result 0, and statuses 2 and 3
                    // become result 1. Other statuses call nothing.
                    switch (b) {     // 接收状态
                        case 1:
                            LanlavoLog.info("" + AppUtils.bytesToHex(bytes6));
                            ClassicPrinter.getInstance().onTurnOffResult((byte) 0);
                            break;
                        case 2:
                        case 3:
                            ClassicPrinter.getInstance().onTurnOffResult((byte) 1);
                            break;
                    }
                } else if (subCommand == 15 && direction == 1) {
                    LanlavoLog.info("上报蓝牙断开");
                    DeviceSearcher.getInstance().disconnect();
                }
                return;

            case 5:
                switch (subCommand) {
                    case 1: {
                        if (direction != 2 || bytes[9] != 1) {
                            return;
                        }
                        // 5/1 only logs the value as text.
                        String str = AppUtils.utf8ToString(AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]})));
                        LanlavoLog.info("" + str);
                        return;
                    }
                    case 2: {
                        if (direction != 2) {
                            return;
                        }
                        byte[] bytes2 = AppUtils.copyBytes(content, 1, contentLength - 1);
                        int len = AppUtils.bytesToInt(new byte[]{bytes2[0], bytes2[1]});
                        byte[] bytes3 = AppUtils.copyBytes(bytes2, 2, len);
                        Map<Integer, byte[]> data = new LinkedHashMap<>();
                        parseTlv(bytes3, len, data, 0);
                        // 去掉值为0的条目(第一个除外)
                        for (int i = data.size() - 1; i > 0; i--) {
                            if (AppUtils.bytesToInt(data.get(i)) == 0) {
                                data.remove(i);
                            }
                        }
                        int[] intArr = new int[data.size()];
                        int n = 0;
                        for (byte[] item : data.values()) {
                            intArr[n++] = AppUtils.bytesToInt(item);
                        }
                        LanlavoLog.info("" + Arrays.toString(intArr));
                        if (paperWidthsListener != null) {
                            paperWidthsListener.onPaperWidths(intArr);
                        }
                        return;
                    }
                    case 4: {
                        if (direction != 2 || bytes[9] != 1) {
                            return;
                        }
                        int value = AppUtils.bytesToInt(AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]})));
                        LanlavoLog.info("" + value);
                        if (printParamListener != null) {
                            printParamListener.onPrintParam(value);
                        }
                        return;
                    }
                    case 5: {
                        if (direction != 2 || bytes[9] != 1) {
                            return;
                        }
                        int value = AppUtils.bytesToInt(AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]})));
                        LanlavoLog.info("" + value);
                        if (printValueListener != null) {
                            printValueListener.onPrintValue(value);
                        }
                        return;
                    }
                    case 15: {
                        if (direction != 1) {
                            return;
                        }
                        Map<Integer, byte[]> data = new LinkedHashMap<>();
                        parseTlv(content, contentLength, data, 0);
                        // 5/15 is a device event parsed as TLV from the first content byte. Keys 0
                        // to 2 set the three flags to whether their value is above zero. Other
                        // keys are ignored, and missing keys leave their flag false.
                        boolean[] states = new boolean[3];
                        for (Map.Entry<Integer, byte[]> entry : data.entrySet()) {
                            int key = entry.getKey();
                            if (key >= 0 && key < states.length) {
                                states[key] = AppUtils.bytesToInt(entry.getValue()) > 0;
                            }
                        }
                        LanlavoLog.info("设备上报事件（状态）: " + Arrays.toString(states));
                        BlePrinter.getInstance().onDeviceStatus(states);
                        return;
                    }
                    case 16: {
                        if (direction != 2 || bytes[9] != 1) {
                            return;
                        }
                        // 5/16 logs the first value byte as an unsigned number from 0 to 255.
                        int int1 = AppUtils.unsignedByte(AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]}))[0]);
                        LanlavoLog.info("" + int1);
                        return;
                    }
                    case 17: {
                        if (direction != 2 || bytes[9] != 1) {
                            return;
                        }
                        // 5/17 reports success as the constant 1; a failed status returns before
                        // the listener is called.
                        LanlavoLog.info("设置打印浓度成功");
                        if (brightnessListener != null) {
                            brightnessListener.onBrightness(1);
                        }
                        return;
                    }
                    case 18: {
                        if (direction != 2 || bytes[9] != 1) {
                            return;
                        }
                        int value = AppUtils.bytesToInt(AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]})));
                        LanlavoLog.info("" + value);
                        if (printLevelListener != null) {
                            printLevelListener.onPrintLevel(value);
                        }
                        return;
                    }
                    case 25: {
                        if (direction != 2 || bytes[9] != 1) {
                            return;
                        }
                        AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]});
                        LanlavoLog.info("控制打印任务开启: " + AppUtils.bytesToHex(content));
                        // 5/25 only logs; the value is read from content offset 3 like the other
                        // single-value replies.
                        int value = AppUtils.bytesToInt(AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]})));
                        LanlavoLog.info("控制打印任务开启: " + value);
                        return;
                    }
                    case 40: {
                        if (direction != 2 || bytes[9] != 1) {
                            return;
                        }
                        byte[] bytes11 = AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]}));
                        LanlavoLog.info("" + AppUtils.bytesToHex(bytes11));
                        String str2 = AppUtils.utf8ToString(bytes11);
                        LanlavoLog.info("" + str2);
                        if (printInfoListener != null) {
                            printInfoListener.onPrintInfo(str2);
                        }
                        return;
                    }
                    case 43: {
                        if (direction != 1) {
                            return;
                        }
                        // 5/43 is a device event parsed as TLV from the first content byte. With
                        // at least two entries, it passes both raw values to onPowerValues. It
                        // passes the second value divided by 1000 with integer division to
                        // onPowerValue, so 3700 becomes 3. requireNonNull throws if key 0 or key 1
                        // is missing.
                        Map<Integer, byte[]> data = new LinkedHashMap<>();
                        parseTlv(content, contentLength, data, 0);
                        for (int i = 0; i < data.size(); i++) {
                            LanlavoLog.info("" + i + "]: " + AppUtils.bytesToHex(data.get(i)));
                        }
                        if (data.size() >= 2) {
                            int value1 = AppUtils.bytesToInt(Objects.requireNonNull(data.get(0)));
                            int value2 = AppUtils.bytesToInt(Objects.requireNonNull(data.get(1)));
                            BlePrinter.getInstance().onPowerValues(value1, value2);
                            BlePrinter printer = BlePrinter.getInstance();
                            int scaledValue1 = value1 / 1000;
                            printer.onPowerValue(value2 / 1000);
                        }
                        return;
                    }
                    default:
                        return;
                }

            case 6:
                switch (subCommand) {
                    case 2: {
                        if (direction != 2 || bytes[9] != 1) {
                            return;
                        }
                        byte[] bytes2 = AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]}));
                        LanlavoLog.info("" + AppUtils.bytesToHex(bytes2));
                        // 6/2 hands the same value bytes to the BlePrinter and then the
                        // ClassicPrinter singleton.
                        BlePrinter.getInstance().onClockData(bytes2);
                        ClassicPrinter.getInstance().onClockData(bytes2);
                        return;
                    }
                    case 4: {
                        if (direction != 2 || bytes[9] != 1) {
                            return;
                        }
                        int format = AppUtils.bytesToInt(AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]})));
                        LanlavoLog.info("查询时钟显示格式: " + format);
                        if (timeFormatListener != null) {
                            timeFormatListener.onTimeSystemReceived(format);
                        }
                        return;
                    }
                    case 5:
                        // 6/5 reports the value carried in the reply, which may differ from the
                        // one that was sent.
                        if (direction == 2 && bytes[9] == 1) {
                            int format = AppUtils.bytesToInt(AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]})));
                            LanlavoLog.info("设置时钟显示格式成功: " + format);
                            if (timeSetListener != null) {
                                timeSetListener.onTimeSystemSent(format);
                            }
                        }
                        return;
                    case 6: {
                        if (direction != 2 || bytes[9] != 1) {
                            return;
                        }
                        byte[] bytes9 = AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]}));
                        LanlavoLog.info("查询时钟熄屏时间: " + AppUtils.bytesToHex(bytes9));
                        int j7 = AppUtils.bytesToInt(bytes9);
                        LanlavoLog.info("查询时钟熄屏时间: " + j7);
                        if (screenOffReceivedListener != null) {
                            screenOffReceivedListener.onScreenOffTimeReceived(j7);
                        }
                        return;
                    }
                    case 7: {
                        if (direction != 2) {
                            return;
                        }
                        byte status = bytes[9];
                        // 6/7 reports the value on status 1 and -1 on status 2; other statuses
                        // call nothing. The 6/8 and 6/9 branches below follow the same pattern.
                        if (status == 1) {
                            AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]});
                            LanlavoLog.info("设置时钟熄屏时间: " + AppUtils.bytesToHex(content));
                            int value = AppUtils.bytesToInt(AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]})));
                            LanlavoLog.info("设置时钟熄屏时间: " + value);
                            if (screenOffTimeListener != null) {
                                screenOffTimeListener.onScreenOffTimeSent(value);
                            }
                        } else if (status == 2) {
                            if (screenOffTimeListener != null) {
                                screenOffTimeListener.onScreenOffTimeSent(-1);
                            }
                        }
                        return;
                    }
                    case 8: {
                        if (direction != 2) {
                            return;
                        }
                        byte status = bytes[9];
                        if (status == 1) {
                            AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]});
                            LanlavoLog.info("" + AppUtils.bytesToHex(content));
                            int value = AppUtils.bytesToInt(AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]})));
                            LanlavoLog.info("" + value);
                            if (alarmListener != null) {
                                alarmListener.onAlarmSent(value);
                            }
                        } else if (status == 2) {
                            if (alarmListener != null) {
                                alarmListener.onAlarmSent(-1);
                            }
                        }
                        return;
                    }
                    case 9: {
                        if (direction != 2) {
                            return;
                        }
                        byte status = bytes[9];
                        if (status == 1) {
                            AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]});
                            LanlavoLog.info("" + AppUtils.bytesToHex(content));
                            int value = AppUtils.bytesToInt(AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]})));
                            LanlavoLog.info("" + value);
                            if (alarmSetListener != null) {
                                alarmSetListener.onAlarmSet(value);
                            }
                        } else if (status == 2) {
                            if (alarmSetListener != null) {
                                alarmSetListener.onAlarmSet(-1);
                            }
                        }
                        return;
                    }
                    case 10: {
                        if (direction != 2 || bytes[9] != 1) {
                            return;
                        }
                        // 6/10 uses the TLV body layout and cuts it into 64-byte records, each
                        // parsed into its own map. len / 64 drops a trailing partial record, so
                        // 200 bytes give three records with 8 bytes left over. The listener gets
                        // the raw list of maps.
                        byte[] bytes2 = AppUtils.copyBytes(content, 1, contentLength - 1);
                        int len = AppUtils.bytesToInt(new byte[]{bytes2[0], bytes2[1]});
                        byte[] bytes3 = AppUtils.copyBytes(bytes2, 2, len);
                        // 每个闹钟占64字节
                        ArrayList list = new ArrayList<>();
                        for (int i = 0; i < len / 64; i++) {
                            byte[] item = AppUtils.copyBytes(bytes3, i * 64, 64);
                            LanlavoLog.info("" + AppUtils.bytesToHex(item));
                            Map<Integer, byte[]> data = new LinkedHashMap<>();
                            parseTlv(item, item.length, data, 0);
                            list.add(data);
                            for (Map.Entry<Integer, byte[]> entry : data.entrySet()) {
                                LanlavoLog.info("" + i + "]: key: " + entry.getKey().intValue() + ", value: " + AppUtils.bytesToHex(entry.getValue()));
                            }
                        }
                        if (alarmReceivedListener != null) {
                            alarmReceivedListener.onAlarmReceived(list);
                        }
                        return;
                    }
                    case 11: {
                        if (direction != 2 || bytes[9] != 1) {
                            return;
                        }
                        int shutdownAlarm = AppUtils.bytesToInt(AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]})));
                        LanlavoLog.info("查询关机闹钟开关: " + shutdownAlarm);
                        if (shutdownAlarmListener != null) {
                            shutdownAlarmListener.onShutdownAlarm(shutdownAlarm);
                        }
                        return;
                    }
                    case 13: {
                        if (direction != 2 || bytes[9] != 1) {
                            return;
                        }
                        byte[] bytes2 = AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]}));
                        LanlavoLog.info("查询番茄钟时间: " + AppUtils.bytesToHex(bytes2));
                        // Both times are taken as signed bytes, so a byte above 0x7F becomes a
                        // negative int.
                        int[] times = {bytes2[0], bytes2[1]};
                        LanlavoLog.info("查询番茄钟时间: " + Arrays.toString(times));
                        if (tomatoTimeListener != null) {
                            tomatoTimeListener.onTomatoTime(times);
                        }
                        return;
                    }
                    case 15: {
                        if (direction != 2 || bytes[9] != 1) {
                            return;
                        }
                        byte[] bytes2 = AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]}));
                        LanlavoLog.info("查询最近的番茄钟完成个数: " + AppUtils.bytesToHex(bytes2));
                        // 6/15 reads 40 value bytes as 8 rows of 5 unsigned counts, row i starting
                        // at offset i × 5.
                        int[][] counts = new int[8][5];
                        for (int i = 0; i < counts.length; i++) {
                            byte[] row = AppUtils.copyBytes(bytes2, i * 5, 5);
                            for (int j = 0; j < row.length; j++) {
                                counts[i][j] = AppUtils.unsignedByte(row[j]);
                            }
                            LanlavoLog.info("查询最近的番茄钟完成个数[" + i + "]: " + Arrays.toString(counts[i]));
                        }
                        if (tomatoRecentListener != null) {
                            tomatoRecentListener.onTomatoRecent(counts);
                        }
                        return;
                    }
                    case 16: {
                        if (direction != 2 || bytes[9] != 1) {
                            return;
                        }
                        LanlavoLog.info("" + AppUtils.bytesToHex(AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]}))));
                        byte[] bytes2 = AppUtils.copyBytes(content, 1, contentLength - 1);
                        int len = AppUtils.bytesToInt(new byte[]{bytes2[0], bytes2[1]});
                        byte[] bytes3 = AppUtils.copyBytes(bytes2, 2, len);
                        // 每组12字节
                        int count = len / 12;
                        int[][] rows = new int[count][12];
                        for (int i = 0; i < count; i++) {
                            byte[] item = AppUtils.copyBytes(bytes3, i * 12, 12);
                            LanlavoLog.info("" + AppUtils.bytesToHex(item));
                            Map<Integer, byte[]> data = new LinkedHashMap<>();
                            parseTlv(item, item.length, data, 0);
                            int[] values = new int[data.size()];
                            for (Map.Entry<Integer, byte[]> entry : data.entrySet()) {
                                int key = entry.getKey();
                                if (key >= 0 && key < values.length) {
                                    values[key] = AppUtils.bytesToInt(entry.getValue());
                                }
                            }
                            rows[i] = values;
                            LanlavoLog.info("" + i + "]: " + Arrays.toString(values));
                        }
                        if (alarmTonesListener != null) {
                            alarmTonesListener.onAlarmTones(rows);
                        }
                        return;
                    }
                    case 18: {
                        if (direction != 2 || bytes[9] != 1) {
                            return;
                        }
                        LanlavoLog.info("" + AppUtils.bytesToHex(AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]}))));
                        byte[] bytes2 = AppUtils.copyBytes(content, 1, contentLength - 1);
                        int len = AppUtils.bytesToInt(new byte[]{bytes2[0], bytes2[1]});
                        byte[] bytes3 = AppUtils.copyBytes(bytes2, 2, len);
                        // 每组12字节
                        int count = len / 12;
                        int[][] rows = new int[count][12];
                        for (int i = 0; i < count; i++) {
                            byte[] item = AppUtils.copyBytes(bytes3, i * 12, 12);
                            LanlavoLog.info("" + AppUtils.bytesToHex(item));
                            Map<Integer, byte[]> data = new LinkedHashMap<>();
                            parseTlv(item, item.length, data, 0);
                            int[] values = new int[data.size()];
                            for (Map.Entry<Integer, byte[]> entry : data.entrySet()) {
                                int key = entry.getKey();
                                if (key >= 0 && key < values.length) {
                                    values[key] = AppUtils.bytesToInt(entry.getValue());
                                }
                            }
                            rows[i] = values;
                            LanlavoLog.info("" + i + "]: " + Arrays.toString(values));
                        }
                        if (alarmNotesQueryListener != null) {
                            alarmNotesQueryListener.onAlarmNotes(rows);
                        }
                        return;
                    }
                    default:
                        return;
                }

            case 7:
                switch (subCommand) {
                    case 1: {
                        if (direction != 2 || bytes[9] != 1) {
                            return;
                        }
                        byte[] bytes2 = AppUtils.copyBytes(content, 1, contentLength - 1);
                        int len = AppUtils.bytesToInt(new byte[]{bytes2[0], bytes2[1]});
                        byte[] bytes3 = AppUtils.copyBytes(bytes2, 2, len);
                        Map<Integer, byte[]> data = new LinkedHashMap<>();
                        parseTlv(bytes3, len, data, 0);
                        ArrayList<WordbookNeedSync> list = new ArrayList<>();
                        for (int i = 0; i < data.size(); i++) {
                            byte[] item = data.get(i);
                            LanlavoLog.info("" + i + "]: " + AppUtils.bytesToHex(item));
                            if (item != null) {
                                // Each 7/1 entry holds one need-sync byte, two type bytes and four
                                // id bytes, seven bytes in all; a nonzero first byte means the
                                // book needs syncing.
                                byte[] needSyncBytes = AppUtils.copyBytes(item, 0, 1);
                                byte[] bookTypeBytes = AppUtils.copyBytes(item, 1, 2);
                                byte[] bookIdBytes = AppUtils.copyBytes(item, 3, 4);
                                boolean needSync = AppUtils.bytesToInt(needSyncBytes) > 0;
                                int bookType = AppUtils.bytesToInt(bookTypeBytes);
                                long bookId = AppUtils.bytesToLong(bookIdBytes);
                                WordbookNeedSync sync = new WordbookNeedSync();
                                // 全为0xFF的条目无效
                                if (bookType != 0xFFFF || bookId != 4294967295L) {
                                    sync.setNeedSync(needSync);
                                    sync.setBookType(bookType);
                                    sync.setBookId(bookId);
                                    list.add(sync);
                                }
                            }
                        }
                        if (wordbookSyncListener != null) {
                            wordbookSyncListener.onWordbookSync(list);
                        }
                        return;
                    }
                    case 2: {
                        if (direction != 2) {
                            return;
                        }
                        byte status = bytes[9];
                        boolean synced = false;
                        // In 7/2, status 1 gives true when the first value byte is 1, and status 2
                        // gives false. Any other status returns without a callback.
                        if (status == 1) {
                            byte[] bytes2 = AppUtils.copyBytes(content, 3, AppUtils.bytesToInt(new byte[]{bytes[10], bytes[11]}));
                            if (bytes2[0] == 1) {
                                synced = true;
                            }
                            if (synced) {
                                LanlavoLog.info("获取词书同步记录: " + AppUtils.bytesToHex(bytes2));
                            }
                        } else if (status != 2) {
                            return;
                        }
                        ClassicPrinter.getInstance().onSyncRecord(synced);
                        return;
                    }
                    case 3: {
                        if (direction != 2) {
                            return;
                        }
                        byte status = bytes[9];
                        // 7/3 reports status 1 as true and status 2 as false to
                        // ClassicPrinter.onSyncResult; other statuses report nothing.
                        if (status == 1) {
                            LanlavoLog.info("" + AppUtils.bytesToHex(new byte[]{}));
                            ClassicPrinter.getInstance().onSyncResult(true);
                        } else if (status == 2) {
                            ClassicPrinter.getInstance().onSyncResult(false);
                        }
                        return;
                    }
                    case 4: {
                        if (direction != 2) {
                            return;
                        }
                        byte status = bytes[9];
                        LanlavoLog.info("" + (int) status);
                        // 7/4 reports true only for status 1; every other status is reported as
                        // false.
                        if (resetStatusListener != null) {
                            resetStatusListener.onResetStatus(status == 1);
                        }
                        return;
                    }
                    case 5: {
                        if (direction != 2) {
                            return;
                        }
                        byte[] bytes2 = AppUtils.copyBytes(content, 1, contentLength - 1);
                        int len = AppUtils.bytesToInt(new byte[]{bytes2[0], bytes2[1]});
                        byte[] bytes3 = AppUtils.copyBytes(bytes2, 2, len);
                        Map<Integer, byte[]> data = new LinkedHashMap<>();
                        parseTlv(bytes3, len, data, 0);
                        // 7/5 passes the TLV values as raw byte arrays in key order, with null
                        // where a key is missing.
                        ArrayList list = new ArrayList<>();
                        for (int i = 0; i < data.size(); i++) {
                            LanlavoLog.info("词书学习模式 [" + i + "]: " + AppUtils.bytesToHex(data.get(i)));
                            list.add(data.get(i));
                        }
                        ClassicPrinter.getInstance().onStudyModes(list);
                        return;
                    }
                    case 6: {
                        if (direction != 2) {
                            return;
                        }
                        byte status = bytes[9];
                        LanlavoLog.info("" + (int) status);
                        if (studyModeListener != null) {
                            studyModeListener.onSetStudyModeStatus(status == 1);
                        }
                        return;
                    }
                    case 7: {
                        if (direction != 2) {
                            return;
                        }
                        // 7/7 collects the TLV values the same way and hands them to
                        // ClassicPrinter.onStudyRecords.
                        byte[] bytes2 = AppUtils.copyBytes(content, 1, contentLength - 1);
                        int len = AppUtils.bytesToInt(new byte[]{bytes2[0], bytes2[1]});
                        byte[] bytes3 = AppUtils.copyBytes(bytes2, 2, len);
                        Map<Integer, byte[]> data = new LinkedHashMap<>();
                        parseTlv(bytes3, len, data, 0);
                        ArrayList list = new ArrayList<>();
                        if (data.size() > 0) {
                            for (int i = 0; i < data.size(); i++) {
                                list.add(data.get(i));
                            }
                        }
                        ClassicPrinter.getInstance().onStudyRecords(list);
                        return;
                    }
                    case 8: {
                        if (direction != 2) {
                            return;
                        }
                        byte status = bytes[9];
                        LanlavoLog.info("" + (int) status);
                        // 7/8 reports true only for status 1.
                        if (deleteStatusListener != null) {
                            deleteStatusListener.onDeleteStatus(status == 1);
                        }
                        return;
                    }
                    case 9:
                        // 7/9 is a device event, reported to the BlePrinter singleton as a factory
                        // reset.
                        if (direction != 1) {
                            return;
                        }
                        LanlavoLog.info("上报恢复出厂设置");
                        BlePrinter.getInstance().onFactoryReset();
                        return;
                    case 11: {
                        if (direction != 2) {
                            return;
                        }
                        byte status = bytes[9];
                        LanlavoLog.info("" + (int) status);
                        // 7/11 reports true only for status 1.
                        if (noticeDeleteListener != null) {
                            noticeDeleteListener.onNoticeDeviceDeleteRecord(status == 1);
                        }
                        return;
                    }
                    case 51: {
                        if (direction != 2) {
                            return;
                        }
                        byte status = bytes[9];
                        LanlavoLog.info("" + (int) status);
                        // 7/51 reports true only for status 1.
                        if (deepSleepListener != null) {
                            deepSleepListener.onDevDeepSleepStatus(status == 1);
                        }
                        return;
                    }
                    default:
                        return;
                }

            default:
                return;
        }
    }

    /**
     * Frames an empty payload: nine bytes.
     */
    public static byte[] buildEmptyCommandC() {
        byte[] bytes = {};
        return buildFrame(bytes);
    }

    /**
     * The payload is a length field holding 1 and the low eight bits of i: three bytes with no
     * command header.
     */
    public static byte[] buildPaddedCommand(int i) {
        byte[] bytes = {};
        byte[] bytes2 = {(byte) i};
        bytes = AppUtils.concat(bytes, AppUtils.shortToBytesLittleEndian(1));    // 2 byte 数据字节
        bytes = AppUtils.concat(bytes, bytes2);
        return buildFrame(bytes);
    }

    /**
     * Frames an empty payload, the same nine bytes as buildEmptyFrame.
     */
    public static byte[] buildEmptyCommandD() {
        byte[] bytes = {};
        return buildFrame(bytes);
    }

    /**
     * A length field holding 4 and the four bytes of length: six payload bytes with no command
     * header.
     */
    public static byte[] buildLengthCommand(int length) {
        byte[] bytes = {};
        byte[] bytes2 = AppUtils.intToBytesLittleEndian(length);           // 得到4个字节
        bytes = AppUtils.concat(bytes, AppUtils.shortToBytesLittleEndian(bytes2.length));    // 2 byte 数据字节
        bytes = AppUtils.concat(bytes, bytes2);
        return buildFrame(bytes);
    }

    /**
     * Frames an empty payload: nine bytes.
     */
    public static byte[] buildEmptyCommandE() {
        byte[] bytes2 = {};
        return buildFrame(bytes2);
    }

    /**
     * Frames an empty payload: nine bytes.
     */
    public static byte[] buildEmptyCommandF2() {
        byte[] bytes = {};
        return buildFrame(bytes);
    }

    /**
     * Frames an empty payload: nine bytes.
     */
    public static byte[] buildEmptyCommandG() {
        byte[] bytes = {};
        return buildFrame(bytes);
    }
}
