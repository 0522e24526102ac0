/*
 * Runs a decode loop between the camera and a background thread. The constructor asks
 * CameraOperation for one frame, which goes to the decode thread, whose result is posted back to
 * this main-thread handler, which then asks for the next frame. The static sendData flag lets one
 * decoded text through and then holds results back until it is set true again; in SCAN_ONE mode
 * the activity finishes after that first text. quit stops the loop by marking the handler, ending
 * the decode thread and dropping pending results.
 */
package com.valderex.valderex_qrcode;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

/**
 * 识别相机预览帧中的码（zxing）：预览帧在解码线程识别，识别出的内容在 sendData 允许时经
 * ValderexQrcodePlugin.sendEventOrResult 回传；回传一次后暂停，startScan 再次允许
 */
public class CommonHandler extends Handler {

  /** 单次扫码界面的 mode：回传一次后关闭界面 */
  public static final int SCAN_ONE = 1;
  /**
   * DECODE tags frames sent to the decode thread and DECODED tags results sent back; they are
   * separate from the mode values.
   */
  private static final int DECODE = 1;
  private static final int DECODED = 2;

  /**
   * Static, so shared by every instance; each new handler sets it true, and so does the startScan
   * broadcast in ScanCodeHWActivity.
   */
  public static volatile boolean sendData = true;

  private final Activity activity;
  private final CameraOperation cameraOperation;
  private final int mode;
  private final HandlerThread decodeThread;
  private final Handler decodeHandler;
  private final MultiFormatReader reader = new MultiFormatReader();
  private volatile boolean quit = false;

  public CommonHandler(Activity activity, CameraOperation cameraOperation, int mode) {
    super(Looper.getMainLooper());
    this.activity = activity;
    this.cameraOperation = cameraOperation;
    this.mode = mode;
    sendData = true;
    decodeThread = new HandlerThread("DecodeThread");
    decodeThread.start();
    decodeHandler = new Handler(decodeThread.getLooper()) {
      @Override
      public void handleMessage(Message msg) {
        // A null text, meaning no code in the frame, is still posted so the loop asks for the next
        // frame.
        CommonHandler.this.obtainMessage(DECODED, decode((byte[]) msg.obj, msg.arg1, msg.arg2)).sendToTarget();
      }
    };
    cameraOperation.callbackFrame(decodeHandler, DECODE);
  }

  private String decode(byte[] data, int width, int height) {
    // The whole frame is used as the crop; only its luminance plane, the first width*height bytes,
    // is read.
    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    try {
      return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
    } catch (ReaderException e) {
      return null;
    } finally {
      // Reset after every frame, including failures, so state from one frame does not carry into
      // the next.
      reader.reset();
    }
  }

  @Override
  public void handleMessage(Message msg) {
    if (quit) {
      return;
    }
    // Decoded texts that arrive while sendData is false are dropped, but scanning goes on.
    if (msg.obj != null && sendData) {
      sendData = false;
      ValderexQrcodePlugin.sendEventOrResult((String) msg.obj);
      if (mode == SCAN_ONE) {
        activity.finish();
        // Returns without asking for another frame, since the screen is closing.
        return;
      }
    }
    //继续识别下一帧
    cameraOperation.callbackFrame(decodeHandler, DECODE);
  }

  public void quit() {
    quit = true;
    // Ending the decode thread drops queued frames, and removeMessages drops results already
    // posted back.
    decodeThread.quit();
    removeMessages(DECODED);
  }
}
