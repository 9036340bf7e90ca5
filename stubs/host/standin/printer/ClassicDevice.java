// Stands in for the classic-link (RFCOMM) devices' own jobs on top of PrinterDevice: word card (wordbooks pushed as
// files, study modes, sync, binding), cloud box (Wi-Fi networks it sees, Wi-Fi and Ethernet
// state, server link report) and the factory test mode (items, report, SN and key). Plugged into PrinterDevice.extra;
// every answer is computed from this state and from what the app sent. Frames as in PrinterDevice.
package standin.printer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.util.AppUtils;
import checksum.ChecksumCalculator;

public class ClassicDevice implements PrinterDevice.Requests {

    /** A wordbook on the device. */
    public static final class Book {
        public final int type;
        public final long id;
        public byte[] content = new byte[0];
        public byte[] progress = new byte[0];
        public int learned;
        public int synced;

        Book(int type, long id) {
            this.type = type;
            this.id = id;
        }
    }

    public final PrinterDevice printer;
    /** DeviceInfo.CATEGORY_*: 2 cloud box, 3 word card. */
    public int category = 3;
    public int maxCache = 4096;
    public String key = "ffffffffffffffff";
    /** md5 text of the bound id, null when unbound */
    public String boundTo;
    public final Map<Long, Book> books = new LinkedHashMap<>();
    public boolean syncing;
    public boolean sleeping;
    public boolean bluetoothOn = true;
    /** Wi-Fi networks in reach: SSID -> password */
    public final Map<String, String> networks = new LinkedHashMap<>();
    public String wifiSsid;
    /** 0 disconnected, 1 connected, 2 connecting */
    public int ethernet;
    public boolean serverUp;
    public boolean testMode;
    /** items (1..7) that fail their test */
    public final List<Integer> failingItems = new ArrayList<>();
    /** charge, key flags, lcd, bt, adc, mcu, rtc */
    public byte[] report = new byte[7];

    private Book receiving;
    private long receivingSize;
    private int receivingType;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public ClassicDevice(PrinterDevice printer) {
        this.printer = printer;
        printer.extra = this;
    }

    public Book book(int type, long id) {
        Book b = books.get(id);
        if (b == null) {
            b = new Book(type, id);
            books.put(id, b);
        }
        return b;
    }

    @Override
    public synchronized boolean handle(int cmd, int sub, byte[] c, List<byte[]> out) {
        switch (cmd << 8 | sub) {
            case 0x0103: // set SN: len(2) text
                printer.sn = text(c);
                out.add(reply(cmd, sub, 1, new byte[0]));
                return true;
            case 0x0118: { // set key (the default key asks the battery level)
                String k = text(c);
                if (k.equals("ffffffffffffffff")) {
                    return false;
                }
                key = k;
                out.add(reply(cmd, sub, 1, new byte[0]));
                return true;
            }
            case 0x0120: // device status: the category
                out.add(reply(cmd, sub, category, new byte[0]));
                return true;
            case 0x0132: // binding status of md5(id): 0 another user, 1 this one, 2 unbound
                out.add(reply(cmd, sub, 1, AppUtils.intToBytesLittleEndian(boundTo == null ? 2 : boundTo.equals(text(c)) ? 1 : 0)));
                return true;
            case 0x0134: // unbind
                boundTo = null;
                out.add(reply(cmd, sub, 1, new byte[0]));
                return true;
            case 0x0505: // max cache
                out.add(reply(cmd, sub, 1, AppUtils.intToBytesLittleEndian(maxCache)));
                return true;
            case 0x0201: { // file start: 1 file type, 2 size, 3 book type, 4 book id
                Map<Integer, byte[]> f = tlv(c);
                if (!f.containsKey(3)) {
                    receiving = null;
                    return false; // firmware and the like: PrinterDevice takes it
                }
                receivingType = AppUtils.bytesToInt(f.get(1));
                receivingSize = AppUtils.bytesToLong(f.get(2));
                receiving = book(AppUtils.bytesToInt(f.get(3)), AppUtils.bytesToLong(f.get(4)));
                received.reset();
                out.add(reply(cmd, sub, 1, new byte[0]));
                return true;
            }
            case 0x0203: { // chunk: seq(2) len(2) data
                if (receiving == null) {
                    return false;
                }
                int len = AppUtils.bytesToInt(AppUtils.copyBytes(c, 2, 2));
                received.write(c, 4, Math.min(len, c.length - 4));
                out.add(reply(cmd, sub, 1, AppUtils.copyBytes(c, 0, 2)));
                if (received.size() >= receivingSize) {
                    if (receivingType == 7) {
                        receiving.progress = received.toByteArray();
                    } else {
                        receiving.content = received.toByteArray();
                    }
                    receiving = null;
                    out.add(reply(2, 2, 1, new byte[0]));
                }
                return true;
            }
            case 0x0301: { // Wi-Fi networks, one SSID a line
                out.add(reply(cmd, sub, 1, utf8(String.join("\n", networks.keySet()))));
                return true;
            }
            case 0x011F: { // Wi-Fi config: 1 ssid, 2 password -> 1 ok, 2 failed, 3 wrong password
                Map<Integer, byte[]> f = tlv(c);
                String ssid = new String(f.get(1), StandardCharsets.UTF_8);
                String pwd = new String(f.get(2), StandardCharsets.UTF_8);
                int result = !networks.containsKey(ssid) ? 2 : networks.get(ssid).equals(pwd) ? 1 : 3;
                if (result == 1) {
                    wifiSsid = ssid;
                }
                out.add(reply(3, 2, 1, new byte[]{(byte) result}));
                return true;
            }
            case 0x0304:
                out.add(reply(cmd, sub, 1, new byte[]{(byte) ethernet}));
                if (ethernet == 1 && serverUp) {
                    out.add(printer.report(3, 6, new byte[0]));
                }
                return true;
            case 0x040E:
                bluetoothOn = false;
                out.add(reply(cmd, sub, 1, new byte[0]));
                return true;
            case 0x0701: { // books: needSync(1) type(2) id(4)
                List<byte[]> items = new ArrayList<>();
                for (Book b : books.values()) {
                    items.add(concat(new byte[]{(byte) (b.learned != b.synced ? 1 : 0)}, bookKey(b)));
                }
                out.add(reply(cmd, sub, 1, tlvList(items)));
                return true;
            }
            case 0x0702:
                syncing = true;
                out.add(reply(cmd, sub, 1, new byte[]{0}));
                return true;
            case 0x0703:
                syncing = false;
                for (Book b : books.values()) {
                    b.synced = b.learned;
                }
                out.add(reply(cmd, sub, 1, new byte[0]));
                return true;
            case 0x0704: { // reset a book's study
                Book b = bookOf(c);
                if (b != null) {
                    b.learned = 0;
                    b.progress = new byte[0];
                }
                out.add(reply(cmd, sub, b != null ? 1 : 2, new byte[0]));
                return true;
            }
            case 0x0705: { // study records as the app sends them: type(2) id(4) words(2)
                List<byte[]> items = new ArrayList<>();
                for (Book b : books.values()) {
                    items.add(concat(bookKey(b), AppUtils.shortToBytesLittleEndian(b.learned)));
                }
                out.add(reply(cmd, sub, 1, tlvList(items)));
                return true;
            }
            case 0x0706: { // set study modes, same records
                boolean ok = true;
                for (byte[] item : tlv(c).values()) {
                    Book b = books.get(AppUtils.bytesToLong(AppUtils.copyBytes(item, 2, 4)));
                    if (b == null || item.length < 8) {
                        ok = false;
                        continue;
                    }
                    b.learned = AppUtils.bytesToInt(AppUtils.copyBytes(item, 6, 2));
                }
                out.add(reply(cmd, sub, ok ? 1 : 2, new byte[0]));
                return true;
            }
            case 0x0707: { // books on the device: type(2) id(4)
                List<byte[]> items = new ArrayList<>();
                for (Book b : books.values()) {
                    items.add(bookKey(b));
                }
                out.add(reply(cmd, sub, 1, tlvList(items)));
                return true;
            }
            case 0x0708: { // delete a book
                Book b = bookOf(c);
                if (b != null) {
                    books.remove(b.id);
                }
                out.add(reply(cmd, sub, b != null ? 1 : 2, new byte[0]));
                return true;
            }
            case 0x070B: { // the app deleted a book's records: drop ours
                Book b = bookOf(c);
                if (b != null) {
                    b.progress = new byte[0];
                }
                out.add(reply(cmd, sub, b != null ? 1 : 2, new byte[0]));
                return true;
            }
            case 0x0733:
                sleeping = true;
                out.add(reply(cmd, sub, 1, new byte[0]));
                return true;
            case 0xF002: // test report
                out.add(reply(cmd, sub, 1, tlvList(java.util.Collections.singletonList(report))));
                return true;
            case 0xF004:
                testItem(tlv(c), cmd, sub, out);
                return true;
            default:
                return false;
        }
    }

    // 1 item, then its argument (tag 2 or 3 by product mode)
    private void testItem(Map<Integer, byte[]> f, int cmd, int sub, List<byte[]> out) {
        int item = f.get(1)[0] & 0xff;
        byte[] arg = f.containsKey(2) ? f.get(2) : f.get(3);
        boolean passed;
        switch (item) {
            case 0x80:
                testMode = true;
                passed = true;
                break;
            case 0x81:
                passed = testMode;
                testMode = false;
                break;
            case 0x82:
                passed = arg != null && arg.length == 7;
                if (passed) {
                    report = arg.clone();
                }
                break;
            default:
                // report: charge, key flags, lcd, bt, adc, mcu, rtc (items 1, 2, 3..7)
                passed = testMode && !failingItems.contains(item);
                if (item == 2) {
                    if (passed && arg != null && arg.length > 0) {
                        report[1] |= 1 << (arg[0] - 1);
                    }
                } else if (item >= 1 && item <= 7) {
                    report[item == 1 ? 0 : item - 1] = (byte) (passed ? 1 : 0);
                }
                break;
        }
        out.add(reply(cmd, sub, 1, new byte[]{(byte) (passed ? 1 : 0)}));
    }

    private Book bookOf(byte[] c) {
        Map<Integer, byte[]> f = tlv(c);
        return f.containsKey(2) ? books.get(AppUtils.bytesToLong(f.get(2))) : null;
    }

    private static byte[] bookKey(Book b) {
        return concat(AppUtils.shortToBytesLittleEndian(b.type), AppUtils.intToBytesLittleEndian((int) b.id));
    }

    private static String text(byte[] c) {
        return new String(c, StandardCharsets.UTF_8);
    }

    // request content "(tag len(2) value)..." -> tag -> value
    private static Map<Integer, byte[]> tlv(byte[] c) {
        Map<Integer, byte[]> f = new LinkedHashMap<>();
        int end = c.length;
        int pos = 0;
        while (pos + 3 <= end) {
            int len = AppUtils.bytesToInt(AppUtils.copyBytes(c, pos + 1, 2));
            f.put(c[pos] & 0xff, AppUtils.copyBytes(c, pos + 3, Math.min(len, end - pos - 3)));
            pos += 3 + len;
        }
        return f;
    }

    // tags 1..n
    private static byte[] tlvList(List<byte[]> values) {
        byte[] all = new byte[0];
        for (int i = 0; i < values.size(); i++) {
            all = concat(all, concat(new byte[]{(byte) (i + 1)}, concat(AppUtils.shortToBytesLittleEndian(values.get(i).length), values.get(i))));
        }
        return all;
    }

    private static byte[] reply(int cmd, int sub, int status, byte[] data) {
        byte[] content = concat(new byte[]{(byte) status}, concat(AppUtils.shortToBytesLittleEndian(data.length), data));
        byte[] payload = concat(new byte[]{(byte) cmd, (byte) sub, 2}, concat(AppUtils.shortToBytesLittleEndian(content.length), content));
        long chk = ChecksumCalculator.calculate(payload, payload.length);
        return concat(concat(new byte[]{(byte) 0xA5, 1}, concat(AppUtils.shortToBytesLittleEndian(payload.length), payload)),
                concat(AppUtils.intToBytesLittleEndian((int) chk), new byte[]{0x5A}));
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
