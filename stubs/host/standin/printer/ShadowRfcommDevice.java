// Stands in for the phone's RFCOMM socket factory under Robolectric 4.18.1, which shadows
// createRfcommSocketToServiceRecord but not createInsecureRfcommSocketToServiceRecord (BluetoothConnectThread's call):
// the socket goes to the ClassicLink registered for the device's address.
package standin.printer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

@Implements(BluetoothDevice.class)
public class ShadowRfcommDevice extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice realDevice;

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
        // The UUID is ignored, so the printer at this address answers any service.
        return ClassicLink.open(realDevice);
    }
}
