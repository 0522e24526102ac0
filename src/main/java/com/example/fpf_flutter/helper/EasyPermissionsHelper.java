/*
 * Thin static pass-throughs to EasyPermissions, so pages check, request and receive permissions
 * through one class. Requests made with requestPermissions report back only after the host
 * forwards its onRequestPermissionsResult to takeOverPermissionsResult.
 */
package com.example.fpf_flutter.helper;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import pub.devrel.easypermissions.EasyPermissions;

public class EasyPermissionsHelper {
    /**
     * 使用EasyPermissions框架，且在页面接管权限处理结果
     * @param requestCode
     * @param permissions
     * @param grantResults
     * @param object Activity || android.app.fragment || android.support.v4.app.fragment
     */
    public static void takeOverPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, Object... object){
        // EasyPermissions delivers the granted and denied callbacks to each receiver passed here,
        // so the page handed in must implement its callback interface to see them.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, object);
    }

    public static boolean hasPermissions(@NonNull Context context, @NonNull String... perms){
        return EasyPermissions.hasPermissions(context, perms);
    }

    public static void requestPermissions(@NonNull Activity host, @NonNull String rationale, int requestCode, @NonNull String... perms){
        EasyPermissions.requestPermissions(host, rationale, requestCode, perms);
    }
    public static void requestPermissions(@NonNull Fragment host, @NonNull String rationale, int requestCode, @NonNull String... perms){
        EasyPermissions.requestPermissions(host, rationale, requestCode, perms);
    }
}
