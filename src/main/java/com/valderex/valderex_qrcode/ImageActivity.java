/*
 * Has no layout: onCreate opens the system image picker at once, and onActivityResult decodes the
 * chosen image and finishes in every case. The image is read through the content resolver into a
 * Bitmap, and its pixels go to zxing. A decoded text is sent with
 * ValderexQrcodePlugin.sendEventOrResult and sets RESULT_OK; otherwise the result stays
 * RESULT_CANCELED.
 */
package com.valderex.valderex_qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;

/**
 * 从相册选一张图片，识别其中的码（zxing），经 ValderexQrcodePlugin.sendEventOrResult 回传后关闭；
 * 识别出码时结果为 RESULT_OK
 */
public class ImageActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent pickIntent = new Intent(Intent.ACTION_PICK);
    pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    // REQUEST_CODE_PHOTO is the same code ScanCodeHWActivity uses when it starts this activity and
    // checks its result.
    startActivityForResult(pickIntent, YZSacnAndroidHWView.REQUEST_CODE_PHOTO);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == YZSacnAndroidHWView.REQUEST_CODE_PHOTO && resultCode == RESULT_OK && data != null) {
      String text = null;
      // An unreadable image or stream error leaves text null, so nothing is sent.
      try (InputStream in = getContentResolver().openInputStream(data.getData())) {
        text = decode(BitmapFactory.decodeStream(in));
      } catch (IOException e) {
      }
      // With no code found the default RESULT_CANCELED stays, so a single scan screen that opened
      // this stays open.
      if (text != null) {
        ValderexQrcodePlugin.sendEventOrResult(text);
        setResult(RESULT_OK);
      }
    }
    finish();
  }

  private String decode(Bitmap bitmap) {
    if (bitmap == null) {
      return null;
    }
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    // One int per pixel, e.g. a 1080 x 1920 image needs 2,073,600 ints.
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    try {
      // A new reader is made for each image, so no reader state is shared between calls.
      return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
    } catch (ReaderException e) {
      return null;
    }
  }
}
