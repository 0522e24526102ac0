/*
 * Shows the camera scan screen: intent extras set the title, tips, orientation and whether
 * scanning is continuous, and com.valderex broadcasts finish the screen, let the next result
 * through or change the tips. The camera opens only once the preview surface exists, tracked by
 * isShow, and each resume and pause opens and closes it together with a CommonHandler that runs
 * the decode loop. Single mode passes SCAN_ONE, so the handler finishes the screen after one
 * result; continuous mode passes YZSacnAndroidHWView.BITMAP_CODE. A code found in a gallery image
 * through ImageActivity also closes a single mode screen.
 */
package com.valderex.valderex_qrcode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

/**
 * 扫码界面（getQRCode / getQRCodeStream 打开）：extras title、tips、orientation、isStream；
 * 单次扫码回传后关闭，连续扫码由 Flutter 端 startScan 继续、finish 关闭
 */
public class ScanCodeHWActivity extends Activity {

  private boolean isStream;
  private CameraOperation cameraOperation;
  private SurfaceHolder surfaceHolder;
  private SurfaceCallBack surfaceCallBack;
  private CommonHandler handler;
  private TextView tipsText;
  private ImageView lightImage;
  private BroadcastReceiver myBroadcastReceiver;

  private boolean isShow = false;
  private boolean isLight = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.scancode_hw_custom_activity);
    Intent intent = getIntent();
    // Missing means false, a single scan.
    isStream = intent.getBooleanExtra("isStream", false);

    //解析旋转方式
    String orientation = intent.getStringExtra("orientation");
    // Both landscape names give the same fixed landscape; any other value, or none, leaves the
    // orientation as it is.
    if ("LandscapeLeft".equals(orientation) || "LandscapeRight".equals(orientation)) {
      setRequestedOrientation(SCREEN_ORIENTATION_LANDSCAPE);
    } else if ("Portrait".equals(orientation)) {
      setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
    }

    ((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("title"));
    tipsText = findViewById(R.id.tips);
    tipsText.setText(intent.getStringExtra("tips"));

    cameraOperation = new CameraOperation();
    surfaceCallBack = new SurfaceCallBack();
    surfaceHolder = ((SurfaceView) findViewById(R.id.surfaceView)).getHolder();

    findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    lightImage = findViewById(R.id.light_image);
    lightImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        isLight = !isLight;
        lightImage.setBackground(getResources().getDrawable(isLight ? R.drawable.light_open : R.drawable.light_close));
        cameraOperation.doSetTorch(isLight);
      }
    });

    findViewById(R.id.icon_photo).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Started with REQUEST_CODE_PHOTO so onActivityResult can tell the gallery result apart.
        startActivityForResult(new Intent(ScanCodeHWActivity.this, ImageActivity.class), YZSacnAndroidHWView.REQUEST_CODE_PHOTO);
      }
    });

    //Flutter 端的 finish、startScan、setTips
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.valderex.finish");
    intentFilter.addAction("com.valderex.startScan");
    intentFilter.addAction("com.valderex.setTips");
    myBroadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.valderex.finish".equals(action)) {
          finish();
        } else if ("com.valderex.startScan".equals(action)) {
          // Only lets the next decoded text through; the loop keeps decoding frames meanwhile.
          CommonHandler.sendData = true;
        } else if ("com.valderex.setTips".equals(action)) {
          tipsText.setText(intent.getStringExtra("tips"));
        }
      }
    };
    // From API 33 the receiver is registered as not exported, so only this app's broadcasts reach
    // it; older versions register it without that flag.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(myBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(myBroadcastReceiver, intentFilter);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // If the surface still exists, surfaceCreated will not fire again, so the camera is opened
    // here; otherwise opening waits for surfaceCreated.
    if (isShow) {
      initCamera();
    } else {
      surfaceHolder.addCallback(surfaceCallBack);
    }
  }

  @Override
  protected void onPause() {
    if (null != handler) {
      // The decode loop is stopped before the camera is released, and clearing handler makes the
      // next initCamera build a new one, which sets sendData true again.
      handler.quit();
      handler = null;
    }
    cameraOperation.close();
    // The callback is removed only when onResume added it; while the surface is shown it stays
    // registered so surfaceDestroyed can clear isShow, so it is never added twice.
    if (!isShow) {
      surfaceHolder.removeCallback(surfaceCallBack);
    }
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    // Pairs with the registration in onCreate.
    unregisterReceiver(myBroadcastReceiver);
    super.onDestroy();
  }

  /**
   * 相册图片识别出码后，单次扫码也关闭界面
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // In continuous mode the screen stays open after a gallery result.
    if (requestCode == YZSacnAndroidHWView.REQUEST_CODE_PHOTO && resultCode == RESULT_OK && !isStream) {
      finish();
    }
  }

  class SurfaceCallBack implements SurfaceHolder.Callback {

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
      // Only the first surfaceCreated after the surface was gone opens the camera.
      if (!isShow) {
        isShow = true;
        initCamera();
      }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
      // Cleared so the next onResume waits for a new surface instead of opening onto a destroyed
      // one.
      isShow = false;
    }
  }

  private void initCamera() {
    try {
      // If open throws, no handler is made and the screen stays without a preview or scanning.
      cameraOperation.open(surfaceHolder);
      if (null == handler) {
        handler = new CommonHandler(this, cameraOperation, isStream ? YZSacnAndroidHWView.BITMAP_CODE : CommonHandler.SCAN_ONE);
      }
    } catch (IOException e) {
    }
  }
}
