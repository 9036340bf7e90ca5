package co.weldadex.printer_plugins.util;

/**
 * <ul>
 * <li><b>BLUETOOTH</b> type for all printer devices where the printer is connected via Bluetooth</li>
 * <li><b>USB</b> type for all printer devices where the printer is connected via USB</li>
 * <li><b>WIFI</b> type for all printer devices where the printer is connected via Wi-Fi</li>
 * </ul>
 */
public enum PrinterConnectionType {
    BLUETOOTH,
    USB,
    WIFI
}
