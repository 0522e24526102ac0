/*
 * Flutter plugin entry point. It creates the "valderex_pud_bluetooth_uhf" request channel and the
 * ".callback" event channel. Requests from Flutter are routed to the YZDeviceScanUtil and
 * YZReadTagUtil singletons, which act on the RFID reader. Those singletons send their results back
 * through Helper on the callback channel. The application context kept in a static field is what
 * the singletons receive the first time they are created.
 */
package com.valderex.valderex_pud_bluetooth_uhf;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * "valderex_pud_bluetooth_uhf" carries calls from Flutter. The ".callback" channel is only used
 * through Helper to push events to Flutter, which is why both are static.
 */
public class ValderexPudBluetoothUhfPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Application context rather than an activity context, handed to the singletons when they are
     * first created.
     */
    public static Context context;
    /// The MethodChannels used for communication between Flutter and native Android
    public static MethodChannel actionMethodChannel;
    public static MethodChannel nativeCallBackActionMethodChannel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        context = flutterPluginBinding.getApplicationContext();
        actionMethodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "valderex_pud_bluetooth_uhf");
        nativeCallBackActionMethodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "valderex_pud_bluetooth_uhf.callback");
        // Only the request channel gets a handler; the callback channel is used just for
        // invokeMethod calls towards Flutter.
        actionMethodChannel.setMethodCallHandler(this);
    }


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Handled methods are answered at once and unknown ones with notImplemented. Outcomes of
        // the handled methods reach Flutter as events on the callback channel.
        if (call.method.equals("init")) {

            YZDeviceScanUtil yzDeviceScanUtil = YZDeviceScanUtil.getYzDeviceScanUtil(context);
            Log.i(YZDeviceScanUtil.TAG, YZDeviceScanUtil.TAG + " android scan");
            // Sets up the reader and registers the hardware key callback; call this before the key
            // is expected to start or stop reading.
            yzDeviceScanUtil.init();



        } else if (call.method.equals("scan")) {
            YZDeviceScanUtil yzDeviceScanUtil = YZDeviceScanUtil.getYzDeviceScanUtil(context);
            Log.i(YZDeviceScanUtil.TAG, YZDeviceScanUtil.TAG + " android scan");
            // Results come back as "addDevice" events, one for each newly seen reader, during the
            // 10-second scan.
            yzDeviceScanUtil.onScan();
        } else if (call.method.equals("isConnect")) {
            YZDeviceScanUtil yzDeviceScanUtil = YZDeviceScanUtil.getYzDeviceScanUtil(context);
            Log.i(YZDeviceScanUtil.TAG, YZDeviceScanUtil.TAG + " android isConnect");
            // The answer arrives as an "isConnect" event carrying "true" or "false", not through
            // the result.
            yzDeviceScanUtil.isConnect();
        } else if (call.method.equals("connect")) {
            // The address comes from Flutter as a string argument; connection state is later
            // reported as "connectSuccess" or "disConnect" events.
            String address = call.argument("address");
            YZDeviceScanUtil yzDeviceScanUtil = YZDeviceScanUtil.getYzDeviceScanUtil(context);
            Log.i(YZDeviceScanUtil.TAG, YZDeviceScanUtil.TAG + " android connect");
            yzDeviceScanUtil.connect(address);
        } else if (call.method.equals("disConnect")) {
            String address = call.argument("address");
            YZDeviceScanUtil yzDeviceScanUtil = YZDeviceScanUtil.getYzDeviceScanUtil(context);
            Log.i(YZDeviceScanUtil.TAG, YZDeviceScanUtil.TAG + " android disConnect");
            yzDeviceScanUtil.disConnect(address);
        } else if (call.method.equals("readTags")) {

            Log.i(YZDeviceScanUtil.TAG, YZDeviceScanUtil.TAG + " android readTags");
            YZReadTagUtil yzReadTagUtil = YZReadTagUtil.getYZReadTagUtil(context);
            // Starts the continuous read loop on a background thread; each new tag is reported as
            // a "readTag" event.
            yzReadTagUtil.readTags();

        } else if (call.method.equals("readSingleTag")) {
            Log.i(YZDeviceScanUtil.TAG, YZDeviceScanUtil.TAG + " android readSingleTag");
            YZReadTagUtil yzReadTagUtil = YZReadTagUtil.getYZReadTagUtil(context);
            // Ends any running continuous read before taking one single read, which runs after a
            // 100 ms delay.
            yzReadTagUtil.stop();
            yzReadTagUtil.inventory();


        } else if (call.method.equals("clearData")) {
            YZReadTagUtil yzReadTagUtil = YZReadTagUtil.getYZReadTagUtil(context);
            // Clears the list of seen tags, so tags already reported will be sent to Flutter
            // again.
            yzReadTagUtil.clearData();
        } else if (call.method.equals("stop")) {

            Log.i(YZDeviceScanUtil.TAG, "111--" + System.currentTimeMillis());
            YZReadTagUtil.getYZReadTagUtil(context).stop();
        } else if (call.method.equals("setMode")) {

            // isSingle becomes true only when the argument equals Integer 1. A missing argument
            // makes equals throw NullPointerException. The flag decides what the hardware key does
            // in YZDeviceScanUtil.
            YZDeviceScanUtil.getYzDeviceScanUtil(context).isSingle =  call.argument("mode").equals(1)  ;
        } else {
            result.notImplemented();
            // Returning here matters because a Result may be answered only once; falling through
            // would also call success.
            return;
        }
        // Every handled method replies null at once, whether or not the device action worked.
        result.success(null);



    }


    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        actionMethodChannel.setMethodCallHandler(null);
        // Removing the handler from the callback channel is harmless, because no handler was ever
        // set on it.
        nativeCallBackActionMethodChannel.setMethodCallHandler(null);
        // Helper drops the events of a detached engine.
        nativeCallBackActionMethodChannel = null;
    }
}
