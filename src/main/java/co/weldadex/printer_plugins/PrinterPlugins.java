/*
 * Bridges Flutter to three printer transports. Commands arrive on the "printer_plugins" channel,
 * and onMethodCall hands them to the Bluetooth, Wi-Fi or USB manager singleton. Outcomes come back
 * later as calls on the "printer_plugins_event" channel, so each immediate reply only says the
 * request was started. Engine attach creates both channels and installs the event listeners.
 * Activity attach stores the Activity that permission requests need. A connect request on one
 * transport first disconnects the other two.
 */
package co.weldadex.printer_plugins;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import co.weldadex.printer_plugins.util.Constants;
import co.weldadex.printer_plugins.util.PrinterType;

import com.google.gson.Gson;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class PrinterPlugins implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

    /**
     * Application context from engine attach, used for permission checks and for registering and
     * unregistering the managers.
     */
    private Context appContext;
    /**
     * Null until the first activity attach.
     */
    private Activity appActivity;
    private MethodChannel methodChannel;
    /**
     * Carries manager events to Dart. Each listen method wraps it when it runs, so it must exist
     * before they are called.
     */
    private MethodChannel eventMethodChannel;
    /**
     * The three managers are process-wide singletons, so any listener or registration set on them
     * is shared by every PrinterPlugins instance.
     */
    private final BluetoothDeviceManager bluetoothDeviceManager;
    private final WifiDeviceManager wifiDeviceManager;
    private final USBDeviceManager usbDeviceManager;

    public PrinterPlugins() {
        bluetoothDeviceManager = BluetoothDeviceManager.getInstance();
        wifiDeviceManager = WifiDeviceManager.getInstance();
        usbDeviceManager = USBDeviceManager.getInstance();
    }

    /**
     * Maps each Bluetooth manager callback to a named event on the event channel. Device records
     * go out as Gson JSON strings, and the other events carry null.
     */
    private void listenToBluetoothEvents() {
        final MethodChannelWrapper channel = new MethodChannelWrapper(this.eventMethodChannel);

        BluetoothEventListener listener = new BluetoothEventListener() {
            @Override
            void onDeviceDiscovered(PrinterBluetoothDevice.DeviceInfo info) {
                channel.invokeMethod("bluetoothDeviceDiscovered", new Gson().toJson(info));
            }

            @Override
            void onDeviceConnected(PrinterBluetoothDevice.DeviceInfo info) {
                channel.invokeMethod("bluetoothDeviceConnected", new Gson().toJson(info));
            }

            @Override
            void onDeviceDisconnected() {
                channel.invokeMethod("bluetoothDeviceDisconnected", null);
            }

            @Override
            void onDeviceFailedToConnect() {
                channel.invokeMethod("bluetoothDeviceFailedToConnect", null);
            }

            @Override
            void onDataSent() {
                channel.invokeMethod("dataSentToBluetoothPrinter", null);
            }

            @Override
            void onDataFailedToSend() {
                channel.invokeMethod("dataFailedToSendToBluetoothPrinter", null);
            }

            @Override
            void onScanStopped() {
                channel.invokeMethod("bluetoothScanStopped", null);
            }

            @Override
            void onRegistrationCompleted(boolean success) {
                // One callback feeds two event names, chosen by the flag: true sends
                // registrationCompleted, false sends registrationFailed.
                channel.invokeMethod(success ? "registrationCompleted" : "registrationFailed", null);
            }
        };

        this.bluetoothDeviceManager.setBluetoothEventListener(listener);
    }


    /**
     * Discovery and detach both send the full USB record as JSON, so Dart can match a detached
     * device to a discovered one by its usbPath.
     */
    private void listenToUsbEvents() {
        final MethodChannelWrapper channel = new MethodChannelWrapper(this.eventMethodChannel);

        USBEventListener listener = new USBEventListener() {
            @Override
            void onDeviceDiscovered(PrinterBluetoothDevice.USBDeviceInfo info) {
                // Sent for each device that passes the manager's filter, whether it came from a
                // scan or from an attach broadcast.
                channel.invokeMethod("usbDevices", new Gson().toJson(info));
            }

            @Override
            void onDeviceDetached(PrinterBluetoothDevice.USBDeviceInfo info) {
                channel.invokeMethod("usbDevicesDetached", new Gson().toJson(info));
            }
            @Override
            void onDeviceConnected(PrinterBluetoothDevice.USBDeviceInfo info) {
                channel.invokeMethod("usbDeviceConnected", new Gson().toJson(info));
            }

            @Override
            void onDeviceDisconnected() {
                channel.invokeMethod("usbDeviceDisconnected", null);
            }

            @Override
            void onDeviceFailedToConnect() {
                channel.invokeMethod("usbDeviceFailedToConnect", null);
            }

            @Override
            void onDataSent() {
                channel.invokeMethod("dataSentToUsbPrinter", null);
            }

            @Override
            void onDataFailedToSend() {
                channel.invokeMethod("dataFailedToSendToUsbPrinter", null);
            }


        };

        this.usbDeviceManager.setUSBEventListener(listener);
    }
    /**
     * Wi-Fi has no discovery event. Only connection and send outcomes are forwarded, and the
     * connected record carries the host and port.
     */
    private void listenToWifiEvents() {
        final MethodChannelWrapper channel = new MethodChannelWrapper(this.eventMethodChannel);

        WifiEventListener listener = new WifiEventListener() {

            @Override
            void onDeviceConnected(PrinterBluetoothDevice.WifiDeviceInfo info) {
                channel.invokeMethod("wifiDeviceConnected", new Gson().toJson(info));
            }

            @Override
            void onDeviceDisconnected() {
                channel.invokeMethod("wifiDeviceDisconnected", null);
            }

            @Override
            void onDeviceFailedToConnect() {
                channel.invokeMethod("wifiDeviceFailedToConnect", null);
            }

            @Override
            void onDataSent() {
                channel.invokeMethod("dataSentToWifiPrinter", null);
            }

            @Override
            void onDataFailedToSend() {
                channel.invokeMethod("dataFailedToSendToWifiPrinter", null);
            }


        };

        this.wifiDeviceManager.setWifiEventListener(listener);
    }
    /**
     * Uses the activity stored by onAttachedToActivity or onReattachedToActivityForConfigChanges.
     * The request is made only when the permission is currently denied; otherwise it just logs.
     */
    public void getPermission(String permission, int requestCode) {

        // The check uses the application context, but the request needs the activity to show the
        // system dialog. The answer comes back through the activity's own permission callback and
        // is not awaited here.
        if (ContextCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(
                    appActivity,
                    new String[]{permission},
                    requestCode
            );
        }else{
            Log.d("Permission", permission + " already granted");
        }

    }
    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // This and the reattach callback set appActivity; the detach callbacks leave it unchanged.
        this.appActivity = binding.getActivity();
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {

        appContext = binding.getApplicationContext();

        methodChannel = new MethodChannel(binding.getBinaryMessenger(), "printer_plugins");
        methodChannel.setMethodCallHandler(this);


        // The event channel must be created before the listen methods run, because each one
        // captures it. Wi-Fi and USB managers register here; the Bluetooth manager registers only
        // when the "register" command arrives.
        eventMethodChannel = new MethodChannel(binding.getBinaryMessenger(), "printer_plugins_event");
        listenToBluetoothEvents();

        wifiDeviceManager.register(appContext);
        listenToWifiEvents();

        // USB broadcasts that arrive between register and listenToUsbEvents reach the manager's
        // default listener, which only logs them.
        usbDeviceManager.register(appContext);
        listenToUsbEvents();
    }

    @Override
    public void onDetachedFromActivity() {}

    @Override
    public void onDetachedFromActivityForConfigChanges() {}

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {


        // The command handler is removed first. Then each manager unregisters with the same
        // appContext, and its listener is reset to null, which makes it fall back to its own
        // logging default.
        methodChannel.setMethodCallHandler(null);

        bluetoothDeviceManager.unregister(appContext);
        bluetoothDeviceManager.setBluetoothEventListener(null);

        wifiDeviceManager.unregister(appContext);
        wifiDeviceManager.setWifiEventListener(null);

        usbDeviceManager.unregister(appContext);
        usbDeviceManager.setUSBEventListener(null);
    }

    /**
     * Dispatches on the method name. Each recognized command replies success as soon as the work
     * starts, and unknown names get notImplemented.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        MethodResultWrapper wResult = new MethodResultWrapper(result);

        switch (call.method){
            case "register":
                bluetoothDeviceManager.register(appContext);
                wResult.success("Registering..");
                break;
            case "scan":

                // Each required permission is requested only if it is currently denied. The scan
                // starts right after, without waiting for the user's answer.
                for(String permission: Constants.REQUIRED_PERMISSIONS){
                    getPermission(permission, Constants.PERMISSION_REQUEST_CODE);
                }
                bluetoothDeviceManager.scan();
                wResult.success("Starting scan..");
                break;
            case "stopScan":
                bluetoothDeviceManager.stopScan();
                wResult.success("Stopping scan..");
                break;

            case "getUsbDevices":
                usbDeviceManager.scan(appContext);
                wResult.success("Getting USB path names..");
                break;
            case "connectPrinterManual":
                /* Connect to a wifi printer */
                bluetoothDeviceManager.disconnect();
                usbDeviceManager.disconnect();
                // printerType must be the exact name of a PrinterType constant. valueOf throws
                // IllegalArgumentException for any other string and NullPointerException if the
                // argument is absent.
                PrinterType wifiPrinterType = PrinterType.valueOf(call.argument("printerType"));
                String host = call.argument("host");
                Integer port = call.argument("port");
                wifiDeviceManager.connect(wifiPrinterType, host, port);
                wResult.success("Connecting..");
                break;
            case "connectPrinter":
                // Wi-Fi and USB disconnect return at once when their manager has no connected
                // device, so these calls do nothing on idle transports.
                wifiDeviceManager.disconnect();
                usbDeviceManager.disconnect();
                /* connect to a bluetooth printer */
                String deviceIdentifier = call.argument("identifier");
                PrinterType bluetoothPrinterType = PrinterType.valueOf(call.argument("printerType"));
                bluetoothDeviceManager.connect(bluetoothPrinterType, deviceIdentifier);
                wResult.success("Connecting..");
                break;
            case "connectPrinterUSB":
                wifiDeviceManager.disconnect();
                bluetoothDeviceManager.disconnect();
                /* connect to a USB printer */
                String usbPath = call.argument("usbPath");
                PrinterType usbPrinterType = PrinterType.valueOf(call.argument("printerType"));
                usbDeviceManager.connect(appContext, usbPrinterType, usbPath);
                wResult.success("Connecting..");
                break;
            // Sends disconnect to all three transports, whichever one is connected.
            case "disconnect":
                bluetoothDeviceManager.disconnect();
                wifiDeviceManager.disconnect();
                usbDeviceManager.disconnect();
                wResult.success("Disconnecting..");
                break;
            case "print":
                String content = call.argument("data");
                // width and height must arrive as Dart doubles. The codec delivers a Dart int as
                // Integer, which cannot be cast to Double here.
                double width = call.argument("width");
                double height = call.argument("height");
                bluetoothDeviceManager.print(content, width, height);
                wResult.success("Attempting to Print..");
                break;
            // The Wi-Fi manager prints to its stored connected device. With none connected, it
            // reports dataFailedToSendToWifiPrinter at once.
            case "printWifi":
                String contentWifi = call.argument("data");
                double widthWifi = call.argument("width");
                double heightWifi = call.argument("height");
                wifiDeviceManager.print(contentWifi, widthWifi, heightWifi);
                wResult.success("Attempting to Print..");
                break;
            // Same path for USB: it prints to the connected USB device, or sends
            // dataFailedToSendToUsbPrinter at once when none is connected.
            case "printUsb":
                String contentUsb = call.argument("data");
                double widthUsb = call.argument("width");
                double heightUsb = call.argument("height");
                usbDeviceManager.print(contentUsb, widthUsb, heightUsb);
                wResult.success("Attempting to Print via USB..");
                break;
            default:
                wResult.notImplemented();
                break;
        }
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        this.appActivity = binding.getActivity();
    }
}
