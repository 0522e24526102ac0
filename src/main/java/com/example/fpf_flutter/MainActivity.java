/*
 * Hosts the Flutter UI and asks for a fixed set of runtime permissions every time the activity
 * starts. It keeps asking until one result grants every listed permission, and it closes with a
 * toast if the user denies any. Raw Android permission results are handed to
 * EasyPermissionsHelper, which reports them back through the PermissionCallbacks methods here. The
 * back key first dismisses a YzLoadingPlugin loading dialog if one is showing, and Flutter plugins
 * are registered when the engine is configured.
 */
package com.example.fpf_flutter;

import android.Manifest;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.example.fpf_flutter.helper.EasyPermissionsHelper;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import yz.yz_loading.YzLoadingPlugin;

public class MainActivity extends FlutterActivity implements EasyPermissions.PermissionCallbacks {
    private static String TAG = "devtag";
    /**
     * Shared by every request here; grants under any other code trigger a new request, and denials
     * under another code are ignored.
     */
    public static final int REQUEST_APP_PERMISSIONS = 2019;
    /**
     * Its length is compared with the granted count, so adding or removing an entry changes what
     * counts as complete.
     */
    public  String[] appPermissions  = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN
    };


    private void requestPermissions() {
        // Asks only when at least one permission is missing.
        if (!EasyPermissionsHelper.hasPermissions(this, appPermissions)) {
            String rationale = "请同意以下权限才能正常使用！";
            EasyPermissionsHelper.requestPermissions(MainActivity.this, rationale, REQUEST_APP_PERMISSIONS, appPermissions);
        }
    }

    // permission listener
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (perms.size() > 0) {
            // 完成所有权限系统才可进行
            if (requestCode != REQUEST_APP_PERMISSIONS || appPermissions.length != perms.size()) {
                String rationale = "请同意以下权限才能正常使用！";
                EasyPermissionsHelper.requestPermissions(MainActivity.this, rationale, REQUEST_APP_PERMISSIONS, appPermissions);
            }
        }else{
            // An empty grant list also starts a new request.
            String rationale = "请同意以下权限才能正常使用！";
            EasyPermissionsHelper.requestPermissions(MainActivity.this, rationale, REQUEST_APP_PERMISSIONS, appPermissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this hand-off the grant and deny callbacks would not be reached.
        EasyPermissionsHelper.takeOverPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Ignores denials under other request codes and empty lists; any other denial shows a
        // toast and closes the activity.
        if (REQUEST_APP_PERMISSIONS != requestCode || perms.size() <= 0) {
            return;
        }
        Toast.makeText(getApplicationContext(), "需要您同意相关权限才能正常使用", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        //注册插件
        GeneratedPluginRegistrant.registerWith(flutterEngine);
    }

    // start 开始
    @Override
    protected void onStart() {
        super.onStart();
       // Runs on every start, so permissions are checked again after returning from the
       // background.
       requestPermissions();

    }
    // stop 停止
    @Override
    protected void onStop() {
        super.onStop();

    }
    // resume 恢复
    @Override
    protected void onResume() {
        super.onResume();

    }


    // 销毁
    @Override
    protected void onDestroy() {

        super.onDestroy();

    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 返回按钮 关闭加载提示
     * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When the loading dialog is showing, Back only hides it and the key is consumed, so
            // the activity stays open.
            if(YzLoadingPlugin.getInstance().isShowing(this)) {
                YzLoadingPlugin.getInstance().hidePigProgressDialog();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }




}
