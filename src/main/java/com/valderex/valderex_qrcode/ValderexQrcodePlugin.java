/*
 * Connects Flutter method and event channels to a native QR scanning activity and to an embedded
 * scan view. registerWith stores the host activity. It wires an event channel whose sink is held
 * in sEvents while a Dart listener is attached, a method channel served by a new instance, and a
 * platform view factory. Scan requests either launch ScanCodeHWActivity or only set the mode, and
 * the one-shot modes keep the pending reply. Results later come back through sendEventOrResult,
 * while finish, startScan and setTips become broadcasts for the open scan screen.
 */
package com.valderex.valderex_qrcode;

import android.app.Activity;
import android.content.Intent;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class ValderexQrcodePlugin implements MethodChannel.MethodCallHandler {

    public static final int REQUESTCODE=1000;
    /**
     * Set only by registerWith, so registration must happen before any method call; every launch
     * and broadcast below goes through it.
     */
    public static Activity activity;
    static EventChannel.EventSink sEvents;
    private static boolean isStream = false;
    /**
     * Pending reply for the one-shot modes; each getQRCode or getQRCodeByCustomScanView call
     * overwrites it, so only the latest caller can receive a result.
     */
    static MethodChannel.Result result;

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        activity = registrar.activity();
        final EventChannel eventChannel = new EventChannel(registrar.messenger(), "com.valderex.fpfmain/QRCode/stream");
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                sEvents = events;
            }

            @Override
            public void onCancel(Object arguments) {
                sEvents = null;
            }
        });
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "com.valderex.fpfmain/QRCode");
        channel.setMethodCallHandler(new ValderexQrcodePlugin());

        registrar.platformViewRegistry().registerViewFactory("com.valderex.view/CustomScanView",new ScanAndroidViewFactory(registrar.messenger(),registrar));
    }

    /**
     * A Flutter Result accepts a single reply, so a second success on the same stored reply throws
     * and is caught here; with no pending call the value is dropped.
     */
    public static void sendResult(String result) {
        try {
            if (null != ValderexQrcodePlugin.result)
                ValderexQrcodePlugin.result.success(result);
        } catch (Exception e) {

        }
    }

    public static void sendEvent(String result) {
        try {
            if (null != sEvents)
                sEvents.success(result);
        } catch (Exception e) {

        }
    }

    /**
     * isStream is shared with the embedded view path, so whichever request set it last decides
     * between the event sink and the stored reply.
     */
    public static void sendEventOrResult(String result) {
        if (isStream) {
            sendEvent(result);
        } else {
            sendResult(result);
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("getQRCode")) {
            ValderexQrcodePlugin.result = result;
            goToScanCodeActivity(call,false);
        } else if(call.method.equals("getQRCodeStream")){
            // No reply is sent to this call and no Result is stored; scanned values are delivered
            // on the event channel instead.
            goToScanCodeActivity(call,true);
        }else if(call.method.equals("finish")){
            Intent intent = new Intent("com.valderex.finish"); //你设置的action
            // setPackage limits delivery to this app's own receivers, which register these actions
            // as non-exported on newer Android versions.
            intent.setPackage(activity.getPackageName());
            activity.sendBroadcast(intent);
            result.success(null);
        } else if(call.method.equals("startScan")){
            Intent intent = new Intent("com.valderex.startScan"); //你设置的action
            intent.setPackage(activity.getPackageName());
            activity.sendBroadcast(intent);
            result.success(null);
        }else if(call.method.equals("setTips")){

            String tips = call.argument("tips");
            Intent intent = new Intent("com.valderex.setTips"); //你设置的action
            intent.putExtra("tips",tips);
            intent.setPackage(activity.getPackageName());
            activity.sendBroadcast(intent);
            result.success(null);
        }else if(call.method.equals("getQRCodeByCustomScanView")){
            ValderexQrcodePlugin.result = result;
            // Only switches the mode; the custom scan view must already be on screen to produce a
            // result.
            isStream = false;
        }else if(call.method.equals("getQRCodeStreamByCustomScanView")){
            isStream = true;
        } else {
            result.notImplemented();
        }
    }

    /**
     * isStream is set before the activity starts so results that arrive are routed correctly; the
     * same flag also travels to the activity as an extra.
     */
    private void goToScanCodeActivity(MethodCall call,boolean stream) {
        isStream = stream;
        Intent intent = new Intent(activity, ScanCodeHWActivity.class);
        String title = call.argument("title");
        String tips = call.argument("tips");
        String orientation = call.argument("orientation");
        intent.putExtra("title",title);
        intent.putExtra("tips",tips);
        intent.putExtra("orientation",orientation);
        intent.putExtra("isStream",stream);
        activity.startActivity(intent);
    }

}
