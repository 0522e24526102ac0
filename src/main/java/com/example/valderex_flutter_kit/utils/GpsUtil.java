/*
 * Reports whether location is available by asking the system LocationManager whether either the
 * GPS provider or the network provider is enabled.
 */
package com.example.valderex_flutter_kit.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * 定位服务相关的工具类
 */
public class GpsUtil {

    /**
     * 判断定位服务是否开启：GPS 或网络定位任一开启即可
     * @param context
     * @return
     */
    public static boolean isOPen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Both providers are checked, so a device with only network location on still counts as
        // open.
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }
}
