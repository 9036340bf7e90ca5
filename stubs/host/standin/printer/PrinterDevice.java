// Stands in for the printer itself (the device the SDK's BlePrinter / ClassicPrinter talk to): its request handling,
// independent of the link. receive(bytes) takes what the app wrote, cuts it into frames and returns what the printer
// sends back: A5 reply frames (A5 01 len payload chk 5A, payload = cmd sub 02 clen content, content = status dlen data)
// computed from its own state, and the one-byte print flow reports 'R' (data packet received), 'D' (transfer end)
// and 'N' (print finished). Links (BLE: BleLink; classic: its own file) carry the bytes both ways.
package standin.printer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import checksum.ChecksumCalculator;

public class PrinterDevice {

    // ---- state (tests may change it) ----
    public String name;
    public String model = "P2S";
    public String sn = "SN0001";
    public String version = "1.2.3";
    public String protocolVersion = "2";
    public int battery = 80;
    public int maxPacketLength = 512;
    public int[] paperWidths = {58, 80};
    public LocalDateTime clock = LocalDateTime.of(2024, 5, 6, 7, 8, 9);
    public int tomatoWork = 25;
    public int tomatoBreak = 5;
    public int[][] tomatoCounts = new int[8][5];
    /** alarm id -> TLV record as the app sent it */
    public final Map<Integer, byte[]> alarms = new LinkedHashMap<>();
    /** tone id (1..4) -> {on, type} and note id (1..2) -> {on, type} */
    public final Map<Integer, int[]> tones = new LinkedHashMap<>();
    public final Map<Integer, int[]> notes = new LinkedHashMap<>();
    /** int settings by (cmd << 8 | sub) of their query */
    public final Map<Integer, Integer> settings = new HashMap<>();

    // ---- what it was sent ----
    public final List<int[]> requests = new ArrayList<>();

    /** More request handling (the classic-link jobs: ClassicDevice); true when it answered. */
    public interface Requests {
        boolean handle(int cmd, int sub, byte[] content, List<byte[]> out);
    }

    public Requests extra;
    public final ByteArrayOutputStream printData = new ByteArrayOutputStream();
    public int printJobs;
    public final ByteArrayOutputStream uploaded = new ByteArrayOutputStream();
    public int uploadType = -1;

    private long printExpected = -1;
    private long uploadSize;
    private byte[] in = new byte[0];

    private static final int Q_POWER_OFF = 0x0109, Q_SENSITIVITY = 0x0512, Q_TIME_FORMAT = 0x0604,
            Q_SCREEN_OFF = 0x0606, Q_POWER_OFF_ALARM = 0x060B;
    /** set command -> the query that reads the same value */
    private static final Map<Integer, Integer> SET_TO_QUERY = new HashMap<>();

    static {
        SET_TO_QUERY.put(0x0511, Q_SENSITIVITY);
        SET_TO_QUERY.put(0x0605, Q_TIME_FORMAT);
        SET_TO_QUERY.put(0x0607, Q_SCREEN_OFF);
        SET_TO_QUERY.put(0x060C, Q_POWER_OFF_ALARM);
    }

    public PrinterDevice(String name) {
        this.name = name;
        settings.put(Q_POWER_OFF, 30);
        settings.put(Q_SENSITIVITY, 1);
        settings.put(Q_TIME_FORMAT, 1);
        settings.put(Q_SCREEN_OFF, 60);
        settings.put(Q_POWER_OFF_ALARM, 0);
        for (int id = 1; id <= 4; id++) tones.put(id, new int[]{1, 0});
        for (int id = 1; id <= 2; id++) notes.put(id, new int[]{0, 0});
    }

    /** Bytes from the app; returns the messages the printer sends back, in order. */
    public synchronized List<byte[]> receive(byte[] bytes) {
        List<byte[]> out = new ArrayList<>();
        in = concat(in, bytes);
        while (in.length > 0) {
            int total = frameLength(in);
            if (total < 0) {
                in = slice(in, 1, in.length - 1); // not a frame start: skip
                continue;
            }
            if (total == 0 || in.length < total) {
                break; // wait for the rest
            }
            byte[] frame = slice(in, 0, total);
            in = slice(in, total, in.length - total);
            handleFrame(frame, out);
        }
        return out;
    }

    /** A device report (dir 1) for the given command, e.g. a status event. */
    public byte[] report(int cmd, int sub, byte[] content) {
        byte[] payload = concat(new byte[]{(byte) cmd, (byte) sub, 1}, concat(le16(content.length), content));
        return frame(payload);
    }

    // -1: not a frame start, 0: need more bytes, else the whole frame length
    private static int frameLength(byte[] b) {
        switch (b[0]) {
            case (byte) 0xA5:
                return b.length < 4 ? 0 : u16(b, 2) + 9;
            case 0x17: // print command: 17 len(2) ~len(2) body crc(2)
                return b.length < 3 ? 0 : u16(b, 1) + 7;
            case 0x02: // legacy data packet: 02 check idx len(2) data chk(4) 03
                return b.length < 5 ? 0 : u16(b, 3) + 10;
            case 0x07: // indexed data packet: 07 check idx size len(2) chk(4) sum data
                return b.length < 6 ? 0 : u16(b, 4) + 11;
            default:
                return -1;
        }
    }

    private void handleFrame(byte[] f, List<byte[]> out) {
        switch (f[0]) {
            case 0x17: {
                // body: 01 00 00 00, command(2), 00, length(4), 00
                printExpected = u32(f, 12);
                printData.reset();
                printJobs++;
                checkPrintEnd(out);
                return;
            }
            case 0x02:
                printed(slice(f, 5, u16(f, 3)), out);
                return;
            case 0x07:
                printed(slice(f, 11, u16(f, 4)), out);
                return;
            default:
                break;
        }
        byte[] p = slice(f, 4, u16(f, 2));
        if (p.length < 5) {
            return;
        }
        int cmd = p[0] & 0xff, sub = p[1] & 0xff;
        byte[] c = slice(p, 5, Math.min(u16(p, 3), p.length - 5));
        requests.add(new int[]{cmd, sub});
        int code = cmd << 8 | sub;
        if (extra != null && extra.handle(cmd, sub, c, out)) {
            return;
        }
        switch (code) {
            case 0x0102: out.add(ok(cmd, sub, utf8(name))); return;
            case 0x0107: out.add(ok(cmd, sub, utf8(version))); return;
            case 0x0114: out.add(ok(cmd, sub, le32(maxPacketLength))); return;
            case 0x0115: out.add(ok(cmd, sub, utf8(protocolVersion))); return;
            case 0x0117: out.add(reply(cmd, sub, 1, tlv(utf8(model), utf8(sn), utf8(version), utf8(name)))); return;
            case 0x0118: out.add(reply(cmd, sub, battery, new byte[0])); return; // the status byte carries the level
            case 0x0502: {
                byte[][] values = new byte[paperWidths.length][];
                for (int i = 0; i < values.length; i++) values[i] = new byte[]{(byte) paperWidths[i]};
                out.add(reply(cmd, sub, 1, tlv(values)));
                return;
            }
            case 0x0602: {
                LocalDateTime t = clock;
                out.add(ok(cmd, sub, new byte[]{(byte) (t.getYear() / 100), (byte) (t.getYear() % 100), (byte) t.getMonthValue(),
                        (byte) t.getDayOfMonth(), (byte) t.getHour(), (byte) t.getMinute(), (byte) t.getSecond()}));
                return;
            }
            case 0x0603: // set clock: year as two bytes (20, 25), then month day hour minute second
                clock = LocalDateTime.of(c[0] * 100 + c[1], c[2], c[3], c[4], c[5], c[6]);
                out.add(ok(cmd, sub, new byte[0]));
                return;
            case 0x0608: { // add or replace an alarm: TLV record, tag 1 = id
                Map<Integer, byte[]> fields = parseTlv(c);
                byte[] id = fields.get(1);
                if (id == null) {
                    out.add(reply(cmd, sub, 2, new byte[0]));
                    return;
                }
                alarms.put(id[0] & 0xff, c);
                out.add(ok(cmd, sub, new byte[]{id[0]}));
                return;
            }
            case 0x0609: { // delete alarm by id
                int id = (int) u32(c, 0);
                out.add(alarms.remove(id) != null ? ok(cmd, sub, new byte[]{(byte) id}) : reply(cmd, sub, 2, new byte[0]));
                return;
            }
            case 0x060A: { // alarms, 64 bytes each
                byte[] all = new byte[0];
                for (byte[] record : alarms.values()) {
                    byte[] padded = new byte[64];
                    System.arraycopy(record, 0, padded, 0, Math.min(64, record.length));
                    all = concat(all, padded);
                }
                out.add(ok(cmd, sub, all));
                return;
            }
            case 0x060D: out.add(ok(cmd, sub, new byte[]{(byte) tomatoWork, (byte) tomatoBreak})); return;
            case 0x060E:
                tomatoWork = c[0] & 0xff;
                tomatoBreak = c[1] & 0xff;
                out.add(ok(cmd, sub, new byte[]{1}));
                return;
            case 0x060F: {
                byte[] counts = new byte[40];
                for (int i = 0; i < 8; i++) for (int j = 0; j < 5; j++) counts[i * 5 + j] = (byte) tomatoCounts[i][j];
                out.add(ok(cmd, sub, counts));
                return;
            }
            case 0x0610: out.add(ok(cmd, sub, switchRows(tones))); return;
            case 0x0612: out.add(ok(cmd, sub, switchRows(notes))); return;
            case 0x0611: setSwitches(tones, c); out.add(ok(cmd, sub, new byte[0])); return;
            case 0x0613: setSwitches(notes, c); out.add(ok(cmd, sub, new byte[0])); return;
            case 0x0201: { // file transfer start: TLV 1 type, 2 size
                Map<Integer, byte[]> fields = parseTlv(c);
                uploadType = fields.containsKey(1) ? u16(fields.get(1), 0) : -1;
                uploadSize = fields.containsKey(2) ? u32(fields.get(2), 0) : 0;
                uploaded.reset();
                out.add(ok(cmd, sub, new byte[0]));
                return;
            }
            case 0x0203: { // chunk: seq(2) len(2) data
                byte[] data = slice(c, 4, u16(c, 2));
                uploaded.write(data, 0, data.length);
                out.add(ok(cmd, sub, slice(c, 0, 2)));
                if (uploaded.size() >= uploadSize) {
                    out.add(ok(2, 2, new byte[0]));
                }
                return;
            }
            case 0x051B: // wrapped print block: id(2) size(2) 01 width(2) num(2) 00 blkLen(2) blk
                printed(slice(c, 12, u16(c, 10)), out);
                return;
            default:
                break;
        }
        Integer query = SET_TO_QUERY.get(code);
        if (query != null && c.length > 0) {
            int value = (int) (c.length >= 4 ? u32(c, 0) : c.length >= 2 ? u16(c, 0) : c[0] & 0xff);
            settings.put(query, value);
            out.add(ok(cmd, sub, le32(value)));
        } else if (settings.containsKey(code)) {
            out.add(ok(cmd, sub, le32(settings.get(code))));
        } else {
            out.add(reply(cmd, sub, 3, new byte[0])); // unsupported
        }
    }

    private void printed(byte[] data, List<byte[]> out) {
        printData.write(data, 0, data.length);
        out.add(new byte[]{'R'});
        checkPrintEnd(out);
    }

    private void checkPrintEnd(List<byte[]> out) {
        if (printExpected >= 0 && printData.size() >= printExpected) {
            printExpected = -1;
            out.add(new byte[]{'D'});
            out.add(new byte[]{'N'});
        }
    }

    // rows of three TLV bytes (1 id, 2 on, 3 type), 12 bytes a row
    private static byte[] switchRows(Map<Integer, int[]> switches) {
        byte[] all = new byte[0];
        for (Map.Entry<Integer, int[]> e : switches.entrySet()) {
            all = concat(all, tlv(new byte[]{(byte) (int) e.getKey()}, new byte[]{(byte) e.getValue()[0]}, new byte[]{(byte) e.getValue()[1]}));
        }
        return all;
    }

    // the same rows, as the app sends them to set switches
    private static void setSwitches(Map<Integer, int[]> switches, byte[] c) {
        for (int pos = 0; pos + 12 <= c.length; pos += 12) {
            Map<Integer, byte[]> row = parseTlv(slice(c, pos, 12));
            switches.put(row.get(1)[0] & 0xff, new int[]{row.get(2)[0], row.get(3)[0]});
        }
    }

    private static Map<Integer, byte[]> parseTlv(byte[] c) {
        Map<Integer, byte[]> fields = new HashMap<>();
        for (int pos = 0; pos + 3 <= c.length; ) {
            int len = u16(c, pos + 1);
            fields.put(c[pos] & 0xff, slice(c, pos + 3, Math.min(len, c.length - pos - 3)));
            pos += 3 + len;
        }
        return fields;
    }

    // ---- framing ----

    private static byte[] ok(int cmd, int sub, byte[] data) {
        return reply(cmd, sub, 1, data);
    }

    private static byte[] reply(int cmd, int sub, int status, byte[] data) {
        byte[] content = concat(new byte[]{(byte) status}, concat(le16(data.length), data));
        return frame(concat(new byte[]{(byte) cmd, (byte) sub, 2}, concat(le16(content.length), content)));
    }

    private static byte[] frame(byte[] payload) {
        byte[] head = concat(new byte[]{(byte) 0xA5, 1}, le16(payload.length));
        long chk = ChecksumCalculator.calculate(payload, payload.length);
        return concat(concat(head, payload), concat(le32((int) chk), new byte[]{0x5A}));
    }

    // tags 1..n
    private static byte[] tlv(byte[]... values) {
        byte[] all = new byte[0];
        for (int i = 0; i < values.length; i++) {
            all = concat(all, concat(new byte[]{(byte) (i + 1)}, concat(le16(values[i].length), values[i])));
        }
        return all;
    }

    private static byte[] utf8(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] le16(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8)};
    }

    private static byte[] le32(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    private static int u16(byte[] b, int pos) {
        return pos + 1 < b.length ? (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8 : 0;
    }

    private static long u32(byte[] b, int pos) {
        return pos + 3 < b.length
                ? (b[pos] & 0xffL) | (b[pos + 1] & 0xffL) << 8 | (b[pos + 2] & 0xffL) << 16 | (b[pos + 3] & 0xffL) << 24 : 0;
    }

    private static byte[] slice(byte[] b, int from, int len) {
        len = Math.max(0, Math.min(len, b.length - from));
        byte[] r = new byte[len];
        System.arraycopy(b, from, r, 0, len);
        return r;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
