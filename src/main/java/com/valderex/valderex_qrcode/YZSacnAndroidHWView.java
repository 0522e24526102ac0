/*
 * Builds the native scanning UI shown inside a Flutter platform view. It inflates the layout and
 * applies orientation and tip text from the creation arguments. It sizes the camera preview, wires
 * the torch and gallery buttons, registers a broadcast receiver and starts a looping scan-line
 * animation. The camera opens once the preview surface exists, or at once if isShow is already
 * true, and frames are then handed to a CommonHandler. Broadcasts from the plugin drive the view,
 * and onDestroy and unRegisterReceiver release the camera, handler, surface callback and receiver.
 */
package com.valderex.valderex_qrcode;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.flutter.plugin.common.PluginRegistry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

public class YZSacnAndroidHWView {

  public Context context;
  private static final int REQUEST_CODE_SCAN_ONE = 1;
  private static final int REQUEST_CODE_SCAN_MULTI = 17;
  public static final int REQUEST_CODE_PHOTO = 4371;
  private static final int REQUEST_CODE_DEFINE = 0x111;
  protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
  private PluginRegistry.Registrar registrar;
  private boolean isStream = false;

  public static final int CAMERA_REQ_CODE = 111;
  public static final int BITMAP_CODE = 0x14D;
  public static final String DECODE_MODE = "decode_mode";
  public static final String RESULT = "SCAN_RESULT";
  public static final int DECODE = 1;
  public static final int GENERATE = 2;
  public static final int MULTIPROCESSOR_SYN_CODE = 0x1BC;
  public static final int MULTIPROCESSOR_ASYN_CODE = 0x22B;
  public static final int DEFINED_CODE = 222;
  public static final int GENERATE_CODE = 0x29A;

  private CameraOperation cameraOperation;
  private SurfaceCallBack surfaceCallBack;
  private SurfaceHolder surfaceHolder;
  private CommonHandler handler;


  private ImageView lightImage;
  private ImageView iconPhoto;

  private MyBroadcastReceiver myBroadcastReceiver = null;

  String[] permissions = {Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
  List<String> mPermissionList = new ArrayList<>();
  private TextView tipsText;

  int mScreenWidth;
  int mScreenHeight;
  final int SCAN_FRAME_SIZE = 300;

  /**
   * True while the preview surface exists and the camera was opened for it; decides whether
   * getScanView opens the camera directly and whether onDestroy removes the surface callback.
   */
  private boolean isShow = false;
  private boolean isLight = false;

  /**
   * registrar.activity() must be non-null, because it is cast to Activity for orientation changes
   * and handler creation.
   */
  View getScanView(PluginRegistry.Registrar registrar, Map<String, Object> args) {
    this.registrar = registrar;
    context = registrar.activity();
    View view = View.inflate(context, R.layout.scancode_hw_custom_activity, null);

    //获取flutter端传递过来的参数
    String orientationStr = args.get("orientation")+"";
    // A missing tips argument becomes an empty string; any other value is shown through its string
    // form.
    String tips = args.get("tips") == null ? "" : args.get("tips") +"";

    if (args.get("isStream") != null) {
      // parseBoolean yields true only for the text "true" in any case, so values like "1" give
      // false.
      isStream = Boolean.parseBoolean(args.get("isStream").toString());
    }

    if (args.get("showTitleBar") != null) {
      Boolean showTitleBar = Boolean.parseBoolean(args.get("showTitleBar").toString());
    }

    //解析旋转方式
    if(orientationStr!=null){
      // Concatenation with "" turns a missing orientation into the text "null", which matches no
      // branch and leaves orientation as it is; both landscape names request the same
      // SCREEN_ORIENTATION_LANDSCAPE.
      if (orientationStr.equals("LandscapeLeft")) {
        ((Activity) context).setRequestedOrientation(SCREEN_ORIENTATION_LANDSCAPE);
      } else if (orientationStr.equals("Portrait")) {
        ((Activity) context).setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
      } else if (orientationStr.equals("LandscapeRight")) {
        ((Activity) context).setRequestedOrientation(SCREEN_ORIENTATION_LANDSCAPE);
      } else if (orientationStr.equals("All")) {
      }
    }

    tipsText = view.findViewById(R.id.tips);
    tipsText.setText(tips);

    //初始化相机操作类
    cameraOperation = new CameraOperation();
    //CallBack将Surface和Activity绑定在一块，现在将其隔离
    surfaceCallBack = new SurfaceCallBack();
    //初始化相机预览控件
    SurfaceView surfaceView = view.findViewById(R.id.surfaceView);
    // Layout params are adjusted before the holder is used, so the surface is created at its
    // scaled size.
    adjustSurface(surfaceView);
    //获取容器
    surfaceHolder = surfaceView.getHolder();
    //添加回调，回调处理相关事件
    if(isShow)
      initCamera();
    else
      surfaceHolder.addCallback(surfaceCallBack);

    LinearLayout linearLayout = view.findViewById(R.id.back);
    linearLayout.setVisibility(View.INVISIBLE);

    lightImage = view.findViewById(R.id.light_image);
    iconPhoto = view.findViewById(R.id.icon_photo);

    lightImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Icon, flag and torch are switched together so the button always shows the current torch
        // state.
        if(isLight){
          lightImage.setBackground(context.getResources().getDrawable(R.drawable.light_close));
          isLight = false;
          cameraOperation.doSetTorch(false);
        }else{
          lightImage.setBackground(context.getResources().getDrawable(R.drawable.light_open));
          isLight = true;
          cameraOperation.doSetTorch(true);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });

    iconPhoto.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(context, ImageActivity.class);
        context.startActivity(intent);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });

    //初始化Activity广播
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.valderex.finish");
    intentFilter.addAction("com.valderex.startScan");
    intentFilter.addAction("com.valderex.setTips");

    try {
      myBroadcastReceiver = new MyBroadcastReceiver();
      // From API 33 a runtime receiver must state whether it is exported; RECEIVER_NOT_EXPORTED
      // accepts only this app's broadcasts, which the plugin's setPackage intents satisfy.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        context.registerReceiver(myBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);//注册BroadcastReceiver
      } else {
        context.registerReceiver(myBroadcastReceiver, intentFilter);//注册BroadcastReceiver
      }
    } catch (Exception e) {
    }



    ImageView scanLineIV =view.findViewById(R.id.scanHorizontalLineImageView);
    AnimationSet animationSet =new AnimationSet(true);
    // Moves the line on Y from 0 to 5.5 times its own height, for example 0 to 220 px for a 40 px
    // image, over 5000 ms; a repeat count of -1 means the animation repeats forever.
    TranslateAnimation translateAnimation =new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f
            ,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,5.5f);//axis=Y
    translateAnimation.setDuration(5000);//时间也可以根据情况设定
    translateAnimation.setRepeatCount(-1);//重复次数
    animationSet.addAnimation(translateAnimation);

    scanLineIV.startAnimation(animationSet);



    return view;
  }

  /**
   * 适应屏幕
   */
  private void adjustSurface(SurfaceView preview) {
    // The preview's parent must be a FrameLayout, or this cast throws.
    FrameLayout.LayoutParams paramSurface = (FrameLayout.LayoutParams) preview.getLayoutParams();
    if (context.getSystemService(Context.WINDOW_SERVICE) == null) {
      return;
    }
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    float mDisplayWidth = 0;
    float mDisplayHeight = 0;
    Point point = new Point();
    display.getRealSize(point);
    mDisplayWidth = point.x;
    mDisplayHeight = point.y;

    //以1080x1920为基准按屏幕比例缩放
    int baseWidth = 1080;
    int baseHeight = 1920;

    // Scales a 1080x1920 frame to cover the screen. For 1080x2400 the ratios are 1.0 and 1.25, so
    // width = 1080*1.25 = 1350 and left = -(1350-1080)/2 = -135. For 1440x1920 the ratios are
    // 1.333 and 1.0, so height = 2560 and top = -320, centering the overflow.
    float mScaleRatioWidth = mDisplayWidth / baseWidth;
    float mScaleRatioHeight = mDisplayHeight / baseHeight;

    if (mScaleRatioWidth > mScaleRatioHeight) {

      paramSurface.width = FrameLayout.LayoutParams.MATCH_PARENT;
      paramSurface.height = (int) (baseHeight * mScaleRatioWidth);
      int top = (int) (-(paramSurface.height - mDisplayHeight) / 2.0f);
      // A margin is applied only when the scaled side overflows; equal ratios give 0 and leave the
      // margin untouched.
      if (top < 0) {
        paramSurface.topMargin = top;
      }
    } else {
      paramSurface.width = (int) (baseWidth * mScaleRatioHeight);
      paramSurface.height = FrameLayout.LayoutParams.MATCH_PARENT;
      int left = (int) (-(paramSurface.width - mDisplayWidth) / 2.0f);
      if (left < 0) {
        paramSurface.leftMargin = left;
      }
    }

    Log.i("wenyuan", ("paramSurface.width " + paramSurface.width));
    Log.i("wenyuan", ("paramSurface.height " + paramSurface.height));
    Log.i("wenyuan", ("paramSurface.leftMargin " + paramSurface.leftMargin));
  }







  /**
   * Requires getScanView to have run first, because cameraOperation and surfaceHolder are created
   * there; the handler is stopped before the camera is closed.
   */
  public void onDestroy() {
    if (null != handler) {
      //正常结束
      handler.quit();
      //结束线程
      handler = null;
    }
    //回收资源
    cameraOperation.close();
    if(!isShow)
      surfaceHolder.removeCallback(surfaceCallBack);
  }

  /**
   * 管理SurfaceHolder回调事件
   */
  class SurfaceCallBack implements SurfaceHolder.Callback {

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
      // surfaceCreated can fire again while isShow is true; the guard keeps the camera from being
      // opened twice.
      if(!isShow){//保证只是渲染一次，不影响后面surfaceview的大小渲染
        isShow = true;
        //初始化操作
        initCamera();
      }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
      // Clearing the flag lets the next surfaceCreated reopen the camera.
      isShow = false;
    }
  }

  /**
   * 初始化相机
   */
  private void initCamera() {
    // If open throws IOException the handler is not created, so no decoding starts for this
    // surface.
    try {
      //绑定预览SurfaceView
      cameraOperation.open(surfaceHolder);
      // Only one handler is made; later initCamera calls reuse it until onDestroy clears it.
      if (null == handler) {
        handler = new CommonHandler((Activity) context, cameraOperation, BITMAP_CODE);
      }
    } catch (IOException e) {

    }

  }

  /**
   * Pairs with the registration in getScanView; unregistering a receiver that is not registered
   * throws, and that exception is caught here.
   */
  public void unRegisterReceiver(){
    try{
      context.unregisterReceiver(myBroadcastReceiver);//退出BroadcastReceiver
    }catch (Exception e){

    }
  }

  public class MyBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      switch (action) {
        case "com.valderex.finish":
          // Instrumentation.sendKeyDownUpSync cannot run on the main thread; the injected Back key
          // lets the hosting activity handle the close like a user press.
          new Thread() {//sendKeyDownUpSync不能在主线程调用
            @Override
            public void run() {
              Instrumentation inst = new Instrumentation();
              inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);//模拟返回键
            }
          }.start();
          break;
        case "com.valderex.startScan":
          // Only sets the static CommonHandler.sendData flag, which every CommonHandler instance
          // shares.
          CommonHandler.sendData = true;
          break;
        case "com.valderex.setTips":
          // Receivers registered without a Handler run on the main thread, so the TextView can be
          // updated directly here.
          tipsText.setText(intent.getStringExtra("tips"));
          break;
      }
    }
  }

}
