/*
 * Follows a recognize call from Dart through the whole flow. MainActivity starts
 * TensorFlowActivity for a result, that screen asks the camera for a photo and then finishes, and
 * its result comes back through MainActivity to answer the Dart call. Other cases check a
 * cancelled photo, a stray late result and an unknown method. The last case checks that after a
 * configuration change the plugin starts the screen from the new activity and answers from that
 * activity's result.
 */
package com.example.valderex_flutter_ai_deathpigfacereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import com.example.fpf_flutter.MainActivity;
import com.ixvivia.activity.TensorFlowActivity;
import com.ixvivia.utils.GsonUtil;

import io.flutter.embedding.engine.dart.DartSide;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ValderexFlutterAiDeathpigfaceregPluginTest {
    private static final String CHANNEL = "valderex_flutter_ai_deathpigfacereg";

    /** Dart calls recognize; the recognition screen takes the camera's answer (a photo or a cancel). */
    private static DartSide.Reply recognize(MainActivity main, int cameraResult, Bitmap photo) {
        // The reply stays open until the screen's result comes back.
        DartSide.Reply reply = new DartSide(main.getFlutterEngine()).call(CHANNEL, "recognize", null);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TensorFlowActivity.class.getName(), started.intent.getComponent().getClassName());
        // 666 is the request code the plugin starts the screen with, and later matches against in
        // the result.
        assertEquals(666, started.requestCode);
        // Builds the screen from the very intent MainActivity started, as the system would.
        TensorFlowActivity screen = Robolectric.buildActivity(TensorFlowActivity.class, started.intent).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        // The screen's first step is a camera capture request.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo travels as the bitmap extra "data"; a cancel sends no intent.
        shadowOf(screen).receiveResult(camera.intent, cameraResult,
                photo == null ? null : new Intent().putExtra("data", photo));
        // The screen finishes itself once the camera has answered.
        assertTrue(screen.isFinishing());
        // Hands the screen's result code and intent back to MainActivity under the original
        // request, which is where the plugin picks them up.
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(reply.isAnswered());
        return reply;
    }

    /**
     * Builds a deterministic test image: with seed 7, pixel 40 has v = 280 % 256 = 24, giving
     * rgb(24, 31, 231).
     */
    private static Bitmap photo(int width, int height, int seed) {
        int[] colors = new int[width * height];
        for (int i = 0; i < colors.length; i++) {
            int v = (i * seed) % 256;
            colors[i] = Color.rgb(v, (v + seed) % 256, 255 - v);
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void recognizeAnswersTheScreensJson() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String json = (String) recognize(main, Activity.RESULT_OK, photo(32, 24, 7)).value();
        // The answer is a JSON string that parses to a non-empty map.
        assertFalse(GsonUtil.toMap(json).isEmpty());
    }

    @Test
    public void cancelledPhotoAnswersNullAndAStrayResultIsIgnored() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A cancelled photo answers the call with null.
        assertNull(recognize(main, Activity.RESULT_CANCELED, null).value());
        // a second answer to the same reply would throw
        main.getFlutterEngine().getActivityControlSurface()
                .onActivityResult(666, Activity.RESULT_OK, new Intent().putExtra("data", "{}"));
        // The plugin still serves calls after the stray result, and unknown methods get
        // notImplemented.
        assertTrue(new DartSide(main.getFlutterEngine()).call(CHANNEL, "other", null).isNotImplemented());
    }

    @Test
    public void afterARotationTheNewActivityStartsTheScreenAndTakesItsResult() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity rotated = Robolectric.buildActivity(Activity.class).setup().get();
        // A plugin instance bound by hand, separate from the one the registrant added.
        ValderexFlutterAiDeathpigfaceregPlugin plugin = new ValderexFlutterAiDeathpigfaceregPlugin();
        plugin.onAttachedToActivity(new ActivityPluginBinding(main));
        // A detach for a configuration change followed by a reattach with a new activity mimics a
        // rotation.
        plugin.onDetachedFromActivityForConfigChanges();
        ActivityPluginBinding binding = new ActivityPluginBinding(rotated);
        plugin.onReattachedToActivityForConfigChanges(binding);
        DartSide.Reply reply = new DartSide(main.getFlutterEngine()).call(CHANNEL, "recognize", null);
        // The screen is started from the reattached activity, still with request code 666.
        assertEquals(666, shadowOf(rotated).getNextStartedActivityForResult().requestCode);
        // A result delivered through the new binding completes the reply, and its "data" extra,
        // here the string "{}", becomes the answer.
        binding.onActivityResult(666, Activity.RESULT_OK, new Intent().putExtra("data", "{}"));
        assertEquals("{}", reply.value());
    }
}
