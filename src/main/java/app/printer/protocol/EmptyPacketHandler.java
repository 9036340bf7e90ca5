/*
 * Receives type-1 packets (start byte 0x07) from PacketProtocol and ignores them.
 */
package app.printer.protocol;

public class EmptyPacketHandler extends PacketProtocol {

    private static final String TAG = "Lanlavo " + EmptyPacketHandler.class.getSimpleName();

    public static void handle() {
    }

}
