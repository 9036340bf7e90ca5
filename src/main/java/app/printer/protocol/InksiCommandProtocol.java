/*
 * Builds a framed print command and routes single-byte device replies to whichever print callback
 * or status listener is pending. buildPrintCommand stores its callback in pendingCallback before
 * returning the packet, so that dispatch can later call onFinished on it. The status listener is
 * assigned from outside. Both fields are public and static and hold one object each, so a new
 * assignment replaces the previous one.
 */
package app.printer.protocol;

import app.printer.bluetooth.BlePrinter;
import checksum.Crc16;

import app.util.AppUtils;
import app.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class InksiCommandProtocol extends PacketProtocol {
    private static final String TAG = "Inksi " + InksiCommandProtocol.class.getSimpleName();
    private static final int Cmd_Brightness = AppUtils.bytesToInt(new byte[]{(byte) 0, (byte) 3});
    private static final int Cmd_Chargefull = AppUtils.bytesToInt(new byte[]{(byte) 0, (byte) 8});
    private static final int Cmd_Default_Volume = AppUtils.bytesToInt(new byte[]{(byte) 0, (byte) 9});
    private static final int Cmd_LowBat = AppUtils.bytesToInt(new byte[]{(byte) 0, (byte) 21});
    private static final int Cmd_Mode = AppUtils.bytesToInt(new byte[]{(byte) 0, (byte) 24});
    private static final int Cmd_Print = AppUtils.bytesToInt(new byte[]{});
    private static final int Cmd_Single_Packet_Max_Len = AppUtils.bytesToInt(new byte[]{});

    public static BlePrinter.PrintCallback pendingCallback = null;
    public static BlePrinter.OnSendPrintDataListener pendingStatusListener = null;

    public static void dispatch(byte[] result) {
        DebugLog.logDebug("Lanlavo --> [Resp] " + AppUtils.utf8ToString(result));

        // Only replies of exactly one byte are acted on; null, empty or longer replies are just
        // logged.
        if (result != null && result.length == 1) {

            switch (result[0]) {

                // The print callback takes priority and is cleared once finished. The status
                // listener receives onFinished only when no callback is pending, and it is kept
                // afterwards.
                case (byte) 0x4E:
                    BlePrinter.PrintCallback callback = pendingCallback;
                    if (callback != null) {
                        callback.onFinished();
                        pendingCallback = null;
                    } else if (pendingStatusListener != null) {
                        pendingStatusListener.onFinished();
                    }
                    break;

                // Clearing the listener here means later 0x4E or 0x52 replies no longer reach it.
                case (byte) 0x44:
                    if (pendingStatusListener != null) {
                        DebugLog.logDebug("Lanlavo --> mOnSendPrintDataListener4, " + AppUtils.utf8ToString(result));
                        pendingStatusListener.onTransferEnd();
                        pendingStatusListener = null;
                    }
                    break;

                // The listener is not cleared, so it is notified for every 0x52 reply.
                case (byte) 0x52:
                    if (pendingStatusListener != null) {
                        pendingStatusListener.onReceived();
                    }
                    break;

            }
        }
    }

    /**
     * The callback is stored before any byte is sent, so a 0x4E reply that comes later finds it.
     * Calling this again before that reply replaces the earlier callback.
     */
    public static byte[] buildPrintCommand(int length, BlePrinter.PrintCallback callback) {
        pendingCallback = callback;

        List<Byte> printData = new ArrayList<>();

        // The payload is the little-endian length placed between two zero bytes.
        printData.add((byte) 0);
        byte[] lengthBytes = AppUtils.intToBytesLittleEndian(length);
        for (byte b : lengthBytes) {
            printData.add(b);
        }
        printData.add((byte) 0);
        byte[] cmdPayload = AppUtils.toByteArray(printData);

        byte[] packetTypeShiftedHeadLENGTH = AppUtils.intToBytesLittleEndian(1);
        // cmd
        byte[] cmdBytes = AppUtils.shortToBytesBigEndian(Cmd_Print);

        byte[] cmdRawHeadLengthWithPayload = AppUtils.concat(
                AppUtils.concat(packetTypeShiftedHeadLENGTH, cmdBytes),
                cmdPayload);

        // The body length counts the type field, the command code and the payload, but not the
        // header or the checksum.
        byte[] cmdHeadLengthShortBytesLE = AppUtils.shortToBytesLittleEndian(cmdRawHeadLengthWithPayload.length);

        List<Byte> singlePackage = new ArrayList<>();

        // header: 0x17, body length, inverted body length
        singlePackage.add((byte) 0x17);
        for (byte b : cmdHeadLengthShortBytesLE) singlePackage.add(b);
        // The inverted copy lets the receiver check the length field; for example, length bytes
        // 0x0C 0x00 are followed by 0xF3 0xFF.
        for (byte b : cmdHeadLengthShortBytesLE) singlePackage.add((byte) ~b);
        for (byte b : packetTypeShiftedHeadLENGTH) singlePackage.add(b);
        for (byte b : cmdBytes) singlePackage.add(b);
        for (byte b : cmdPayload) singlePackage.add(b);

        // The checksum is taken over the header and body together before it is appended. Unlike
        // the length, it is written big-endian.
        byte[] tmpAllByte = AppUtils.toByteArray(singlePackage);

        // checksum over everything before it
        byte[] result = AppUtils.shortToBytesBigEndian((int) Crc16.compute(tmpAllByte, tmpAllByte.length));

        for (byte b : result) singlePackage.add(b);

        return AppUtils.toByteArray(singlePackage);
    }

}
