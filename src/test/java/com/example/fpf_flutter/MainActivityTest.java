/*
 * Launches MainActivity under Robolectric and checks the start-up path: the application class, the
 * analytics SDK, the resumed state and the full set of plugin channels. It then covers the runtime
 * permission flow, where a partial grant asks again and a denial shows a toast and finishes.
 * Finally it covers the yz_loading dialog, both as Dart drives it and as the back key closes it.
 */
package com.example.fpf_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import io.flutter.embedding.engine.dart.DartSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import yz.yz_loading.YzLoadingPlugin;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup drives the activity from creation through to resumed and visible, so each test starts
     * with the engine and its plugins attached.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startsWithEveryPluginRegistered() {
        Application application = RuntimeEnvironment.getApplication();
        // Robolectric creates the manifest's application before any activity, so this confirms
        // MyApplication is that class.
        assertTrue(application instanceof MyApplication);
        // only a started SDK keeps the server URL it was given
        assertEquals("https://analytics-upload.example/sa?project=production",
                SensorsDataAPI.sharedInstance().getServerUrl());
        MainActivity activity = start();
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
        DartSide dart = new DartSide(activity.getFlutterEngine());
        // The expected names are in alphabetical order, so equality holds only if channels()
        // reports them sorted. A plugin's method and event channels appear as separate entries,
        // which gives twelve names for eight plugins.
        assertEquals(Arrays.asList(
                "com.valderex.event/valderex_flutter_ddlogin", "com.valderex.event/valderex_flutter_lfeartag",
                "com.valderex.event/valderex_flutter_weighter", "com.valderex.fpfmain/QRCode",
                "com.valderex.fpfmain/QRCode/stream", "com.valderex.method/valderex_flutter_ddlogin",
                "com.valderex.method/valderex_flutter_lfeartag", "com.valderex.method/valderex_flutter_weighter",
                "com.yz.uhf/rfid_flutter", "valderex_flutter_ai_deathpigfacereg", "valderex_pud_bluetooth_uhf",
                "yz_loading"), dart.channels());
    }

    @Test
    public void requestsAllPermissionsAtStartAndAgainAfterPartialGrant() {
        MainActivity activity = start();
        // The launch request asks for exactly appPermissions, in the same order.
        assertEquals(Arrays.asList(activity.appPermissions),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        String[] granted = {Manifest.permission.CAMERA};
        // Only CAMERA is granted; the other entries of appPermissions stay ungranted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // Reports just the granted CAMERA entry, as a result that covers only part of the request.
        activity.onRequestPermissionsResult(MainActivity.REQUEST_APP_PERMISSIONS, granted,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A new request object shows the activity asked again instead of carrying on; the code
        // stays REQUEST_APP_PERMISSIONS and the activity stays open.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertEquals(MainActivity.REQUEST_APP_PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deniedPermissionShowsToastAndFinishes() {
        MainActivity activity = start();
        activity.onRequestPermissionsResult(MainActivity.REQUEST_APP_PERMISSIONS,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied entry under REQUEST_APP_PERMISSIONS shows the toast and finishes the activity.
        assertEquals("需要您同意相关权限才能正常使用", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionOfAnotherRequestIsIgnored() {
        MainActivity activity = start();
        // 7 is used as a code other than REQUEST_APP_PERMISSIONS, and the denial under it is left
        // alone.
        activity.onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loadingDialogShowsAndHidesFromDart() {
        MainActivity activity = start();
        DartSide dart = new DartSide(activity.getFlutterEngine());
        // The call reaches the registered YzLoadingPlugin, which answers success with null once
        // the dialog is up.
        DartSide.Reply reply = dart.call("yz_loading", "showPigProgressDialog", null);
        assertTrue(reply.isAnswered());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The content frame's first child is the ProgressBar that was passed to setContentView.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof ProgressBar);
        // getInstance sees the same dialog, because the registrant added this very instance to the
        // engine.
        assertTrue(YzLoadingPlugin.getInstance().isShowing(activity));
        dart.call("yz_loading", "hidePigProgressDialog", null);
        assertFalse(YzLoadingPlugin.getInstance().isShowing(activity));
        // Unknown method names fall through to notImplemented.
        assertTrue(dart.call("yz_loading", "other", null).isNotImplemented());
    }

    @Test
    public void backKeyClosesLoadingDialogFirst() {
        MainActivity activity = start();
        DartSide dart = new DartSide(activity.getFlutterEngine());
        dart.call("yz_loading", "showPigProgressDialog", null);
        KeyEvent eaten = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown returns true when it has closed a showing dialog, consuming the key.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, eaten));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the dialog path eats the key; without a dialog the activity's own back handling tracks it
        assertEquals(0, eaten.getFlags() & KeyEvent.FLAG_START_TRACKING);
        // A second back press, with no dialog left, goes to the default handling.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(KeyEvent.FLAG_START_TRACKING, back.getFlags() & KeyEvent.FLAG_START_TRACKING);
    }
}
