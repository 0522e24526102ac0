// Stand-in for DingTalk's share/sign-in SDK (see DDShareApiFactory): the members its callers use.
package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

/** Sign-in: the request asks DingTalk's app for an auth code, the response carries it. */
public class SendAuth {
    /** The response type of a sign-in. */
    public static final int TYPE_AUTH = 100;
    /** The API level of DingTalk's app that sign-in needs. */
    public static final int SUPPORT_VERSION = 2;
    /** Extras of the request and of the response intents. */
    public static final String EXTRA_SCOPE = "scope";
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_CODE = "code";

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        public int getSupportVersion() {
            return SUPPORT_VERSION;
        }

        @Override
        public void toBundle(Bundle bundle) {
            bundle.putString(EXTRA_SCOPE, scope);
            bundle.putString(EXTRA_STATE, state);
        }
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;

        @Override
        public int getType() {
            return TYPE_AUTH;
        }
    }
}
