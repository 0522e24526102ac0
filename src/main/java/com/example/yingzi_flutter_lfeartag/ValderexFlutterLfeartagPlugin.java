/*
 * Bridges a BlueManager Bluetooth reader to Flutter. Method-channel calls start scans, connect,
 * disconnect and show a tips dialog. BlueManager observer callbacks become event-channel messages,
 * each with an LFCallBackFlutterBean code. Shared state links the two paths: mDevices (the last
 * scan result), cunnectDevice and isConnected, lastDeviceAddress (a pending auto-connect target)
 * and mBTips. init must run after an activity is attached, because it registers the observer and
 * opens the preferences. The preferences store the last connected MAC for connectLastDevice. Every
 * event goes through callBackToFlutter on HandlerUtil's handler.
 */
package com.example.yingzi_flutter_lfeartag;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.example.yingzi_flutter_lfeartag.bean.LFCallBackFlutterBean;
import com.example.valderex_flutter_ddlogin.util.HandlerUtil;
import com.example.valderex_flutter_ddlogin.util.MapUtil;
import com.example.yingzi_flutter_lfeartag.widget.CommonTwoBtnDialog;
import com.org.smartbluekit.BlueDevice;
import com.org.smartbluekit.BlueManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** ValderexFlutterLfeartagPlugin */
public class ValderexFlutterLfeartagPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware,  BlueManager.BlueManagerCallback {
  /**
   * Created in onAttachedToEngine; its handler is cleared in onDetachedFromEngine.
   */
  private MethodChannel channel;
  /**
   * Static sink set by onListen and cleared by onCancel. Events raised while it is null are
   * dropped.
   */
  private static EventChannel.EventSink sEvents;
  /**
   * Serves as both the SharedPreferences file name and the suffix of both channel names.
   */
  private static String LFNAME="valderex_flutter_lfeartag";
  private static String TAG=">>>>>>>>>>>> android";
  private static String ANDROID_LAST_LF_BLUE_MAC="ANDROID_LAST_LF_BLUE_MAC";//android上一次连接的蓝牙mac地址

  /**
   * Current activity; null between detach and reattach. It is the context for BlueManager, the
   * preferences and the dialogs.
   */
  private Activity mContext;
  private SharedPreferences preferences;
  private BlueManager mBlueManager=null;
  /**
   * Set only by onManagerDeviceConnected. It is cleared by disconnect() and by the disconnected
   * callback.
   */
  private BlueDevice cunnectDevice=null;
  /**
   * One bean reused for every event. It is filled on the handler thread just before sending.
   */
  private LFCallBackFlutterBean mLFCallBackFlutterBean=new LFCallBackFlutterBean();
  /**
   * Set by the connected callback and reset by the failed and disconnected callbacks. disconnect()
   * leaves it unchanged until the callback arrives.
   */
  private boolean isConnected=false;//是否连接上蓝牙了
  /**
   * Also decides whether a disconnected device is removed from the list sent to Flutter.
   * disconnect(false) turns it off, and connectDevice turns it back on after 2 s.
   */
  private boolean mBTips=true; // 是否需要弹出窗口以及显示连接断开
  /**
   * When non-empty, the next onManagerDevicesFound auto-connects to the device with this MAC, or
   * starts the failure timer. Null means a plain scan.
   */
  private String lastDeviceAddress;//弹框的之前上次链接的，有可能还没有加载出设备

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    // Each reply is sent synchronously. Bluetooth results arrive later as events, not as return
    // values.
    if (call.method.equals("init")) {
      init();
      result.success(null);
    } else if (call.method.equals("destroy")) {
      destroy();
      result.success(null);
    }else if (call.method.equals("scanDevices")) {
      scanDevices();
      result.success(null);
    }else if (call.method.equals("connectLastDevice")) {
      connectLastDevice();
      result.success(null);
    }else if (call.method.equals("hasConnected")) {
      // Reports the isConnected flag, not a live query to BlueManager.
      result.success( hasConnected());
    }else if (call.method.equals("disconnect")) {
      disconnect(false);
      result.success(null);
    }else if (call.method.equals("getCurConnectedDevice")) {
      // A JSON string with deviceName and deviceMAC, or "" when nothing is connected.
      result.success( getCurConnectedDevice());
    }else if (call.method.equals("connectDevice")) {
        if (call.hasArgument("deviceName") && call.hasArgument("deviceMac")){
          String deviceName=call.argument("deviceName");
          String deviceMac=call.argument("deviceMac");
          connectDevice(deviceName,deviceMac);
          result.success(null);
        }
    }else if (call.method.equals("getBTips")) {
      result.success( getBTips());
    }else if (call.method.equals("setBTips")) {
      if (call.hasArgument("btips")){
        // The argument is unboxed to boolean.
        setBTips(call.argument("btips"));
        result.success(null);
      }
    }else if (call.method.equals("showTipsDialog")) {
      if (call.hasArgument("content")){
        String content=call.argument("content");
        // Optional; only content is required for this call.
        String rightBtnText=call.argument("rightBtnText");
        showTipsDialog(content,rightBtnText);
        result.success(null);
      }
    }else if (call.method.equals("cancelTipsDialog")) {
      cancelTipsDialog();
      result.success(null);
    } else if(call.method.equals("test")){
      result.success(test());
    }else {
      result.notImplemented();
    }
  }

  /**
   * 回调给flutter
   * @param code
   * @param message
   */
  private void callBackToFlutter(int code,String message){
    // The code and message are captured now, but the shared bean is written inside the runnable on
    // the handler thread. Example: STATE_CONNECT_OK with "{...}" sends a map holding the bean's
    // instance fields, such as code and message. MapUtil skips the static STATE_* constants.
    HandlerUtil.postMainThread(new Runnable() {
      @Override
      public void run() {
        if (sEvents!=null){
          mLFCallBackFlutterBean.code=code;
          mLFCallBackFlutterBean.message=message;
          sEvents.success(  MapUtil.deepToMap(mLFCallBackFlutterBean));
        }
      }
    });

  }

  /**
   * 初始化
   */
  public void init() {
    // Requires mContext, so this needs an attached activity.
    mBlueManager = BlueManager.getInstance(mContext);
    mBlueManager.registerObserver(this);
    // preferences stays null until init runs. connectLastDevice and onManagerDeviceConnected read
    // it.
    preferences = mContext.getSharedPreferences(LFNAME, mContext.MODE_PRIVATE);
  }

  public void destroy(){
    // Deregisters first so that no further callbacks reach this plugin while scanning is
    // cancelled.
    mBlueManager.deregisterObserver(this);
    mBlueManager.cancelScan();
    // disconnect would start a new scan when nothing is connected
    if (cunnectDevice != null) disconnect(false);
  }

  /**
   * 获取是否需要弹出窗口以及显示连接断开
   * @return
   */
  public boolean getBTips() {
    return mBTips;
  }

  /**
   *  设置是否需要弹出窗口以及显示连接断开
   */
  public void setBTips(boolean mBTips) {
    this.mBTips = mBTips;
  }

  CommonTwoBtnDialog commonTwoBtnDialog;
  /**
   * 显示提示对话框
   * @param content
   * @param rightBtnText
   */
  public void showTipsDialog(String content,String rightBtnText) {
    // With tips turned off, no dialog is shown and no button event can follow.
    if (!mBTips) return;
    // Dismisses any earlier dialog so that at most one is open.
    cancelTipsDialog();
    commonTwoBtnDialog = new CommonTwoBtnDialog(mContext);
    commonTwoBtnDialog.setContentText(content);
    commonTwoBtnDialog.showRightBtn(true);
    commonTwoBtnDialog.setRightText(rightBtnText);
    // The left button closes the dialog and reports cancel. The right button only reports confirm
    // and leaves the dialog open until cancelTipsDialog is called.
    commonTwoBtnDialog.setLeftBtnClickLister( new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        commonTwoBtnDialog.cancel();
        callBackToFlutter(LFCallBackFlutterBean.STATE_BTN_CANCEL,"");
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
      }
    });
    commonTwoBtnDialog.setRightBtnClickLister( new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        callBackToFlutter(LFCallBackFlutterBean.STATE_BTN_CONFIRM,"");
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
      }
    });
    commonTwoBtnDialog.show();
  }

  /**
   * 关闭dialog
   */
  public void cancelTipsDialog(){
    // The reference is dropped only if the dialog is still showing.
    if (commonTwoBtnDialog != null && commonTwoBtnDialog.isShowing()) {
      commonTwoBtnDialog.cancel();
      commonTwoBtnDialog=null;
    }
  }

  /**
   * 是否连接上蓝牙
   * @return
   */
  public boolean hasConnected(){
    return isConnected;
  }

  /**
   * 断开连接
   */
  public void disconnect(boolean bTips){
    Log.e(TAG,"disconnect begin");
    // The manager is fetched lazily, but the observer is registered only by init.
    if (mBlueManager == null) {
      mBlueManager = BlueManager.getInstance(mContext);
    }
    // With nothing connected, this call acts as a scan request.
    if (cunnectDevice ==null){//没有连接上蓝牙，主动去扫描设备
      Log.e(TAG,"disconnect cunnectDevice == null");
      scanDevices();
      return;
    }
    if (mBlueManager != null && cunnectDevice != null) {
      Log.e(TAG,"disconnect mac="+cunnectDevice.getDeviceMAC());
      // Sets the flag before disconnecting so that the resulting disconnected callback sees it.
      // With false, the device stays in the resent list.
      setBTips(bTips);
      mBlueManager.disconnectDevice(cunnectDevice);
      // Cleared at once, while isConnected waits for onManagerDeviceDisconnected.
      cunnectDevice =null;
      Log.e(TAG,"disconnect end");
    }
  }

  /**
   * 只是主动扫描，没有连接，连接这个事情，由上层对扫描出来的蓝牙设备，进行过滤挑选。选择了再去连接
   */
  public void scanDevices(){
    if (mBlueManager == null) {
      mBlueManager = BlueManager.getInstance(mContext);
    }
    // With no target, the found devices are only listed: no auto-connect and no failure timer.
    lastDeviceAddress = null; // 赋此值代表搜索所有设备。
    try {
      // A running scan is cancelled before a new one starts. Any exception is only logged.
      mBlueManager.cancelScan();
      mBlueManager.scanForDevice(0);
    }catch (Exception e){
      Log.e(TAG,"************** scanDevices Exception *************");
    }
  }

  /**
   * 连接上次连接的蓝牙，此动作是悄悄的连接上次连接的蓝牙
   */
  public void connectLastDevice(){
    // 先关闭之前扫描
    if (mBlueManager == null) {
      mBlueManager = BlueManager.getInstance(mContext);
    }

    // Null when no MAC is saved. onManagerDevicesFound then treats the scan as a plain one.
    lastDeviceAddress = preferences.getString(ANDROID_LAST_LF_BLUE_MAC, null);
    Log.e(TAG,"connectLastDevice lastDeviceAddress="+lastDeviceAddress);
    try {
      mBlueManager.cancelScan();
      mBlueManager.scanForDevice(0);
    }catch (Exception e){
      Log.e(TAG,"************** connectLastDevice Exception *************");
    }
  }

  /**
   * 连接设备，前端调用，在用户选择某个设备时，去连接。
   * @param deviceName
   * @param deviceMac
   */
  public void connectDevice(String deviceName,String deviceMac){
    Log.e(TAG,"connectDevice deviceMac="+deviceMac);
    // A null or empty MAC reports a failure at once with an empty message.
    if (TextUtils.isEmpty(deviceMac)){
      callBackToFlutter(LFCallBackFlutterBean.STATE_CONNECT_FAIL,"");
      return;
    }
    BlueDevice device = null;
    // No scan result yet, so the MAC is kept as the target and a scan is started.
    // onManagerDevicesFound then connects, or schedules the failure report.
    if (mDevices==null || mDevices.size() ==0){//没有搜索到设备，什么设备都没有，就去搜索设备
      Log.e(TAG,"connectDevice mDevices == null || mDevices.size() == 0");
      lastDeviceAddress=deviceMac;
      if (mBlueManager != null) {
        try {
          mBlueManager.scanForDevice(0);
        }catch (Exception e){
          Log.e(TAG,"************** connectDevice Exception *************");
        }
      }
    }else{
      // The search has no break, so if MACs repeat, the last match wins.
      for(int i = 0;i<mDevices.size();i++){
        if( mDevices.get(i).getDeviceMAC().equals(deviceMac)){
          device = mDevices.get(i);
        }
      }

      if (device != null) {
        Log.e(TAG,"connectDevice isConnected="+isConnected);
        if (isConnected) { // 已经连接过设备了，要先断开
          // This compares object references, so a different BlueDevice instance with the same MAC
          // still causes a disconnect first.
          if( cunnectDevice != null &&  cunnectDevice == device){//正在连接中重复连接不处理
          }else{
            Log.e(TAG,"connectDevice disconnect");
            // Passing false keeps the old device listed when its disconnected callback arrives.
            disconnect(false);
          }
        }
        Log.e(TAG,"connectDevice connectDevice start");
        if (mBlueManager != null) {
          try {
            mBlueManager.connectDevice(device);
          }catch (Exception e){
            Log.e(TAG,"************** connectDevice Exception *************");
          }
        }
        // Undoes the false set by disconnect(false) 2 s later, so later disconnects remove devices
        // and show tips again.
        HandlerUtil.postDelay(new Runnable() {
          @Override
          public void run() {
            Log.e(TAG,"connectDevice Runnable setBTips(true)");
            setBTips(true);
          }
        },2 * 1000);
      }else{
        // The MAC is not in the last scan result, so a failure is reported with an empty message.
        callBackToFlutter(LFCallBackFlutterBean.STATE_CONNECT_FAIL,"");
      }
    }
  }



   /**
    * Holds the list object passed to the last onManagerDevicesFound; removeDeviceFromList mutates
    * it. Null before the first scan result.
    */
   List<BlueDevice> mDevices;
  /**
   * 蓝牙是否打开的回调
   */
  @Override
  public void onManagerBLEAvailable(boolean available) {
    Log.e(TAG, "onManagerBLEAvailable available: " + available);
    // Bluetooth is off, so BlueManager is asked to open the settings screen using the activity.
    if (!available){ // 设备蓝牙没有打开，弹出设置界面
      if (mBlueManager != null) {
        try {
          mBlueManager.openBleSetting(mContext);
        }catch (Exception e){
          Log.e(TAG,"************** onManagerBLEAvailable Exception *************");
        }
      }
    }
  }

  /**
   * 扫描到设备的回调，有待连接的地址时自动连接该设备
   * @param list
   */
  @Override
  public void onManagerDevicesFound(List<BlueDevice> list) {
    if (mBlueManager == null) {
      mBlueManager = BlueManager.getInstance(mContext);
    }
    Log.e(TAG, "onManagerDevicesFound: " + list.size());
    for (int i = 0; i < list.size();i++){
      Log.e(TAG, "onManagerDevicesFound devices mac=: "+ list.get(i).getDeviceMAC());
    }
    // The list is replaced and pushed to Flutter before the auto-connect check, so Flutter sees
    // every batch.
    mDevices = list;
    sendDevicesList();

    // The first device whose MAC equals the target cancels the pending failure report, turns tips
    // back on, connects and clears the target. Example: with target AA, a batch [BB] schedules the
    // error; a batch [AA] within 5 s cancels it and connects.
    if(!TextUtils.isEmpty(lastDeviceAddress)){
      Log.e(TAG, "onManagerDevicesFound lastDeviceAddress="+lastDeviceAddress);
      for (BlueDevice device : list) {
        if (device.getDeviceMAC().equals(lastDeviceAddress)) {
          Log.e(TAG, "onManagerDevicesFound ok ^_^");
          HandlerUtil.removiewHandler(errorRunnable);
          setBTips(true);
          mBlueManager.connectDevice(device);
          lastDeviceAddress=null;
          return;
        }
      }
      // No match in this batch, so the failure report is (re)scheduled.
      showConnectError();
    }
    Log.e(TAG, "onManagerDevicesFound end\n\n");
  }

  /**
   * 5s后还没有扫描到设备，进行未链接上设备的提示
   */
  private void showConnectError(){
    Log.e(TAG, "onManagerDevicesFound showConnectError");
    HandlerUtil.removiewHandler(errorRunnable);
    // Remove-then-post restarts the countdown. The error fires only 5 s after the last batch
    // without a match.
    HandlerUtil.postDelay(errorRunnable,5*1000);
  }
  private Runnable errorRunnable = new Runnable() {
    @Override
    public void run() {
      Log.e(TAG, "onManagerDevicesFound error errorRunnable");
      // A placeholder device carrying only the target MAC, so Flutter gets
      // {"deviceName":"","deviceMAC":target} with the failure.
      BlueDevice  device=new BlueDevice();
      device.setDeviceMAC(lastDeviceAddress);
      device.setDeviceType("");
      String deviceMap=blueDeviceToJsonString(device);
      callBackToFlutter(LFCallBackFlutterBean.STATE_CONNECT_FAIL,deviceMap);//上次连接的设备没有找到
      setBTips(true);
      // Clearing the target stops later scans from auto-connecting.
      lastDeviceAddress=null;
    }
  };


  /**
   * 把设备列表发送给flutter
   */
  private void sendDevicesList() {
    try {
      // Each entry maps getDeviceType to deviceName and getDeviceMAC to deviceMAC.
      org.json.JSONArray arrayDevices = new org.json.JSONArray();
      for (int i = 0; i < mDevices.size(); i++) {
        org.json.JSONObject itemJSONDevice = new org.json.JSONObject();
        itemJSONDevice.putOpt("deviceName", mDevices.get(i).getDeviceType());
        itemJSONDevice.putOpt("deviceMAC", mDevices.get(i).getDeviceMAC());
        arrayDevices.put(itemJSONDevice);
      }

      //如果当前连接的设备不在列表中 追加放到列表第一个
      if (isAddCurDevice()){
        JSONObject  jsonObject=new JSONObject();
        jsonObject.putOpt("deviceName",cunnectDevice.getDeviceType());
        jsonObject.putOpt("deviceMAC",cunnectDevice.getDeviceMAC());
        JSONArray front=new JSONArray().put(jsonObject);
        for (int i = 0; i < arrayDevices.length(); i++) {
          front.put(arrayDevices.get(i));
        }
        arrayDevices=front;
      }
      String deviceList=arrayDevices.toString();
      Log.e(TAG, "android sendDevicesList:" + deviceList);
      callBackToFlutter(LFCallBackFlutterBean.STATE_DEVICE_LIST,deviceList);
    }catch (Exception e){

    }
  }

  /**
   * 是否需要插入到列表中
   * @return true: 把设备插入进列表; false:不插入.
   */
  private boolean isAddCurDevice(){
    // Only called inside sendDevicesList's try, after mDevices was read there.
    if(cunnectDevice==null) return false;
    for (int i = 0; i < mDevices.size(); i++){
      if(cunnectDevice.getDeviceMAC().equals(mDevices.get(i).getDeviceMAC())){
        return false;
      }
    }
    return true;
  }


  /**
   * 获取当前连接的device
   */
  public String getCurConnectedDevice(){
    Log.e(TAG, "getCurConnectedDevice cunnectDevice="+blueDeviceToJsonString(cunnectDevice));
    return blueDeviceToJsonString(cunnectDevice);
  }

  private String blueDeviceToJsonString(BlueDevice blueDevice){
    String deviceMap="";
    // A null device gives "", the same value Flutter receives when nothing is connected.
    if(blueDevice==null) return deviceMap;
    try {
      JSONObject deviceMapJSONObject = new JSONObject();
      deviceMapJSONObject.putOpt("deviceName", blueDevice.getDeviceType());
      deviceMapJSONObject.putOpt("deviceMAC", blueDevice.getDeviceMAC());
      deviceMap=deviceMapJSONObject.toString();
    }catch (Exception e){

    }
    return deviceMap;
  }



  /**
   * 连接成功
   */
  @Override
  public void onManagerDeviceConnected(BlueDevice blueDevice) {
    Log.e(TAG, "onManagerDeviceConnected begin getDeviceMAC="+blueDevice.getDeviceMAC());
    // commit() writes the MAC synchronously, so a later connectLastDevice finds it.
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(ANDROID_LAST_LF_BLUE_MAC, blueDevice.getDeviceMAC());
    editor.commit();
    // State is set before Flutter is told, so an immediate hasConnected or getCurConnectedDevice
    // call matches the event.
    isConnected=true;
    cunnectDevice=blueDevice;
    String deviceMap=blueDeviceToJsonString(blueDevice);
    callBackToFlutter(LFCallBackFlutterBean.STATE_CONNECT_OK,deviceMap);
    Log.e(TAG, "onManagerDeviceConnected end");
  }

  /**
   * 连接失败
   */
  @Override
  public void onManagerDeviceConnectFailed(BlueDevice blueDevice) {
    Log.e(TAG, "onManagerDeviceConnectFailed begin getDeviceMAC="+blueDevice.getDeviceMAC());
    // cunnectDevice is left as it was.
    isConnected=false;
    String deviceMap=blueDeviceToJsonString(blueDevice);
    callBackToFlutter(LFCallBackFlutterBean.STATE_CONNECT_FAIL,deviceMap);
    Log.e(TAG, "onManagerDeviceConnectFailed end");
  }

  /**
   * 待连接的数组里面，删除被断开的蓝牙
   */
  void removeDeviceFromList(BlueDevice blueDevice){
    // Removes only the first entry with a matching MAC.
    for (int i = 0; i < mDevices.size();i++){
      if (mDevices.get(i).getDeviceMAC().equals(blueDevice.getDeviceMAC()))
      {
        mDevices.remove(i);
        break;
      }
    }
  }

  /**
   * 蓝牙被断开
   */
  @Override
  public void onManagerDeviceDisconnected(BlueDevice blueDevice) {
    Log.e(TAG, "onManagerDeviceDisconnected begin getDeviceMAC="+blueDevice.getDeviceMAC());
    // State is cleared, CONNECT_LOST is sent, then the updated list follows, so Flutter gets the
    // lost event first.
    isConnected=false;
    cunnectDevice=null;
    String deviceMap=blueDeviceToJsonString(blueDevice);
    callBackToFlutter(LFCallBackFlutterBean.STATE_CONNECT_LOST,deviceMap);
    // With tips off (after disconnect(false)), the device stays in the list.
    if(mBTips){
      removeDeviceFromList(blueDevice);
    }
    sendDevicesList();
    Log.e(TAG, "onManagerDeviceDisconnected end");
  }

  /**
   * 当前的设备状态
   * @param blueDevice
   * @param state
   */
  @Override
  public void onScanStateWithDevice(BlueDevice blueDevice, String state) {
    // Forwards BlueManager's state string unchanged as the message.
    callBackToFlutter(LFCallBackFlutterBean.STATE_DEVICE_STATE,state);
  }

  /**
   * 这是背膘数据的回调（可用于调试看数据）
   * @param blueDevice
   * @param backFat
   */
  @Override
  public void onBackFatWithDevice(BlueDevice blueDevice, String backFat) {
    // The back-fat reading string is passed through as the message.
    callBackToFlutter(LFCallBackFlutterBean.STATE_BACKFAT,backFat);
  }

  /**
   * 这是耳标数据的回调（可用于调试看数据）
   * @param blueDevice
   * @param earTag
   */
  @Override
  public void onEarTagWithDevice(BlueDevice blueDevice, String earTag) {
    Log.e(TAG, "onEarTagWithDevice earTag="+earTag);
    // The ear-tag string is passed through as the message.
    callBackToFlutter(LFCallBackFlutterBean.STATE_EARTAG,earTag);
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    // The Dart side must use the names com.valderex.method/valderex_flutter_lfeartag and
    // com.valderex.event/valderex_flutter_lfeartag.
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.valderex.method/"+LFNAME);
    channel.setMethodCallHandler(this);
    EventChannel eventChannel =
            new EventChannel(flutterPluginBinding.getBinaryMessenger(), "com.valderex.event/"+LFNAME);
    // 添加监听器
    eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
      @Override
      public void onListen(Object arguments, EventChannel.EventSink events) {
        Log.w(TAG, "android adding listener");
        // Stored in a static field, so events reach the newest listener.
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
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
    // Deregisters only if init created the manager; the event stream handler is left in place.
    if (mBlueManager != null) mBlueManager.deregisterObserver(this);
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    // Needed before init, dialogs or any scan call.
    mContext = binding.getActivity();
  }
  @Override
  public void onDetachedFromActivityForConfigChanges() {
    mContext=null;
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    // A new activity after a configuration change replaces the old one.
    mContext = binding.getActivity();
  }


  @Override
  public void onDetachedFromActivity() {
    mContext=null;
  }

  public String test(){
    // Constant reply to the "test" method, independent of any Bluetooth state.
    return "666";
  }
}
