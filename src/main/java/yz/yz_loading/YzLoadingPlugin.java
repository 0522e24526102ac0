/*
 * Shows and hides a modal progress spinner on the current activity when Dart calls the yz_loading
 * channel. Native code can query or close the same spinner through the shared instance. The
 * activity callbacks keep the activity field current. Every detach, including one for a
 * configuration change, dismisses the dialog and clears the activity, so a dialog does not stay
 * behind on an activity that has gone.
 */
package yz.yz_loading;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 加载提示框插件：一个进程只有一个实例，MainActivity 通过 getInstance 在返回键时关闭提示框
 */
public class YzLoadingPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    /**
     * Process-wide instance, created lazily by the synchronized getInstance; the registrant hands
     * this same object to the engine.
     */
    private static YzLoadingPlugin instance;
    private Activity activity;
    private Dialog progressDialog;

    public static synchronized YzLoadingPlugin getInstance() {
        if (instance == null) {
            instance = new YzLoadingPlugin();
        }
        return instance;
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        new MethodChannel(binding.getBinaryMessenger(), "yz_loading").setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (call.method.equals("showPigProgressDialog")) {
            showPigProgressDialog();
            result.success(null);
        } else if (call.method.equals("hidePigProgressDialog")) {
            hidePigProgressDialog();
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    /**
     * 显示加载提示框；不拦截按键，返回键交给 Activity 处理
     */
    public void showPigProgressDialog() {
        // Returns without a dialog when no activity is attached, when the activity is finishing,
        // or when a dialog it owns is already showing, so repeated show calls do not stack
        // spinners.
        if (activity == null || activity.isFinishing() || isShowing(activity)) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        dialog.setOwnerActivity(activity);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // FLAG_NOT_FOCUSABLE keeps key focus on the activity window, and setCancelable(false)
            // stops the dialog from closing itself, so the back key reaches the activity.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        dialog.show();
        // Stored only after show has returned, so isShowing stays false if show throws.
        progressDialog = dialog;
    }

    public void hidePigProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The owner is compared by identity, so a dialog owned by another activity instance reports
     * false.
     */
    public boolean isShowing(Activity activity) {
        return progressDialog != null && progressDialog.isShowing() && progressDialog.getOwnerActivity() == activity;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Going through the full detach dismisses the dialog before the old activity is released;
        // the reattach then stores the new activity.
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        hidePigProgressDialog();
        activity = null;
    }
}
