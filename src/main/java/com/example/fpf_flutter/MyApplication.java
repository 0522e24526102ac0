/*
 * Starts Flutter initialization and the Sensors Data analytics SDK when the process starts, and
 * installs MultiDex when the base context is attached. It also holds a settable reference to the
 * current Activity.
 */
package com.example.fpf_flutter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import io.flutter.view.FlutterMain;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        //在启动FlutterEngine之前初始化
        FlutterMain.startInitialization(this);

        final String SA_SERVER_URL = "https://analytics-upload.example/sa?project=production";
        final SAConfigOptions saContextOptions = new SAConfigOptions(SA_SERVER_URL);
        saContextOptions.setAutoTrackEventType(15)
                .enableLog(true);
        SensorsDataAPI.startWithConfigOptions(this, saContextOptions);


    }



    /**
     * Null until setCurrentActivity is called; nothing here clears it, so it keeps the last
     * activity that was set.
     */
    private Activity mCurrentActivity = null;

    //获取当前Activity
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    //设置当前Activity
    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // attachBaseContext runs before onCreate, so MultiDex is installed before the Flutter and
        // analytics setup.
        MultiDex.install(this);
    }
}
