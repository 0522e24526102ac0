// Stand-in for the dead-pig recognition screen: the real one runs a TensorFlow model whose model and
// weights can't be had and that no served package can run here. This one asks the system camera for a
// photo and answers RESULT_OK with what it computes on the photo's pixels (size, mean brightness and an
// 8x8 average hash) as JSON in the "data" extra; a cancelled photo answers RESULT_CANCELED.
package com.ixvivia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ixvivia.utils.GsonUtil;

public class TensorFlowActivity extends Activity {
    static final int REQUEST_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // no EXTRA_OUTPUT: the camera hands back a thumbnail in the "data" extra
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bitmap photo = data.getParcelableExtra("data");
            setResult(RESULT_OK, new Intent().putExtra("data", GsonUtil.toJson(new Recognition(photo))));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** What is computed on the photo's pixels. */
    static class Recognition {
        int width;
        int height;
        int brightness;
        String hash;

        Recognition(Bitmap photo) {
            width = photo.getWidth();
            height = photo.getHeight();
            int[] pixels = new int[width * height];
            photo.getPixels(pixels, 0, width, 0, 0, width, height);
            long sum = 0;
            for (int pixel : pixels) {
                sum += gray(pixel);
            }
            brightness = (int) (sum / pixels.length);
            // 8x8 samples, each bit set where the sample is brighter than the photo's mean
            long bits = 0;
            for (int i = 0; i < 64; i++) {
                int x = (2 * (i % 8) + 1) * width / 16;
                int y = (2 * (i / 8) + 1) * height / 16;
                if (gray(pixels[y * width + x]) > brightness) {
                    bits |= 1L << i;
                }
            }
            hash = String.format("%016x", bits);
        }

        private static int gray(int pixel) {
            return (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        }
    }
}
