// Stands in for the XPrinter SDK's printer binder (vendor jar, not on Maven Central), handed out by PosprinterService:
// it opens one printer port at a time (network, USB or Bluetooth) and writes command lists to it.
package printer.sdk.port;

import android.content.Context;

public interface PrinterBinder {
    void connectNetPort(String host, int port, TaskCallback callback);

    void connectUsbPort(Context context, String deviceName, TaskCallback callback);

    void connectBluetoothPort(String address, TaskCallback callback);

    void disconnectNetPort(TaskCallback callback);

    void disconnectCurrentPort(TaskCallback callback);

    void writeData(TaskCallback callback, ProcessData processData);
}
