/*
 * Holds the state PacketProtocol keeps between reads: the unfinished bytes, the type of the packet
 * being built, the total length it expects and a callback for a finished packet. Every member is
 * static, so a single assembly state is shared by the whole process.
 */
package app.printer.protocol;

import android.util.Log;

import app.util.AppUtils;

public class ReceiveBuffer {

    private static byte[] buffer;

    private static int packetType;
    /**
     * Only appendWithLength sets this value; append compares against whatever value was set last.
     */
    private static int expectedLength; // 待接收的数据长度
    private static ReceiveBuffer.PacketCallback listener;

    public static int getPacketType() {
        return packetType;
    }

    // 0: 0x02 帧, 1: 0x07 帧, 2: A5 帧 (PrinterProtocol)
    public static int getProtocolVersion() {
        return packetType;
    }

    public static void setPacketType(int packetType) {
        ReceiveBuffer.packetType = packetType;
    }

    public static void setListener(ReceiveBuffer.PacketCallback listener) {
        ReceiveBuffer.listener = listener;
    }

    public static void append(byte[] newData) {
        Log.e("Lanlavo", "Protocol, dataBytes --> [recv]: " + AppUtils.bytesToHex(newData));
        Log.e("Lanlavo", "Protocol, tmpBytes --> [recv]: " + AppUtils.bytesToHex(buffer));
        buffer = AppUtils.concat(buffer, newData);
        // Completion requires an exact match with expectedLength. The finished bytes go to the
        // listener and are then discarded.
        if (buffer.length == expectedLength) {
            // 接收完成
            if (listener != null) listener.onPacket(buffer);
            buffer = null;
        }
    }

    public static void appendWithLength(byte[] newData, int length) {
        // This logs the previous expected length before it is overwritten.
        Log.e("Lanlavo", "Protocol, tmpLength=" + expectedLength);
        expectedLength = length;
        append(newData);
    }

    public static byte[] getBuffer() {
        return buffer;
    }

    public static void resetPacketType() {
        packetType = 0;
    }

    public static void clearBuffer() {
        buffer = null;
    }

    public interface PacketCallback {
        void onPacket(byte[] data);
    }
}
