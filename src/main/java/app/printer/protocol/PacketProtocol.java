/*
 * Rebuilds whole packets from the raw bytes the device sends and routes each one by its start
 * byte. onBytesReceived feeds parseBuffer, which first joins the new bytes to what ReceiveBuffer
 * kept from earlier calls. It skips bytes until a known start byte appears and reads the content
 * length from the header. It then dispatches a complete packet, splits off surplus bytes for
 * another pass, or parks a short packet in ReceiveBuffer. dispatch chooses the handler from the
 * type last stored in ReceiveBuffer, not from the bytes it is given.
 */
package app.printer.protocol;

import android.util.Log;

import app.util.AppUtils;

import java.util.Arrays;

public abstract class PacketProtocol {

    /**
     * Maps the start byte to a packet type: 0x02 gives 0, 0x07 gives 1 and 0xA5 gives 2, while -1
     * means the byte cannot start a packet.
     */
    public static int getPacketType(byte firstByte) {
        switch (firstByte) {
            case (byte) 0x02:
                return 0;
            case (byte) 0x07:
                return 1;
            case (byte) 0xA5:
                return 2;
            default:
                return -1;
        }
    }

    /**
     * This relies on parseBuffer having stored the type of this very packet in ReceiveBuffer
     * first.
     */
    private static void dispatch(byte[] data) {
        switch (ReceiveBuffer.getPacketType()) {
            case 0:
                PacketSender.dispatch(data);
                break;
            case 1:
                EmptyPacketHandler.handle(); // noop
                break;
            case 2:
                PrinterProtocol.parseBuffer(data);
                break;
        }
    }

    /**
     * These are the byte counts needed before the length field can be read: that field sits at
     * bytes 3-4, 4-5 and 2-3 for types 0, 1 and 2.
     */
    private static int headerLength(int packetType) {
        switch (packetType) {
            case 0:
                return 5;
            case 1:
                return 6;
            case 2:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Registered with ReceiveBuffer so that a packet completed there is logged and then
     * dispatched.
     */
    private static ReceiveBuffer.PacketCallback packetCallback = (data) -> logReceived(data);

    private static void logReceived(byte[] data) {
        Log.e("Lanlavo", "Protocol, bytesReceived --> [recv]: " + AppUtils.bytesToHex(data));
        dispatch(data);
    }

    /// ****************************************
    /// 接收数据 Begin ------------------------

    // The first byte selects the packet type and the header layout
    private static synchronized void parseBuffer(byte[] data) {

        if (data == null) return;

        // Leftover bytes go first, so a packet split across reads is rejoined. The buffer is
        // emptied and is refilled below only if the bytes are still incomplete.
        byte[] tmpAll = AppUtils.concat(ReceiveBuffer.getBuffer(), data); // 拼接组包

        ReceiveBuffer.clearBuffer();

        byte type = 0;
        // A single byte is held back until more arrive.
        if (tmpAll.length > 1) { // Begin
            type = tmpAll[0];
            int packetType = getPacketType(tmpAll[0]);
            if (packetType > -1) {
                ReceiveBuffer.setPacketType(packetType);
            } else {
                // For input such as 0x00 0x02 ..., the 0x00 is dropped and the scan starts again
                // at 0x02.
                Log.e("Lanlavo", "");
                // 首字节不是包头: 丢掉它, 余下的重新组包
                parseBuffer(Arrays.copyOfRange(tmpAll, 1, tmpAll.length));
                return;
            }
        } else {
            ReceiveBuffer.append(tmpAll);
            return;
        }

        // Too few bytes to read the length field, so they are kept for the next call.
        if (tmpAll.length < headerLength(getPacketType(type))) {
            ReceiveBuffer.append(tmpAll);
            return;
        }

        int hasLen = tmpAll.length;
        int contentLen = 0;

        switch (getPacketType(type)) {

            case 1:
                contentLen = AppUtils.bytesToInt(new byte[]{tmpAll[4], tmpAll[5]});
                break;

            case 2:
                contentLen = AppUtils.bytesToInt(new byte[]{tmpAll[2], tmpAll[3]});
                break;

            case 0:
                contentLen = AppUtils.bytesToInt(new byte[]{tmpAll[3], tmpAll[4]});
                break;
        }

        int pkgLen = 0;

        Log.i("Lanlavo pkgLen", "contentLen: " + contentLen);

        // The total length is the content plus a fixed header and trailer. With contentLen 10,
        // type 0 gives 20, type 2 gives 19 and type 1 gives 21.
        switch (getPacketType(type)) {

            case 1:
                pkgLen = contentLen + 11;
                break;

            case 2:
                pkgLen = contentLen + 4 + 4 + 1;
                break;

            case 0:
                pkgLen = contentLen + 5 + 4 + 1;
                break;
        }

        Log.e("Lanlavo", "Protocol, dataLen=" + hasLen);
        Log.e("Lanlavo", "Protocol, packageLen=" + pkgLen);
        Log.e("Lanlavo", "Protocol, data --> [recv]: " + AppUtils.bytesToHex(tmpAll));

        // The first pkgLen bytes form one packet. The remainder is parsed again and may hold
        // further packets or the start of one.
        if (hasLen > pkgLen) {
            Log.e("Lanlavo", "Protocol, 多余包，实际 > 理论");
            dispatch(Arrays.copyOfRange(tmpAll, 0, pkgLen));
            parseBuffer(Arrays.copyOfRange(tmpAll, pkgLen, hasLen));
            return;
        } else if (hasLen < pkgLen) {
            ReceiveBuffer.setListener(packetCallback); // 接收完整数据包
            Log.e("Lanlavo", "");
            ReceiveBuffer.appendWithLength(tmpAll, pkgLen);
            return;
        }

        dispatch(tmpAll);
    }

    // ---------------------- 接收数据 End
    // ****************************************

    public static void onBytesReceived(byte[] data) {
        // Null or empty reads are dropped here, before parsing begins.
        if (data == null || data.length == 0) return;
        parseBuffer(data);
    }

}
