/*
 * Sends events from native code to Flutter over the plugin's callback channel. sendMsgToFlutter
 * packs the method name and its parameter into one "name,param" string inside a Message. The
 * static Handler unpacks that string on its Looper thread and calls nativeToFlutter, which invokes
 * the method only while the callback channel is non-null.
 */
package com.valderex.valderex_pud_bluetooth_uhf;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class Helper {


    static Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {   // handle message
            switch (msg.what) {
                case 1:
                    String msgString = (String) msg.obj;
                    String methodName = msgString.split(",")[0];
                    // Only the text between the first and second comma reaches Flutter. "start,"
                    // splits to a single element because Java drops trailing empty strings, so the
                    // parameter becomes "".
                    String methodParameter = msgString.split(",").length > 1 ? msgString.split(",")[1] : "";
                    nativeToFlutter(methodName, methodParameter);
                    break;
                default:
                    break;
            }
        }
    };

    public static void sendMsgToFlutter(String methodName, String methodParameter) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = methodName + "," + methodParameter;
        myHandler.sendMessage(msg);
    }

    public static void nativeToFlutter(String methodName, Object methodParameter) {
        Log.i("wenyuan", "nativeToFlutter");

        // After the plugin is detached the channel is null, and the event is skipped here.
        if (ValderexPudBluetoothUhfPlugin.nativeCallBackActionMethodChannel != null) {
            ValderexPudBluetoothUhfPlugin.nativeCallBackActionMethodChannel.invokeMethod(methodName, methodParameter);
        }
    }
}
