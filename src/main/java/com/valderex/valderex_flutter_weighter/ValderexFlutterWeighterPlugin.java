/*
 * Bridges Flutter method-channel calls to a Bluetooth LE helper and pushes connection, message,
 * search and timer events back to Dart over an event channel. registerWith must run first: it
 * stores the registrar whose context initBluetooth and connectDevice use, and it installs one
 * plugin instance as the call handler. initBluetooth must then run before any other helper-backed
 * call, since mBluetoochHelper stays null until it does. Helper callbacks and the timer all write
 * into one shared CallBackFlutterBean and send it through the static sEvents sink.
 */
package com.valderex.valderex_flutter_weighter;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.example.fpf_flutter.util.GsonUtil;
import com.valderex.valderex_flutter_weighter.bluetoochlibble.BluetoochHelperBle;
import com.valderex.valderex_flutter_weighter.bluetoochlibble.bean.BLEDevice;
import com.valderex.valderex_flutter_weighter.bluetoochlibble.bean.CallBackFlutterBean;
import com.valderex.valderex_flutter_weighter.bluetoochlibble.inter.IBluetoochMessage;
import com.valderex.valderex_flutter_weighter.bluetoochlibble.inter.IBluetoochSearchDevices;
import com.valderex.valderex_flutter_weighter.bluetoochlibble.inter.IBluetoochState;
import com.valderex.valderex_flutter_weighter.bluetoochlibble.util.MapUtil;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.EventChannel.StreamHandler;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

import java.util.HashSet;

/** ValderexFlutterWeighterPlugin */
public class ValderexFlutterWeighterPlugin implements MethodCallHandler {
  private static final String TAG = "ValderexFlutterWeighterPlugin";
  private static Registrar sRegistrar;
  /**
   * Set by onListen and cleared by onCancel; every send checks it when the send runs, so events
   * raised while no Dart listener is attached are dropped.
   */
  static EventSink sEvents; //any listener from dart

  /**
   * Read and set only by result(); once true, later result() calls on this instance send nothing.
   */
  private boolean isResultSubmitted = false;

  private BluetoochHelperBle mBluetoochHelper;
  /**
   * One bean is reused for every event, so its fields are overwritten just before each send on the
   * handler's thread.
   */
  private CallBackFlutterBean mCallBackFlutterBean = new CallBackFlutterBean();
  /**
   * The no-argument Handler binds to the looper of the thread that constructs the plugin, which is
   * the thread registerWith runs on.
   */
  private Handler mHandler = new Handler();

  /**
   * Code 2 sends STATE_CONNECT_OK and then, 1500 ms later, STATE_WEIGHTING. Code 0 sends
   * STATE_CONNECT_FAIL. Any other code is only logged.
   */
  private IBluetoochState mIBluetoochState = new IBluetoochState() {
    @Override
    public void callbackState(int code, String msg) {
      Log.i(TAG, "android state=" + code);
      // 2: connected, 0: connection failed
      if (code == 2) {
        Log.i(TAG, "android 蓝牙连接成功");
        callBackToFlutter(CallBackFlutterBean.STATE_CONNECT_OK, "");
        // The delay makes Dart receive CONNECT_OK before WEIGHTING. sEvents is checked when the
        // runnable fires, not when it is posted.
        mHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (sEvents != null) {
              mCallBackFlutterBean.code = CallBackFlutterBean.STATE_WEIGHTING;
              mCallBackFlutterBean.message = "";
              sEvents.success(MapUtil.deepToMap(mCallBackFlutterBean));
            }
          }
        }, 1500);
      } else if (code == 0) {
        Log.i(TAG, "android 蓝牙连接失败");
        callBackToFlutter(CallBackFlutterBean.STATE_CONNECT_FAIL, "");
      }
    }
  };
  /**
   * Forwards each helper message string unchanged as STATE_MESSAGE.
   */
  private IBluetoochMessage mIBluetoochGetModeMessage = new IBluetoochMessage() {
    @Override
    public void callbackState(String msg) {
      callBackToFlutter(CallBackFlutterBean.STATE_MESSAGE, msg);
    }
  };
  /**
   * Forwards each search result string unchanged as STATE_SEARCH_DEVICES.
   */
  private IBluetoochSearchDevices mIBluetoochGetSearchDevices = new IBluetoochSearchDevices() {
    @Override
    public void callbackState(String msg) {
      callBackToFlutter(CallBackFlutterBean.STATE_SEARCH_DEVICES, msg);
    }
  };

  public static void registerWith(Registrar registrar) {
    sRegistrar = registrar;
    // Both channel names must match the names the Dart side opens.
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "com.valderex.method/valderex_flutter_weighter");
    channel.setMethodCallHandler(new ValderexFlutterWeighterPlugin());

    final EventChannel eventChannel = new EventChannel(registrar.messenger(), "com.valderex.event/valderex_flutter_weighter");
    eventChannel.setStreamHandler(new StreamHandler() {
      @Override
      public void onListen(Object arguments, EventSink events) {
        Log.w(TAG, "android adding listener");
        sEvents = events;
      }

      @Override
      public void onCancel(Object arguments) {
        Log.w(TAG, "android cancelling listener");
        sEvents = null;
      }
    });
  }

  @Override
  public void onMethodCall(MethodCall call, Result result) {
    if (call.method.equals("initBluetooth")) {
      initBluetooth();
      result.success(null);
    } else if (call.method.equals("connectDevice")) {
      if (call.hasArgument("macAddress")) {
        connectDevice(call.argument("macAddress"));
        result.success(null);
      }
    } else if (call.method.equals("getMacAddress")) {
      result.success(getMacAddress());
    } else if (call.method.equals("hasConnected")) {
      result.success(hasConnected());
    } else if (call.method.equals("onDestroy")) {
      onDestroy();
      result.success(null);
    } else if (call.method.equals("disconnect")) {
      disconnect();
      result.success(null);
    } else if (call.method.equals("writeData")) {
      if (call.hasArgument("content")) {
        writeData(call.argument("content"));
        result.success(null);
      }
    } else if (call.method.equals("write16Data")) {
      if (call.hasArgument("content")) {
        write16Data(call.argument("content"));
        result.success(null);
      }
    } else if (call.method.equals("searchDevices")) {
      if (call.hasArgument("millis")) {
        HashSet<BLEDevice> searchDevice = new HashSet<>();
        // The generic argument is cast to Integer and unboxed, so the Dart value must arrive as a
        // 32-bit integer.
        int mili = (int)call.argument("millis");
        Log.i("android", "=========== mili=" + mili);
        // A fresh empty set is passed for every search.
        mBluetoochHelper.searchDevices(mili, true, searchDevice);
        result.success(null);
      }
    } else if (call.method.equals("startTimer")) {
      //至于 flutter 有感调用并取得结果，在 flutter 中使用
      startTimer();
      result.success("startTimer ok >> ");
    } else if (call.method.equals("stopTimer")) {
      stopTimer();
      result.success("stopTimer ok >> ");
    } else {
      result.notImplemented();
    }
  }

  public void initBluetooth() {
    // The three listeners are attached before openBluetooth is called.
    mBluetoochHelper = BluetoochHelperBle.getIns(sRegistrar.context());
    mBluetoochHelper.setIBluetoochMessage(mIBluetoochGetModeMessage);
    mBluetoochHelper.setIBluetoochSearchDevices(mIBluetoochGetSearchDevices);
    mBluetoochHelper.setIBluetoochState(mIBluetoochState);
    mBluetoochHelper.openBluetooth();
  }

  /**
   * When the helper is not connected, this sends STATE_CONNECTING and starts a connection, and the
   * outcome later arrives through mIBluetoochState. When it is already connected, it only records
   * the address and sends STATE_WEIGHTING at once, with no CONNECT_OK.
   */
  public void connectDevice(String macAddress) {
    if (!mBluetoochHelper.hasConnected()) {
      callBackToFlutter(CallBackFlutterBean.STATE_CONNECTING, "");
      try {
        mBluetoochHelper.connectDevice(macAddress);
      } catch (Exception e) {
        // A failure to start connecting is shown as a toast and sent as STATE_CONNECT_FAIL.
        Toast.makeText(sRegistrar.context(), "native层连接蓝牙失败", Toast.LENGTH_LONG).show();
        callBackToFlutter(CallBackFlutterBean.STATE_CONNECT_FAIL, "");
      }
    } else {
      mBluetoochHelper.setAddress(macAddress);
      callBackToFlutter(CallBackFlutterBean.STATE_WEIGHTING, "");
    }
  }

  public void disconnect() {
    // Any running search is stopped before the link is dropped.
    mBluetoochHelper.stopSearch();
    mBluetoochHelper.disconnect();
  }

  public String getMacAddress() {
    return mBluetoochHelper.getMacAddress();
  }

  public boolean hasConnected() {
    return mBluetoochHelper.hasConnected();
  }

  /**
   * Disconnects first, then releases the helper's resources. The mBluetoochHelper reference itself
   * is kept.
   */
  public void onDestroy() {
    disconnect();
    mBluetoochHelper.onDestroy();
  }

  public void writeData(String content) {
    // writeData is queued on mHandler, so it runs after earlier queued events. write16Data below
    // calls the helper directly on the calling thread.
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        mBluetoochHelper.writeData(content);
      }
    });
  }

  public void write16Data(String content) {
    mBluetoochHelper.write16Data(content);
  }

  private void callBackToFlutter(int flutterResultCode, String message) {
    // Posting keeps the bean writes and sends on the handler's thread, in the order they were
    // posted, which also orders them with the delayed weighting notice.
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        if (sEvents != null) {
          mCallBackFlutterBean.code = flutterResultCode;
          mCallBackFlutterBean.message = message;
          sEvents.success(MapUtil.deepToMap(mCallBackFlutterBean));
        }
      }
    });
  }

  /**
   * Counts timer ticks for the life of the instance; stopTimer does not reset it, so a restarted
   * timer continues from the last value.
   */
  private int mIndex = 0;
  /** Marks the timer's ticks on mHandler, so stopTimer removes them alone. */
  private static final Object TIMER = new Object();
  void startTimer() {
    // Each tick is scheduled 1000 ms ahead and tagged with TIMER. It increments mIndex, sends code
    // and message equal to the count (first tick: 1 and "1") as a JSON string rather than a map,
    // then schedules the next tick. When no listener is attached, the chain ends. Each call to
    // startTimer starts a separate chain.
    mHandler.postAtTime(new Runnable() {
      @Override
      public void run() {
        if (sEvents != null) {
          mIndex++;
          mCallBackFlutterBean.code = mIndex;
          mCallBackFlutterBean.message = String.valueOf(mIndex);
          sEvents.success(GsonUtil.toJson(MapUtil.deepToMap(mCallBackFlutterBean)));
          startTimer();
        }
      }
    }, TIMER, SystemClock.uptimeMillis() + 1000);
  }
  
  void stopTimer() {
    // Clears the timer's pending ticks only. Queued callBackToFlutter events, queued writeData
    // calls and the delayed weighting notice still run.
    mHandler.removeCallbacksAndMessages(TIMER);
  }

  /**
   * 处理返回给 flutter 执行结果
   *
   * @param value
   */
  private void result(Result result, Object value) {
    if(result != null){
      // Replies only once per plugin instance. A null value is sent as null; any other value is
      // turned into a map and sent as a JSON string.
      if (!isResultSubmitted) {
        if (value == null) {
          result.success(null);
        } else {
          result.success(GsonUtil.toJson(MapUtil.deepToMap(value)));
        }
        isResultSubmitted = true;
      }
    }

  }
}
