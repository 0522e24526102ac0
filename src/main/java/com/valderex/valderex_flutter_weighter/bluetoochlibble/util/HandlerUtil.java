/*
 * Runs or cancels Runnables through one shared Handler, created when the class is first
 * initialized. The Handler is bound to the Looper of the thread that triggered that
 * initialization, and creating it throws on a thread that has no Looper.
 */
package com.valderex.valderex_flutter_weighter.bluetoochlibble.util;

import android.os.Handler;

public class HandlerUtil {

    private static Handler mHandler;

    static {
        mHandler = new Handler();
    }

    /**
     * 延迟执行
     */
    public static void postDelay(Runnable r, long delayTime) {
        mHandler.postDelayed(r, delayTime);
    }

    /**
     * 移除关联的runnable
     */
    public static void removiewHandler(Runnable r) {
        mHandler.removeCallbacks(r);
    }

    /**
     * 切换到主线程执行
     */
    public static void postMainThread(Runnable r) {
        mHandler.post(r);
    }

}
