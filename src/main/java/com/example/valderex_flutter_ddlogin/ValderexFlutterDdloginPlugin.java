/*
 * Bridges Dart calls to the DingTalk share SDK for login. Dart first sends "init" with an appId,
 * which builds the IDDShareApi from the current activity. After that, "login", "isDDAppInstalled"
 * and "getDDSupportLogin" use that API. Until init has succeeded, they do nothing or return false.
 * A separate event channel stores its sink in the public static sEvents; this class never sends on
 * it.
 */
package com.example.valderex_flutter_ddlogin;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * ValderexFlutterDdloginPlugin
 */
public class ValderexFlutterDdloginPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

    /**
     * Static so the activity set through registerWith or the activity binding reaches the handler
     * instance created in initChannel.
     */
    private static Activity mActivity;
    /**
     * Set only by init on the channel's handler instance; until then every SDK-backed method falls
     * back to doing nothing or returning false.
     */
    private IDDShareApi iddShareApi;

    public static EventChannel.EventSink
            sEvents;
    private static String TAG = ">>>>>>>>>>>> android";
    /**
     * Holds the last appId sent by Dart; init does not create the API while this is empty.
     */
    public static String APP_ID = "";
    private static String LFNAME = "valderex_flutter_ddlogin";

    // Registration entry point for the Registrar-based plugin API.
    public static void registerWith(PluginRegistry.Registrar registrar) {
        mActivity = registrar.activity();
        initChannel(registrar.messenger());
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        initChannel(binding.getFlutterEngine().getDartExecutor());
    }

    static void initChannel(BinaryMessenger messenger) {
        MethodChannel channel = new MethodChannel(messenger, "com.valderex.method/" + LFNAME);
        channel.setMethodCallHandler(new ValderexFlutterDdloginPlugin());
        new EventChannel(messenger, "com.valderex.event/" + LFNAME).setStreamHandler(
                new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object arguments, EventChannel.EventSink events) {
                        Log.w(TAG, "android adding listener");
                        // Only the latest listener's sink is kept, and onCancel clears it, so
                        // anyone sending on sEvents has to check it for null.
                        sEvents = events;
                    }

                    @Override
                    public void onCancel(Object arguments) {
                        Log.w(TAG, "android cancelling listener");
                        sEvents = null;
                    }
                }
        );
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (call.method.equals("init")) {
            // When appId is absent, no reply is sent at all; the same holds for "login" without
            // "state".
            if (call.hasArgument("appId")) {
                APP_ID = call.argument("appId");
                // init quietly does nothing when no activity is attached or appId is empty, yet
                // success is still returned.
                init();
                result.success(null);
            }
        } else if (call.method.equals("login")) {
            if (call.hasArgument("state")) {
                login(call.argument("state"));
                result.success(null);
            }
        } else if (call.method.equals("isDDAppInstalled")) {
            result.success(isDDAppInstalled());
        } else if (call.method.equals("getDDSupportLogin")) {
            result.success(getDDSupportLogin());
        } else {
            result.notImplemented();
        }

    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    }

    // MARK: DDLogin

    void init() {
        if (mActivity != null && !TextUtils.isEmpty(APP_ID)) {
            iddShareApi = DDShareApiFactory.createDDShareApi(mActivity, APP_ID, true);
        }
    }

    void login(String state) {
        if (iddShareApi != null && mActivity != null) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "sns_login";
            req.state = state;
            // Compares the request's required SDK version with what the installed DingTalk
            // supports; if the required version is higher, a toast asks the user to install or
            // update DingTalk and no request is sent.
            if (req.getSupportVersion() > iddShareApi.getDDSupportAPI()) {
                Toast.makeText(mActivity, "请先安装钉钉或者升级钉钉到最新版本", Toast.LENGTH_SHORT).show();
                return;
            }
            iddShareApi.sendReq(req);
        }
    }

    boolean isDDAppInstalled() {
        if (iddShareApi == null) {
            return false;
        }
        return iddShareApi.isDDAppInstalled();
    }

    boolean getDDSupportLogin() {
        if (iddShareApi == null) {
            return false;
        }
        // Same comparison as in login: true when the installed app supports the auth request's
        // version.
        return new SendAuth.Req().getSupportVersion() <= iddShareApi.getDDSupportAPI();
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        mActivity = binding.getActivity();
    }

    /**
     * Leaves mActivity as it is during a config change; the reattach callback then replaces it.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        mActivity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        mActivity = null;
    }

}
