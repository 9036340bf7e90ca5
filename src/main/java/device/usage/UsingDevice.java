/*
 * Stores the name, address, channel and maximum packet size of the device in use, copying the name
 * and address from a BluetoothDevice when one is given.
 */
package device.usage;

import android.bluetooth.BluetoothDevice;

public class UsingDevice {

    private String name;
    private String macAddress;
    private int channel = 0;
    private int packetSize;

    /**
     * The channel is stored as given, and a null device leaves the name and address as empty
     * strings.
     */
    public UsingDevice(int channel, BluetoothDevice device) {

        if (device != null) {
            name = device.getName();
            macAddress = device.getAddress();
        } else {
            name = "";
            macAddress = "";
            // The packet size defaults to 20 only when the device is null; with a device it stays
            // 0 until setPacketSize is called.
            packetSize = 20;
        }
        this.channel = channel;
    }

    public int getChannel() {
        return channel;
    }

    public void setPacketSize(int maxPacketSize) {
        this.packetSize = maxPacketSize;
    }

    public int getPacketSize() {
        return packetSize;
    }

    @Override
    public String toString() {
        return "UsingDevice{" +
                "name='" + name + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", channel=" + channel +
                ", bluetoothDevice=" + null +
                "" + packetSize +
                '}';
    }
}
