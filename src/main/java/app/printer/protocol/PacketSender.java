/*
 * Passes type-0 packets (start byte 0x02) from PacketProtocol to BlePrinter's handleResponse.
 */
package app.printer.protocol;

import app.printer.bluetooth.BlePrinter;

public class PacketSender extends PacketProtocol {

    private static final String TAG = "Lanlavo " + PacketSender.class.getSimpleName();

    public static void dispatch(final byte[] data) {
        BlePrinter.getInstance().handleResponse(data);
    }

}
