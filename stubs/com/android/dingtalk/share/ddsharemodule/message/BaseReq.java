// Stand-in for DingTalk's share/sign-in SDK (see DDShareApiFactory): the members its callers use.
package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

public abstract class BaseReq {
    /** Puts the request's fields into the extras of the intent sent to DingTalk's app. */
    public abstract void toBundle(Bundle bundle);
}
