// Stand-in for DingTalk's share/sign-in SDK (see DDShareApiFactory): the members its callers use.
package com.android.dingtalk.share.ddsharemodule.message;

public abstract class BaseResp {
    /** 0 on success, -2 when the user cancelled, another code on an error told by mErrStr. */
    public int mErrCode;
    public String mErrStr;

    public abstract int getType();
}
