/*
 * Opens the default camera onto a SurfaceHolder and hands single preview frames to a Handler as
 * messages, with a switchable torch. All methods lock on the instance, and the frame and torch
 * methods do nothing once close has released the camera.
 */
package com.valderex.valderex_qrcode;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 相机操作：在 SurfaceHolder 上打开后置相机预览，取预览帧（NV21），开关闪光灯
 */
public class CameraOperation {

  private Camera camera = null;
  private Camera.Size previewSize;

  public synchronized void open(SurfaceHolder holder) throws IOException {
    // With no argument, Camera.open opens the first back-facing camera.
    camera = Camera.open();
    // Read once at open; every frame message reports this width and height.
    previewSize = camera.getParameters().getPreviewSize();
    //竖屏预览
    camera.setDisplayOrientation(90);
    camera.setPreviewDisplay(holder);
    camera.startPreview();
  }

  public synchronized void close() {
    if (camera != null) {
      // The pending one-shot callback is cleared before stopping, so no frame is delivered after
      // release.
      camera.setOneShotPreviewCallback(null);
      camera.stopPreview();
      camera.release();
      camera = null;
    }
  }

  /**
   * 取下一帧预览：帧数据、宽、高以消息 what 发给 handler
   */
  public synchronized void callbackFrame(final Handler handler, final int what) {
    if (camera == null) {
      return;
    }
    // One-shot: each call delivers only the next frame, so a caller wanting more must call again,
    // as CommonHandler does after each result.
    camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
      @Override
      public void onPreviewFrame(byte[] data, Camera camera) {
        // arg1 carries the width, arg2 the height and obj the frame bytes.
        handler.obtainMessage(what, previewSize.width, previewSize.height, data).sendToTarget();
      }
    });
  }

  public synchronized void doSetTorch(boolean on) {
    if (camera == null) {
      return;
    }
    Camera.Parameters parameters = camera.getParameters();
    parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
    camera.setParameters(parameters);
  }
}
