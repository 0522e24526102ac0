/*
 * Checks the location helper in YZAndroidSysUtils by switching the GPS and network providers of
 * the shadowed LocationManager through setProviders and then asking whether location is on. The
 * first test uses the application context. The second needs a real Activity because the dialog
 * variant shows an AlertDialog, which the test presses and closes by idling the main looper.
 */
package com.example.valderex_flutter_kit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class YZAndroidSysUtilsTest {

    /**
     * Both providers are set on every call, so a state left by an earlier step never carries over
     * into the next check.
     */
    private void setProviders(boolean gps, boolean network) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
    }

    @Test
    public void gpsOpenFollowsTheLocationSwitch() {
        Context context = RuntimeEnvironment.getApplication();
        setProviders(false, false);
        assertFalse(YZAndroidSysUtils.isGpsOpen(context));
        // GPS on with network off already counts as open, so GPS alone is enough for a true
        // result.
        setProviders(true, false);
        assertTrue(YZAndroidSysUtils.isGpsOpen(context));
    }

    @Test
    public void locationOffShowsBlockingNotice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        setProviders(false, false);
        assertFalse(YZAndroidSysUtils.isGpsOpenWithDialog(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请开启定位服务才能正常使用", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's dismissal goes through the main looper's queue, so the looper must be idled
        // before isShowing turns false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // With both providers back on, the dialog variant returns true.
        setProviders(true, true);
        assertTrue(YZAndroidSysUtils.isGpsOpenWithDialog(activity));
    }
}
