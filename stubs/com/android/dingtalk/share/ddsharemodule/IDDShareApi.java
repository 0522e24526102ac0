// Stand-in for DingTalk's share/sign-in SDK (see DDShareApiFactory): the members its callers use.
package com.android.dingtalk.share.ddsharemodule;

import android.content.Intent;

import com.android.dingtalk.share.ddsharemodule.message.BaseReq;

public interface IDDShareApi {
    boolean isDDAppInstalled();

    /** The SDK API level DingTalk's installed app serves; 0 when it is not installed. */
    int getDDSupportAPI();

    /** Hands the request to DingTalk's app; false when the app is not installed. */
    boolean sendReq(BaseReq req);

    /** Hands the response in an intent from DingTalk's app to the handler; false when it holds none. */
    boolean handleIntent(Intent intent, IDDAPIEventHandler handler);
}
