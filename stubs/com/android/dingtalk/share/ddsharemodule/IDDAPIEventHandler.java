// Stand-in for DingTalk's share/sign-in SDK (see DDShareApiFactory): the members its callers use.
package com.android.dingtalk.share.ddsharemodule;

import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;

public interface IDDAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
