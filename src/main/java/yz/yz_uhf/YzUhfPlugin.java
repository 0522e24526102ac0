/*
 * Connects Flutter method calls to one shared RFIDReader. registerWith creates the action channel
 * that receives calls and the callback channel used to push the init result back. Each call name
 * maps to one reader method and is answered at once, while continuous reads go on in the reader's
 * worker thread and arrive through event channels.
 */
package yz.yz_uhf;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class YzUhfPlugin {
    /**
     * Static, so a second registerWith replaces the channels for the whole process.
     */
    public static MethodChannel actionMethodChannel;
    public static MethodChannel nativeCallBackActionMethodChannel;
    /**
     * Created on first use by getRfidReader and kept after free, so a later init acquires the
     * hardware again on the same instance.
     */
    public static RFIDReader rfidReader;

    public static void registerWith(PluginRegistry.Registrar registrar) {

        actionMethodChannel = new MethodChannel(registrar.messenger(), UHFFlutterChannelConstant.METHOD_CHANNEL_RFID_FLUTTER_ACTION);
        nativeCallBackActionMethodChannel = new MethodChannel(registrar.messenger(), UHFFlutterChannelConstant.METHOD_CHANNEL_RFID_NATIVE_CALLBACK_ACTION);
        actionMethodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                if (call.method.equals(UHFFlutterChannelConstant.METHOD_INIT_RFID)) {
                    // 初始化结果同时通过回调通道告知flutter
                    boolean isInit = getRfidReader().init(registrar.messenger());
                    // The init result goes out twice: as a callback call and as this call's reply.
                    nativeCallBackActionMethodChannel.invokeMethod(UHFFlutterChannelConstant.METHOD_INIT_RFID_CALLBACK, isInit);
                    result.success(isInit);
                } else if (call.method.equals(UHFFlutterChannelConstant.METHOD_SINGLE_TAG_MODE)) {
                    getRfidReader().setSingleTagMode(registrar.messenger());
                    result.success(null);
                } else if (call.method.equals(UHFFlutterChannelConstant.METHOD_TAGS_MODE)) {
                    getRfidReader().setTagsMode(registrar.messenger());
                    result.success(null);
                } else if (call.method.equals(UHFFlutterChannelConstant.METHOD_READ_SINGLE_TAG)) {
                    // Replies only after the single inventory finishes, since the read runs
                    // inline.
                    getRfidReader().readSingleTagAction(registrar.context(), registrar.messenger());
                    result.success(null);
                } else if (call.method.equals(UHFFlutterChannelConstant.METHOD_READ_TAGS)) {
                    // Replies at once; the read loop runs on the reader's worker thread until a
                    // stop call.
                    getRfidReader().readTagsAction(registrar.context(), registrar.messenger());
                    result.success(null);
                } else if (call.method.equals(UHFFlutterChannelConstant.METHOD_STOP_READ_RFID)
                        || call.method.equals(UHFFlutterChannelConstant.METHOD_STOP_READ_TAGS)) {
                    getRfidReader().stopReadTags();
                    result.success(null);
                } else if (call.method.equals(UHFFlutterChannelConstant.METHOD_FREE_RFID)) {
                    getRfidReader().onDestroy();
                    result.success(null);
                } else {
                    // Any name not matched above gets notImplemented, including the other names in
                    // UHFFlutterChannelConstant.
                    result.notImplemented();
                }
            }
        });
    }

    private static RFIDReader getRfidReader() {
        if (rfidReader == null) {
            rfidReader = new RFIDReader();
        }
        return rfidReader;
    }
}
