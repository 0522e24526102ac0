/*
 * Lets Dart open a native recognition screen and get back its string result. A "recognize" call
 * stores the pending Result, sets _isStartActivity and launches TensorFlowActivity with request
 * code 666. onActivityResult answers that stored Result with the "data" extra on RESULT_OK, or
 * with null otherwise, and then clears the flag. The activity and the pending result are static,
 * so the instance registered on the channel shares them with the instance that receives activity
 * callbacks. A call therefore needs the plugin to be attached to an activity first.
 */
package com.example.valderex_flutter_ai_deathpigfacereg;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ixvivia.activity.TensorFlowActivity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * ValderexFlutterAiDeathpigfaceregPlugin
 */
public class ValderexFlutterAiDeathpigfaceregPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.ActivityResultListener {

    private static MethodChannel nativeToFlutterMethodChannel;
    /**
     * Holds the Result of the most recent call; a later call replaces it, so only one recognition
     * answer can be pending at a time.
     */
    private static MethodChannel.Result _channelResult;
    private static Activity activity;
    /**
     * True only between launching the screen and receiving its result, so a 666 result that this
     * plugin did not start is not answered.
     */
    private static boolean _isStartActivity;
    private ActivityPluginBinding activityPluginBinding;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Log.v("zxx", "onAttachedToEngine");
        // The handler is a fresh instance; it still reaches the activity because the fields it
        // reads are static and are set on the instance the embedding attaches to the activity.
        new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "valderex_flutter_ai_deathpigfacereg")
                .setMethodCallHandler(new ValderexFlutterAiDeathpigfaceregPlugin());
    }

    // Registration entry point for the Registrar-based plugin API.
    public static void registerWith(PluginRegistry.Registrar registrar) {
        Log.v("zxx", "registerWith");
        activity = registrar.activity();
        ValderexFlutterAiDeathpigfaceregPlugin plugin = new ValderexFlutterAiDeathpigfaceregPlugin();
        registrar.addActivityResultListener(plugin);
        new MethodChannel(registrar.messenger(), "valderex_flutter_ai_deathpigfacereg").setMethodCallHandler(plugin);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        _channelResult = result;
        if (call.method.equals("recognize")) {
            _isStartActivity = true;
            Intent intent = new Intent(activity, TensorFlowActivity.class);
            activity.startActivityForResult(intent, 666);

        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        Log.v("zxx", "onDetachedFromEngine");
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        Log.v("zxxresult", "onAttachedToActivity  " + binding.getActivity());
        activity = binding.getActivity();
        activityPluginBinding = binding;
        // Without this registration onActivityResult would never fire and the Dart call would
        // never complete.
        binding.addActivityResultListener(this);//注册Activity结果回调函数
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        Log.v("zxxresult", "onDetachedFromActivityForConfigChanges");
        // A config change reuses the full detach, which drops the listener and the activity until
        // reattach registers them again.
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        Log.v("zxxresult", "onReattachedToActivityForConfigChanges " + binding.getActivity());
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        Log.v("zxxresult", "onDetachedFromActivity");
        activityPluginBinding.removeActivityResultListener(this);
        activity = null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("zxxresult", "onActivityResult");
        if (requestCode == 666) {
            if (_isStartActivity) {
                Log.v("zxxresult", "onActivityResult 666  " + resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    String _data = data.getStringExtra("data");
                    Log.v("zxxresult", "onActivityResult 666  data=\n" + _data);
                    _channelResult.success(_data == null ? "" : _data);

                } else {
                    if (_channelResult != null)
                        _channelResult.success(null);
                }
            }
            _isStartActivity = false;
        }
        // Returning false lets other result listeners see the same result too.
        return false;
    }
}
