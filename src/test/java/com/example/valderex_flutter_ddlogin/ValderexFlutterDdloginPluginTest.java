/*
 * Tests the DD login plugin from Dart's side. The flow covers init with an app id, the installed
 * and login-support checks, and a login that sends an intent to the DD app. The app's answer then
 * arrives through one of the DDShareActivity relays as an event on the event channel. Events are
 * maps whose type marks a login (1) or a share, and a login message is a JSON string. Each test
 * starts from a fresh activity and an empty static APP_ID.
 */
package com.example.valderex_flutter_ddlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.example.valderex_flutter_ddlogin.bean.DDCallBackFlutterBean;
import com.example.fpf_flutter.MainActivity;

import io.flutter.embedding.engine.dart.DartSide;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ValderexFlutterDdloginPluginTest {
    private static final String METHODS = "com.valderex.method/valderex_flutter_ddlogin";
    private static final String EVENTS = "com.valderex.event/valderex_flutter_ddlogin";

    private MainActivity activity;
    private DartSide dart;

    @Before
    public void setUp() {
        // APP_ID is static and outlives a single test, so it is emptied first; the no-init case
        // depends on this.
        ValderexFlutterDdloginPlugin.APP_ID = "";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new DartSide(activity.getFlutterEngine());
        // Drops the activities started during launch so that getNextStartedActivity sees only what
        // login sends.
        shadowOf(activity).clearNextStartedActivities();
    }

    /** Installs DingTalk's app serving the given SDK API level. */
    private static void installDingTalk(int supportApi) {
        PackageInfo info = new PackageInfo();
        info.packageName = DDShareApiFactory.DD_PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = DDShareApiFactory.DD_PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        // The SDK reads the supported API level from this metadata; level 2 is enough for both
        // login checks to pass.
        info.applicationInfo.metaData.putInt(DDShareApiFactory.META_SUPPORT_API, supportApi);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private Object call(String method, Object arguments) {
        DartSide.Reply reply = dart.call(METHODS, method, arguments);
        // Every channel call here is expected to be answered synchronously.
        assertTrue(reply.isAnswered());
        return reply.value();
    }

    /** DingTalk's app answers: the response intent delivered to a DDShareActivity. */
    private static Activity respond(Class<? extends Activity> ddShareActivity, int errCode, String errStr,
                                    String code, String state) {
        // The extras mimic the DD app's response: an error code and string under the SDK keys,
        // plus the auth code and state.
        Intent intent = new Intent()
                .putExtra(DDShareApiFactory.EXTRA_ERR_CODE, errCode)
                .putExtra(DDShareApiFactory.EXTRA_ERR_STR, errStr)
                .putExtra("code", code)
                .putExtra("state", state);
        // Only create is run, because the relay handles its intent in onCreate; idling the main
        // looper then runs any work it posted before the checks.
        Activity activity = Robolectric.buildActivity(ddShareActivity, intent).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void assertLogin(Object event, int errCode, String errMsg, String state, String authCode)
            throws Exception {
        Map<?, ?> map = (Map<?, ?>) event;
        // Type 1 marks a login event, and its message is a JSON string rather than a map.
        assertEquals(1, map.get("type"));
        JSONObject message = new JSONObject((String) map.get("message"));
        assertEquals(errCode, message.getInt("errCode"));
        assertEquals(errMsg, message.getString("errMsg"));
        assertEquals(state, message.getString("state"));
        assertEquals(authCode, message.getString("authCode"));
    }

    @Test
    public void loginGoesToDingTalkAndItsAnswerReachesDart() throws Exception {
        installDingTalk(2);
        call("init", Collections.singletonMap("appId", "dingoa123"));
        // Both checks pass once the package with API level 2 is installed.
        assertEquals(true, call("isDDAppInstalled", null));
        assertEquals(true, call("getDDSupportLogin", null));
        // Listens before login so the answer event is captured.
        DartSide.Events events = dart.listen(EVENTS, null);

        call("login", Collections.singletonMap("state", "s1"));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // The login intent goes straight to the DD package and carries the sns_login scope and the
        // caller's state.
        assertEquals(DDShareApiFactory.DD_PACKAGE, sent.getPackage());
        assertEquals("sns_login", sent.getStringExtra("scope"));
        assertEquals("s1", sent.getStringExtra("state"));

        // The yzfpf relay is used here, while the other tests use the yzapp and daduhebreeding
        // relays, so each relay is covered.
        Activity relay = respond(com.valderex.yzfpf.ddshare.DDShareActivity.class, 0, null, "auth1", "s1");
        // A success with a null error string reports an empty errMsg and passes the code through
        // as authCode.
        assertLogin(events.last(), 0, "", "s1", "auth1");
        // The relay finishes once it has forwarded the answer.
        assertTrue(relay.isFinishing());
    }

    @Test
    public void cancelAndErrorsCarryNoAuthCodeAndNoInitDropsTheAnswer() throws Exception {
        DartSide.Events events = dart.listen(EVENTS, null);
        Activity relay = respond(com.valderex.yzapp.ddshare.DDShareActivity.class, -2, "cancelled", "a", "s2");
        // Without init the answer is dropped: no event is sent, and the relay stays open.
        assertNull(events.last());
        assertFalse(relay.isFinishing());

        call("init", Collections.singletonMap("appId", "dingoa123"));
        respond(com.valderex.yzapp.ddshare.DDShareActivity.class, -2, "cancelled", "a", "s2");
        // A cancel (-2) reports an empty errMsg even though an error string was sent, and no
        // authCode even though a code was sent.
        assertLogin(events.last(), -2, "", "s2", "");
        respond(com.valderex.daduhebreeding.ddshare.DDShareActivity.class, -1, "授权失败", "a", "s3");
        // Another error (-1) keeps the error string as errMsg but still drops the code.
        assertLogin(events.last(), -1, "授权失败", "s3", "");
        // Only the two answers after init produced events.
        assertEquals(2, events.list().size());
    }

    @Test
    public void missingOrOldDingTalkShowsTheToastInsteadOfSending() {
        call("init", Collections.singletonMap("appId", "dingoa123"));
        // No DD package is installed in this test, so both checks are false.
        assertEquals(false, call("isDDAppInstalled", null));
        assertEquals(false, call("getDDSupportLogin", null));
        call("login", Collections.singletonMap("state", "s1"));
        assertEquals("请先安装钉钉或者升级钉钉到最新版本", ShadowToast.getTextOfLatestToast());
        // Nothing is started when the toast is shown instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aShareAnswerReachesDartAsAShareResult() {
        DartSide.Events events = dart.listen(EVENTS, null);
        // A bare response whose getType returns 3, which the relays turn into a share event.
        BaseResp share = new BaseResp() {
            @Override
            public int getType() {
                return 3;
            }
        };
        for (Class<? extends Activity> relayClass : Arrays.asList(com.valderex.yzapp.ddshare.DDShareActivity.class,
                com.valderex.daduhebreeding.ddshare.DDShareActivity.class)) {
            // Built without an intent; onResp is called directly below, which skips the SDK's
            // intent parsing.
            Activity relay = Robolectric.buildActivity(relayClass).create().get();
            ((IDDAPIEventHandler) relay).onResp(share);
            // Idles the main looper so the posted delivery to Dart runs before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(DDCallBackFlutterBean.TYPE_SHARE, ((Map<?, ?>) events.last()).get("type"));
            // A share answer finishes the relay too.
            assertTrue(relay.isFinishing());
        }
    }
}
