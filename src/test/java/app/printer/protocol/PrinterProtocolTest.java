/*
 * Builds request frames with helpers that follow the wire layout (A5 01, little-endian length,
 * payload, 4-byte checksum, 5A) and compares them with what the PrinterProtocol builders return.
 * Each builder also registers a listener, so every test builds its commands first. It then feeds
 * hand-made reply or report frames through PacketAssembler.receiveData or
 * PacketProtocol.onBytesReceived and checks what reached the listeners. The listeners, the packet
 * type and the receive buffer all live in static state shared across tests, so some tests set the
 * packet type or clear the buffer before they start.
 */
package app.printer.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.print.packet.PacketAssembler;
import app.printer.bluetooth.BlePrinter;
import app.printer.classic.ClassicPrinter;
import checksum.ChecksumCalculator;

@RunWith(RobolectricTestRunner.class)
public class PrinterProtocolTest {

    /**
     * Each int is cut to its low 8 bits, so callers can pass values above 0x7F or shifted values
     * without casts; for example, 0x1234 >> 8 gives 0x12.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    /**
     * Joins the parts in argument order; writeBytes(byte[]) on ByteArrayOutputStream needs Java 11
     * or later.
     */
    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.writeBytes(p);
        return out.toByteArray();
    }

    /**
     * Low byte first; bits above 16 are dropped. For example, 600 (0x0258) becomes 58 02.
     */
    private static byte[] le16(int v) {
        return bytes(v, v >> 8);
    }

    /**
     * Four bytes, low byte first; the sign bits that >> brings in are dropped when bytes()
     * truncates each value.
     */
    private static byte[] le32(int v) {
        return bytes(v, v >> 8, v >> 16, v >> 24);
    }

    /** A5 01 len(2) payload chk(4) 5A */
    private static byte[] frame(byte[] payload) {
        // The checksum covers the payload only, not the A5 01 header or the length field.
        int chk = (int) ChecksumCalculator.calculate(payload, payload.length);
        return cat(bytes(0xA5, 1), le16(payload.length), payload, le32(chk), bytes(0x5A));
    }

    /** Reply frame: cmd sub 02 clen(2) | status dlen(2) data */
    private static byte[] reply(int cmd, int sub, int status, byte[] data) {
        // The content length covers the status byte, the two dlen bytes and the data, so it is
        // always data.length + 3; for example, status 1 with one data byte gives 01 01 00 01, a
        // length of 4.
        byte[] content = cat(bytes(status), le16(data.length), data);
        // A third byte of 2 marks a reply; requests from PrinterProtocol and device reports carry
        // 1 in that place.
        return frame(cat(bytes(cmd, sub, 2), le16(content.length), content));
    }

    /** TLV list: tag (from 1), len(2), value */
    private static byte[] tlv(byte[]... values) {
        byte[] out = new byte[0];
        // Tags are numbered by position, so callers pass values in tag order; an empty value still
        // gets its tag and a length of 00 00.
        for (int i = 0; i < values.length; i++) out = cat(out, bytes(i + 1), le16(values[i].length), values[i]);
        return out;
    }

    @Test
    public void requestFramesCarryCommandLengthDataAndChecksum() {
        // Payload 06 06 01 00 00 is cmd 6, sub 6, type 1 and a content length of zero; the
        // listener is not needed to build the frame.
        assertArrayEquals(frame(bytes(0x06, 0x06, 0x01, 0x00, 0x00)), PrinterProtocol.queryScreenOffTime(s -> { }));
        // The sensitivity value 3 is sent as a single content byte after the length 01 00.
        assertArrayEquals(frame(bytes(0x05, 0x11, 0x01, 0x01, 0x00, 3)), PrinterProtocol.createSetSensitivityCommand(3, r -> { }));
        // device id goes into bytes 5-6, little-endian
        assertArrayEquals(frame(bytes(0x05, 0x16, 0x01, 0x02, 0x00, 0x34, 0x12)), PrinterProtocol.buildDeviceIdCommand(0x1234));
        // the frame checksum is CRC-16/XMODEM: its standard check value
        assertEquals(0x31C3, ChecksumCalculator.calculate("123456789".getBytes(StandardCharsets.US_ASCII), 9));
        // the padded command carries its one data byte
        assertArrayEquals(frame(bytes(0x01, 0x00, 5)), PrinterProtocol.buildPaddedCommand(5));
    }

    @Test
    public void valueRepliesReachTheirListeners() {
        // One slot per listener, so the final assertion also shows that no reply reached the wrong
        // listener.
        int[] got = new int[5];
        PrinterProtocol.queryTimeSystem(v -> got[0] = v);
        PrinterProtocol.buildScreenOffTimeCommand(30, v -> got[1] = v);
        PrinterProtocol.buildAlarmDataCommand(new byte[4], v -> got[2] = v);
        PrinterProtocol.buildAlarmCommand(2, v -> got[3] = v);
        PrinterProtocol.createGetSensitivityCommand(v -> got[4] = v);
        // Each reply names its command in cmd and sub, for example 6/7 for the screen-off time.
        // That value arrives as four little-endian bytes, while the other values are one byte
        // each.
        PacketAssembler.receiveData(reply(6, 4, 1, bytes(1)));
        PacketAssembler.receiveData(reply(6, 7, 1, le32(30)));
        PacketAssembler.receiveData(reply(6, 8, 1, bytes(7)));
        PacketAssembler.receiveData(reply(6, 9, 1, bytes(2)));
        PacketAssembler.receiveData(reply(5, 18, 1, bytes(4)));
        assertArrayEquals(new int[]{1, 30, 7, 2, 4}, got);
    }

    @Test
    public void timeFormatAckDoesNotReachScreenOffListener() {
        // -9 marks "never called", because 0 and 1 are both real values.
        int[] got = {-9, -9};
        PrinterProtocol.queryScreenOffTime(v -> got[0] = v);
        PrinterProtocol.buildTimeSystemCommand(1, v -> got[1] = v);
        // Both listeners are pending, but only the time-system listener takes this 6/5 reply, so
        // got[0] stays at -9.
        PacketAssembler.receiveData(reply(6, 5, 1, bytes(1)));
        assertArrayEquals(new int[]{-9, 1}, got);
    }

    @Test
    public void tlvRepliesAreDecoded() {
        List<Object> got = new ArrayList<>();
        PrinterProtocol.buildPaperWidthsCommand(got::add);
        PrinterProtocol.buildDeviceInfoQueryCommand((a, b, c, d) -> got.add(a + "|" + b + "|" + c + "|" + d));
        // zero entries (but the first) are dropped
        PacketAssembler.receiveData(reply(5, 2, 1, tlv(le16(58), le16(0), le16(80))));
        PacketAssembler.receiveData(reply(1, 23, 1, tlv("P2S".getBytes(), "SN1".getBytes(), "1.0".getBytes())));
        // The paper-width listener receives an int[]; 58 and 80 are kept and the 0 between them is
        // left out.
        assertArrayEquals(new int[]{58, 80}, (int[]) got.get(0));
        // The reply has only three tags, yet the fourth listener argument equals the first tag's
        // value.
        assertEquals("P2S|SN1|1.0|P2S", got.get(1));
    }

    @Test
    public void stringAndStatusRepliesReachTheirListeners() {
        List<Object> got = new ArrayList<>();
        PrinterProtocol.buildSoftwareVersionCommand(got::add);
        PrinterProtocol.buildDeviceStatusCommand(got::add);
        PrinterProtocol.buildResetStatusCommand(1, 2, 0, got::add);
        // The version string is the reply's data read as text. The device-status listener receives
        // the status byte itself (2), with no data, and the reset listener receives true for
        // status 1.
        PacketAssembler.receiveData(reply(1, 7, 1, "V1.2.3".getBytes()));
        PacketAssembler.receiveData(reply(1, 32, 2, new byte[0]));
        PacketAssembler.receiveData(reply(7, 4, 1, new byte[0]));
        assertEquals(List.of("V1.2.3", 2, true), got);
    }

    @Test
    public void fragmentedReplyIsJoinedAndSetsProtocolVersion() {
        // The packet type is shared static state, so it is set here to give this test a known
        // start.
        ReceiveBuffer.setPacketType(0);
        int[] got = {-1};
        PrinterProtocol.buildPowerOffCommand(v -> got[0] = v);
        byte[] f = reply(1, 9, 1, le16(600));
        // The first chunk holds only A5 01 and the two length bytes, so the assembler must keep
        // them until the rest arrives; the listener fires only after the second call.
        PacketAssembler.receiveData(Arrays.copyOfRange(f, 0, 4));
        PacketAssembler.receiveData(Arrays.copyOfRange(f, 4, f.length));
        assertEquals(600, got[0]);
        // The protocol version is read after a complete A5-framed reply has been taken in, and it
        // must then be 2.
        assertEquals(2, ReceiveBuffer.getProtocolVersion());
    }

    @Test
    public void strayBytesAndJoinedPacketsAreSeparated() {
        int[] got = {-1, -1};
        PrinterProtocol.buildPowerOffCommand(v -> got[0] = v);
        PrinterProtocol.queryTimeSystem(v -> got[1] = v);
        byte[] first = reply(1, 9, 1, le16(600));
        byte[] second = reply(6, 4, 1, bytes(1));
        // a type 3 chunk that ends in '}' but is no packet is dropped
        ReceiveBuffer.setPacketType(3);
        PacketAssembler.receiveData(bytes('x', '}'));
        // The framed replies below are fed with packet type 2.
        ReceiveBuffer.setPacketType(2);
        // a stray byte before a reply is dropped
        PacketAssembler.receiveData(cat(bytes(0x33), first));
        assertEquals(600, got[0]);
        // PacketProtocol: a stray byte, a whole packet and the start of the next in one chunk
        got[0] = -1;
        // Cleared so that the PacketProtocol path starts from an empty buffer, with no bytes left
        // over from the PacketAssembler calls above.
        ReceiveBuffer.clearBuffer();
        // The second reply is cut after 6 bytes (A5 01, the length, cmd and sub), so its listener
        // can fire only after the call on the next line.
        PacketProtocol.onBytesReceived(cat(bytes(0x33), first, Arrays.copyOfRange(second, 0, 6)));
        PacketProtocol.onBytesReceived(Arrays.copyOfRange(second, 6, second.length));
        assertArrayEquals(new int[]{600, 1}, got);
        // splitBytes on 1 2 3 4 with arguments 1 and 2 yields 2 3 and then the remainder 4.
        assertArrayEquals(new byte[][]{bytes(2, 3), bytes(4)}, app.util.AppUtils.splitBytes(bytes(1, 2, 3, 4), 1, 2));
    }

    /** Device report frame: cmd sub 01 clen(2) content */
    private static byte[] report(int cmd, int sub, byte[] content) {
        // Reports carry type 1 and their content directly, with no status byte or data length.
        return frame(cat(bytes(cmd, sub, 1), le16(content.length), content));
    }

    @Test
    public void classicRepliesWithoutDataOrWithPadding() {
        List<Object> got = new ArrayList<>();
        ClassicPrinter.getInstance().getCalendarRecord(8, 1, new ClassicPrinter.CalendarCallback() {
            public void onSuccess(byte[] data) { got.add(Arrays.toString(data)); }
            public void onFailed(int code, String message) { got.add(message); }
        });
        // a chunk left from an aborted transfer, then a new transfer of one chunk, then a file end with no chunk
        PacketAssembler.receiveData(report(2, 6, cat(le16(0), le16(1), bytes(0x11))));
        // A 2/4 report starts a transfer, with tag 1 holding 8 (the record type asked for above)
        // and tag 2 holding a 4-byte value of 1.
        PacketAssembler.receiveData(report(2, 4, tlv(bytes(8), le32(1))));
        PacketAssembler.receiveData(report(2, 6, cat(le16(0), le16(1), bytes(0x22))));
        // The first file end delivers the single chunk 0x22 to onSuccess; the leftover 0x11 chunk
        // (17) sent before the transfer began does not appear in the record.
        PacketAssembler.receiveData(report(2, 5, new byte[0]));
        PacketAssembler.receiveData(report(2, 5, new byte[0]));
        ClassicPrinter.getInstance().configWiFi("ssid", "pw", new ClassicPrinter.WiFiConfigCallback() {
            public void onFailed(int code, String msg) { got.add(msg); }
            public void onSuccess() { got.add("configured"); }
        });
        // Status 2 is not a success, so "configured" never appears in the list.
        PacketAssembler.receiveData(reply(3, 2, 2, new byte[0]));
        // a list padded with an all-FF entry
        PrinterProtocol.buildWordbookSyncCommand(list -> got.add(list.size()));
        // One real entry (type 1, a length of 6 and the value 9) plus an entry made only of FF
        // bytes; the listener receives a list of size 1, so the padding entry is left out.
        PacketAssembler.receiveData(reply(7, 1, 1, tlv(cat(bytes(1), le16(6), le32(9)), bytes(0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF))));
        // Exactly three entries: the record [34], one failure message "error" and the wordbook
        // count.
        assertEquals(List.of("[34]", "error", 1), got);
    }

    @Test
    public void uploadRepliesDriveUploadListener() {
        List<String> got = new ArrayList<>();
        BlePrinter.UploadListener listener = new BlePrinter.UploadListener() {
            public void onUploadStart() { got.add("start"); }
            public void onUploadProgress(int count) { got.add("progress " + count); }
            public void onUploadFinish() { got.add("finish"); }
            public void onUploadFailed() { got.add("failed"); }
        };
        // The PrintTask values travel as TLVs, with 6 in a 2-byte tag 1 and 9 in a 4-byte tag 2,
        // under cmd 2, sub 1, type 1.
        byte[] request = PrinterProtocol.buildUploadCommand(new PrintTask(6, 9), listener);
        byte[] tlvs = tlv(le16(6), le32(9));
        assertArrayEquals(frame(cat(bytes(2, 1, 1), le16(tlvs.length), tlvs)), request);
        // A 2/1 reply triggers onUploadStart.
        PacketAssembler.receiveData(reply(2, 1, 1, new byte[0]));
        byte[] chunk = PrinterProtocol.buildDataPacket(bytes(0xAA, 0xBB));
        // The content length 6 covers a little-endian 1, the data length 2 and the two data bytes.
        assertArrayEquals(frame(bytes(2, 3, 1, 6, 0, 1, 0, 2, 0, 0xAA, 0xBB)), chunk);
        // A 2/3 reply reports progress with a count of 1, and the 2/2 reply on the next line
        // finishes the upload.
        PacketAssembler.receiveData(reply(2, 3, 1, new byte[0]));
        PacketAssembler.receiveData(reply(2, 2, 1, new byte[0]));
        assertEquals(List.of("start", "progress 1", "finish"), got);
    }

    @Test
    public void singleByteRepliesReachPrintListeners() {
        List<String> got = new ArrayList<>();
        byte[] command = InksiCommandProtocol.buildPrintCommand(100, () -> got.add("printed"));
        byte[] body = Arrays.copyOfRange(command, 0, command.length - 2);
        // This command ends in a big-endian 16-bit Crc16 of every byte before it, unlike the A5
        // frames' little-endian 4-byte field. & 0xFFFF keeps the low 16 bits before bytes() splits
        // them into a high and a low byte.
        int crc = (int) checksum.Crc16.compute(body, body.length) & 0xFFFF;
        assertArrayEquals(bytes(crc >> 8, crc), Arrays.copyOfRange(command, command.length - 2, command.length));
        // The status listener is a static field set directly, so it stays in place across tests
        // until a reply clears it.
        InksiCommandProtocol.pendingStatusListener = new BlePrinter.OnSendPrintDataListener() {
            public void onFinished() { got.add("finished"); }
            public void onTransferEnd() { got.add("end"); }
            public void onReceived() { got.add("received"); }
        };
        // Single-byte replies 'R', 'D' and 'N' map to onReceived, onTransferEnd and the print
        // command's own listener. After 'N' the static status listener is null again.
        PacketAssembler.receiveData(bytes('R'));
        PacketAssembler.receiveData(bytes('D'));
        PacketAssembler.receiveData(bytes('N'));
        assertEquals(List.of("received", "end", "printed"), got);
        assertNull(InksiCommandProtocol.pendingStatusListener);
    }
}
