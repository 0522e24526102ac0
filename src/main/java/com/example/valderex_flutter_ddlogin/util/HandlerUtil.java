/*
 * Runs Runnables through one shared static Handler, either right away, after a delay, or
 * cancelling pending ones.
 */
package com.example.valderex_flutter_ddlogin.util;

import android.os.Handler;

public class HandlerUtil {
    /**
     * Created without a Looper argument, so it is bound to the looper of whichever thread first
     * initializes this class, and every post runs there.
     */
    private static Handler mHandler=new Handler();

    /**
     * 延迟执行
     * @param runnable
     * @param delay
     */
    public static void postDelay(  Runnable runnable,long delay){
        mHandler.postDelayed(runnable,delay);
    }

    /**
     * 移除
     * @param runnable
     */
    public static void removiewHandler(Runnable runnable){
        mHandler.removeCallbacks(runnable);
    }

    /**
     * 在主线程上执行
     * @param runnable
     */
    public static void postMainThread(Runnable runnable){
        mHandler.post(runnable);
    }
}
