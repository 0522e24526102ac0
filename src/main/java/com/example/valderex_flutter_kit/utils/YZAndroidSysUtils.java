/*
 * Answers whether location service is on, with a version gate: on API levels above O_MR1 it asks
 * GpsUtil.isOPen, and on API 27 and below it always reports true. The dialog variant also shows a
 * non-cancelable alert with a single close button when the check fails. Its return value tells the
 * caller whether to proceed.
 */
package com.example.valderex_flutter_kit.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 获取手机系统相关的工具类
 */
public class YZAndroidSysUtils {

    /**
     * 检测是否开启了 定位服务
     * @param context
     * @return
     */
    public static boolean isGpsOpen(Context context) {
        // O_MR1 is API 27, so only API 28 and above actually check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1){//可以直接判断获取手机的是否开启了GPS
            return GpsUtil.isOPen(context);
        } else{//27版本暂时启用
            return true;
        }
    }

    /**
     * Returns false only when the check ran and failed, after showing the alert; the caller should
     * stop in that case.
     */
    public static boolean isGpsOpenWithDialog(Activity context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1){//可以直接判断获取手机的是否开启了GPS
            if (!GpsUtil.isOPen(context)){
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("请开启定位服务才能正常使用");
                // The alert cannot be dismissed with back or an outside tap; only the close button
                // closes it.
                builder.setCancelable(false);
                builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.cancel();
                        // Reports the button click to the Sensors Data auto-track helper after the
                        // dialog is cancelled.
                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface,which);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                return false;
            }else{
                return true;
            }
        } else{//27版本暂时启用
            return true;
        }
    }
}
