/*
 * Tests the QR-code plugin through its Dart channel under Robolectric: the full-screen scan
 * activity, stream mode, the embedded scan view and decoding a picked photo. A shadowed camera
 * records the opened camera and counts one-shot frame requests. show() draws a code into an NV21
 * preview frame, hands it to that camera's preview callback, and waits until another frame is
 * requested or the test's condition holds. Activities the plugin starts are built by hand from the
 * intent the host recorded, and their surface is created by calling the holder callbacks, after
 * which the preview is running.
 */
package com.valderex.valderex_qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.input.InputManagerGlobal;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.example.fpf_flutter.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.flutter.embedding.engine.dart.DartSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowUiAutomation;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import yz.yz_loading.YzLoadingPlugin;

/**
 * Both shadows apply to every test here, so Camera.open and input injection go through the nested
 * classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ValderexQrcodePluginTest.ScanCamera.class, ValderexQrcodePluginTest.InjectingInputManager.class})
public class ValderexQrcodePluginTest {
    // Method channel for all calls; the stream channel is this name plus "/stream".
    private static final String CHANNEL = "com.valderex.fpfmain/QRCode";

    /** Robolectric's camera, remembering the opened camera and how often a frame was asked for. */
    @Implements(Camera.class)
    public static class ScanCamera extends ShadowCamera {
        /**
         * Set on each open so that show() uses the camera the activity or view opened; being
         * static, it holds the last one opened.
         */
        static Camera opened;
        /**
         * A change in this count tells show() that the frame was processed and scanning asked for
         * the next one.
         */
        static int frameRequests;

        @Implementation
        protected static Camera open() {
            return opened = ShadowCamera.open();
        }

        @Implementation
        protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
            frameRequests++;
            super.setOneShotPreviewCallback(callback);
        }
    }

    /** Robolectric injects no input events; a device hands them to the focused window on its thread. */
    @Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
    public static class InjectingInputManager extends ShadowInputManagerGlobal {
        @Implementation
        protected boolean injectInputEvent(InputEvent event, int mode) {
            // Posts the event to the main looper instead of injecting it at once, so it reaches
            // the window only when the looper runs; returns whether the post succeeded.
            return new Handler(Looper.getMainLooper()).post(() -> ShadowUiAutomation.injectInputEvent(event));
        }
    }

    private MainActivity main;
    private DartSide dart;

    @Before
    public void start() {
        // the view's scan line repeats forever: frames run only when idle() moves the clock on
        ShadowChoreographer.setPaused(true);
        // Builds the host activity whose Flutter engine registers the plugins; DartSide talks to
        // that engine as Dart would.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new DartSide(main.getFlutterEngine());
    }

    // Sleeps up to 500 times 10 ms, about five seconds, running the looper between sleeps; it
    // returns without error when the condition never holds, so the asserts that follow report the
    // failure.
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    // Encodes text as a square QR matrix of size by size pixels.
    private static BitMatrix code(String text, int size) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
    }

    /** Puts a preview frame (NV21) with the code, or none, before the camera; waits until it is handled. */
    private static void show(String text, BooleanSupplier done) throws Exception {
        // The frame size follows the preview size the opened camera reports.
        Camera.Size size = ScanCamera.opened.getParameters().getPreviewSize();
        // NV21 holds a full-size luminance plane followed by a half-size interleaved chroma plane,
        // so width*height*3/2 bytes; for example, 640x480 gives 460800.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Filling every byte with 255 gives a white frame; the code is drawn only into the
        // luminance plane.
        Arrays.fill(nv21, (byte) 255);
        if (text != null) {
            // The code is as tall as the frame and sits at its left edge; pixel (x, y) is
            // luminance byte y*width+x.
            BitMatrix code = code(text, size.height);
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    nv21[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        // The count is read before the callback so that a change afterwards shows that this frame
        // was handled.
        int requests = ScanCamera.frameRequests;
        // Robolectric calls the registered preview callback with the frame; the scanner's handling
        // may finish later, which the wait covers.
        shadowOf(ScanCamera.opened).invokePreviewCallback(nv21);
        waitFor(() -> ScanCamera.frameRequests != requests || done.getAsBoolean());
    }

    // Robolectric's SurfaceView does not create a surface on its own; calling surfaceCreated on
    // each registered callback lets the scanner open the camera and start its preview.
    private static void createSurface(View root) {
        SurfaceView surface = root.findViewById(R.id.surfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
    }

    private static String tips(View root) {
        return ((TextView) root.findViewById(R.id.tips)).getText().toString();
    }

    /** Runs the main looper with the clock moved on by a frame, so that views are laid out. */
    private static void idle() {
        // With the choreographer paused, moving the clock is what lets layout and the scan-line
        // animation advance, one 20 ms step per call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void getQRCodeOpensScanScreenAndFirstCodeAnswersIt() throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("title", "扫一扫");
        args.put("tips", "请对准二维码");
        // "LandscapeLeft" is expected to become SCREEN_ORIENTATION_LANDSCAPE, as asserted below.
        args.put("orientation", "LandscapeLeft");
        DartSide.Reply reply = dart.call(CHANNEL, "getQRCode", args);
        // The plugin starts the scan screen from the host, but Robolectric does not launch it, so
        // the test builds it from the recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanCodeHWActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ScanCodeHWActivity> controller = Robolectric.buildActivity(ScanCodeHWActivity.class, intent).setup();
        ScanCodeHWActivity scan = controller.get();
        View root = scan.getWindow().getDecorView();
        assertEquals("扫一扫", ((TextView) root.findViewById(R.id.title)).getText().toString());
        assertEquals("请对准二维码", tips(root));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, scan.getRequestedOrientation());

        createSurface(root);
        Camera camera = ScanCamera.opened;
        assertTrue(shadowOf(camera).isPreviewing());
        // a frame without a code answers nothing and the next frame is asked for
        show(null, reply::isAnswered);
        assertFalse(reply.isAnswered());
        // other calls meanwhile are answered at once and leave the scan's reply to the code
        assertTrue(dart.call(CHANNEL, "setTips", Collections.singletonMap("tips", "请对准二维码")).isAnswered());
        show("PIG-0001", reply::isAnswered);
        // The first code answers the pending getQRCode call and closes the screen.
        assertEquals("PIG-0001", reply.value());
        assertTrue(scan.isFinishing());
        // Running the lifecycle down to destroy is what releases the camera.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void getQRCodeStreamSendsEachCodeAfterStartScanUntilFinish() throws Exception {
        // The test listens first so that codes the scan screen sends reach this list.
        DartSide.Events events = dart.listen(CHANNEL + "/stream", null);
        DartSide.Reply reply = dart.call(CHANNEL, "getQRCodeStream", new HashMap<>());
        ScanCodeHWActivity scan = Robolectric.buildActivity(ScanCodeHWActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        createSurface(scan.getWindow().getDecorView());
        // With an always-false condition, show() waits until the frame is handled or the time runs
        // out.
        show("EAR-1", () -> false);
        // sending pauses until Dart asks for the next code
        show("EAR-2", () -> false);
        assertEquals(Collections.singletonList("EAR-1"), events.list());
        dart.call(CHANNEL, "startScan", null);
        // Runs the main looper so that startScan reaches the scan screen before the next frame.
        idle();
        show("EAR-2", () -> false);
        assertEquals(Arrays.asList("EAR-1", "EAR-2"), events.list());
        // In stream mode codes go out as events, so the getQRCodeStream call stays unanswered and
        // the screen stays open.
        assertFalse(reply.isAnswered());
        assertFalse(scan.isFinishing());

        dart.call(CHANNEL, "setTips", Collections.singletonMap("tips", "继续扫描"));
        idle();
        assertEquals("继续扫描", tips(scan.getWindow().getDecorView()));
        dart.call(CHANNEL, "finish", null);
        idle();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void customScanViewShowsTipsTogglesTorchAndObeysDart() throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("tips", "扫描耳标");
        // Creates the embedded view with id 1 as Dart's platform-view factory would, passing the
        // tips text.
        View view = dart.createPlatformView("com.valderex.view/CustomScanView", 1, args);
        assertEquals("扫描耳标", tips(view));
        // The back button is hidden in the embedded view.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.back).getVisibility());
        createSurface(view);
        Camera camera = ScanCamera.opened;

        View light = view.findViewById(R.id.light_image);
        // Each click flips both the torch and its icon; the second click turns them back.
        light.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.light_open, shadowOf(light.getBackground()).getCreatedFromResId());
        light.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.light_close, shadowOf(light.getBackground()).getCreatedFromResId());

        // the view keeps scanning: after startScan the next code answers the next call
        DartSide.Reply first = dart.call(CHANNEL, "getQRCodeByCustomScanView", null);
        // The frame's code answers the call pending at that moment.
        show("SOW-7", () -> false);
        assertEquals("SOW-7", first.value());
        // startScan is sent before the second call so that the view passes on its next code.
        dart.call(CHANNEL, "startScan", null);
        idle();
        DartSide.Reply second = dart.call(CHANNEL, "getQRCodeByCustomScanView", null);
        show("SOW-8", () -> false);
        assertEquals("SOW-8", second.value());

        dart.call(CHANNEL, "setTips", Collections.singletonMap("tips", "已扫描"));
        idle();
        assertEquals("已扫描", tips(view));
        // finish presses back on the host: here it closes the loading dialog first
        YzLoadingPlugin.getInstance().showPigProgressDialog();
        dart.call(CHANNEL, "finish", null);
        // The back press reaches the host as an input event that the shadow posts to the main
        // looper, so the test waits for the dialog to close.
        waitFor(() -> !YzLoadingPlugin.getInstance().isShowing(main));
        assertFalse(YzLoadingPlugin.getInstance().isShowing(main));

        // Disposing the view is expected to release the camera and leave no receiver for the
        // setTips broadcast, both checked below.
        dart.disposePlatformView(1);
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("com.valderex.setTips")));
    }

    /** Picks a photo (a code, or none) in a new ImageActivity and returns it. */
    private static ImageActivity pick(Intent intent, String text) throws Exception {
        // With null text, "-" is still encoded so that a matrix exists, but every pixel is painted
        // white.
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        BitMatrix code = code(text == null ? "-" : text, 240);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                image.setRGB(x, y, text != null && code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // The image is written to the cache directory so that a file Uri can be returned as the
        // pick result.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        ImageIO.write(image, "png", photo);
        ImageActivity picker = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        // The picker starts an image ACTION_PICK at once; the test feeds the result back by hand.
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picker finishes in both cases; only its result code tells whether a code was found.
        assertTrue(picker.isFinishing());
        return picker;
    }

    @Test
    public void pickedPhotoWithCodeIsDecoded() throws Exception {
        View view = dart.createPlatformView("com.valderex.view/CustomScanView", 2, new HashMap<>());
        DartSide.Reply reply = dart.call(CHANNEL, "getQRCodeByCustomScanView", null);
        // The photo icon makes the host start ImageActivity.
        view.findViewById(R.id.icon_photo).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), intent.getComponent().getClassName());
        // a photo without a code answers nothing and gives no result
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pick(intent, null)).getResultCode());
        assertFalse(reply.isAnswered());
        // The same intent builds a fresh picker, this time given a photo with a code.
        assertEquals(Activity.RESULT_OK, shadowOf(pick(intent, "PHOTO-9")).getResultCode());
        assertEquals("PHOTO-9", reply.value());

        // on the scan screen a decoded photo ends a single scan
        dart.call(CHANNEL, "getQRCode", new HashMap<>());
        ScanCodeHWActivity scan = Robolectric.buildActivity(ScanCodeHWActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // On the scan screen the photo icon starts the pick for a result from the scan activity
        // itself.
        scan.findViewById(R.id.icon_photo).performClick();
        ShadowActivity.IntentForResult photoPick = shadowOf(scan).getNextStartedActivityForResult();
        // The scan screen is handed RESULT_OK without data and is expected to finish.
        shadowOf(scan).receiveResult(photoPick.intent, Activity.RESULT_OK, null);
        assertTrue(scan.isFinishing());
    }
}
