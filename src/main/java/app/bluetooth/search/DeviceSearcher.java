/*
 * Keeps one shared set of Bluetooth printer search settings: a list of device-name filters, filled
 * from a numeric search type or copied from a caller, and the currently chosen UsingDevice.
 * disconnect reads that device's channel to decide which printer singleton to close.
 */
package app.bluetooth.search;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import app.printer.bluetooth.BlePrinter;
import app.printer.classic.ClassicPrinter;

import app.util.DebugLog;

import device.usage.UsingDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceSearcher {

	/**
	 * Cleared and refilled in place and never reassigned here, so a list obtained from
	 * getNameFilters always reflects the current filters.
	 */
	protected List<String> nameFilters = new ArrayList<String>();

	/**
	 * Null until connect or setConnection runs.
	 */
	private UsingDevice connection;

	// Private Constructor will prevent the instantiation of this class directly
	private DeviceSearcher() {
	}

	/**
	 * Singleton with inner-class, inner class is not loaded until the getInstance() called
	 * @return the single instance
	 */
	public static synchronized DeviceSearcher getInstance() {
		return SingletonHolder.instance;
	}

	private static class SingletonHolder {
		private static final DeviceSearcher instance = new DeviceSearcher();
	}

	public List<String> getNameFilters() {
		return nameFilters;
	}

	// Fills the device name filters for the given printer search type
	public void loadNameFilters(int searchType) {
		// Clearing first makes each call replace the filters; a type with no case, such as 8,
		// leaves the list empty. Type 6 ends with four names and type 9 with thirteen.
		nameFilters.clear();

		switch (searchType) {
			case 0:
				nameFilters.add("MiaoMiaoJi");
				nameFilters.add("Lanlavo");
				break;
			case 1:
				nameFilters.add("Lanlavo_P2");
				break;
			case 2:
				nameFilters.add("Lanlavo_P2S");
				break;
			case 3:
				nameFilters.add("Lanlavo_C1");
				nameFilters.add("Lanlavo_C1S");
				break;
			case 4:
				nameFilters.add("MiaoMiaoJi");
				nameFilters.add("Lanlavo");
				nameFilters.add("Lanlavo_P2");
				break;
			case 6:
				nameFilters.add("MiaoMiaoJi");
				nameFilters.add("Lanlavo");
				nameFilters.add("Lanlavo_P2");
				// falls through: type 6 also includes the type 5 filter
			case 5:
				nameFilters.add("bang-S1");
				break;
			case 7:
				nameFilters.add("MiaoMiaoJi");
				nameFilters.add("Lanlavo");
				nameFilters.add("Lanlavo_P2");
				nameFilters.add("Lanlavo_C1");
				nameFilters.add("Lanlavo_P2S");
				nameFilters.add("Lanlavo_D1");
				nameFilters.add("Lanlavo_P3");
				nameFilters.add("Lanlavo_P3 Pro");
				nameFilters.add("Lanlavo_C1S");
				break;
			case 9:
				nameFilters.add("MiaoMiaoJi");
				nameFilters.add("Lanlavo");
				nameFilters.add("Lanlavo_T1");
				nameFilters.add("Lanlavo_P2");
				nameFilters.add("bang-S1");

				nameFilters.add("Lanlavo_C1");
				nameFilters.add("Lanlavo_P2S");
				nameFilters.add("Lanlavo_D1");
				nameFilters.add("Lanlavo_P3");
				nameFilters.add("Lanlavo_P3 Pro");
				nameFilters.add("Lanlavo_C1S");

				nameFilters.add("Lanlavo_P2L");
				nameFilters.add("Lanlavo_D2");

				break;
			default:
				break;
		}

		Log.i("D", "searchNameListType: "+nameFilters.toString());
	}

	/**
	 * 记录一下传播的指定Device
	 * @param device
	 */
	public void connect(int channel, BluetoothDevice device) {
		// Replaces any earlier record without calling disconnect on it.
		connection = new UsingDevice(channel, device);
	}

	public void setConnection(UsingDevice connection) {
		this.connection = connection;
	}

	public void setNameFilters(List<String> nameFilters) {
		// A null list throws here, before anything is cleared. Entries are copied, but passing the
		// list from getNameFilters empties it, because clear runs on that same object.
		Log.i("D", "searchNameList: "+nameFilters.toString());
		this.nameFilters.clear();
		this.nameFilters.addAll(nameFilters);
	}

	public UsingDevice getConnection() {
		return connection;
	}

	/**
	 * 手机蓝牙管理方断开蓝牙
	 */
	public void disconnect() {

		DebugLog.logWarn("--- Disconnect by user ---");

		// With no stored device, or channel 0 after resetConnection, only the warning is logged;
		// the stored connection is left in place.
		if (connection != null) {
			switch (connection.getChannel()) {
				case 2:
					ClassicPrinter.getInstance().disconnect();
					break;
				case 1:
					BlePrinter.getInstance().disconnect();
					break;

				default:

					break;
			}
		}

	}

	public void resetConnection() {
		connection = new UsingDevice(0, null);
	}
}
