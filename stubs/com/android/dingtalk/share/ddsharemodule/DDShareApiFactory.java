// Stand-in for DingTalk's share/sign-in SDK (a sign-in service: not served anywhere this build
// reaches), written from its callers, the DingTalk login plugin and the ddshare.DDShareActivity
// classes. It answers from DingTalk's app as the device has it installed: whether it is there and
// the SDK API level it declares in its meta-data. A request is handed to that app as an intent;
// the intent that app sends back to DDShareActivity is turned into the response.
package com.android.dingtalk.share.ddsharemodule;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;

public class DDShareApiFactory {
    /** DingTalk's app. */
    public static final String DD_PACKAGE = "com.alibaba.android.rimet";
    /** Meta-data of DingTalk's app: the SDK API level it serves (none when absent). */
    public static final String META_SUPPORT_API = "com.android.dingtalk.share.ddsharemodule.SUPPORT_API";
    /** Action of the intent that hands a request to DingTalk's app. */
    public static final String ACTION_SEND_REQ = "com.android.dingtalk.share.ddsharemodule.SEND_REQ";
    /** Extras of a request: the caller's app id and package, then the request's own (see BaseReq.toBundle). */
    public static final String EXTRA_APP_ID = "appId";
    public static final String EXTRA_CALLER_PACKAGE = "callerPackage";
    /** Extras of the response DingTalk's app sends back, besides SendAuth's code and state. */
    public static final String EXTRA_ERR_CODE = "errCode";
    public static final String EXTRA_ERR_STR = "errStr";

    /** The third argument is kept for the callers; the stand-in has no signature to check. */
    public static IDDShareApi createDDShareApi(Context context, String appId, boolean checkSignature) {
        return new DDShareApi(context, appId);
    }

    private static class DDShareApi implements IDDShareApi {
        private final Context context;
        private final String appId;

        DDShareApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean isDDAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(DD_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public int getDDSupportAPI() {
            try {
                Bundle metaData = context.getPackageManager()
                        .getApplicationInfo(DD_PACKAGE, PackageManager.GET_META_DATA).metaData;
                return metaData == null ? 0 : metaData.getInt(META_SUPPORT_API);
            } catch (PackageManager.NameNotFoundException e) {
                return 0;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isDDAppInstalled()) {
                return false;
            }
            Bundle extras = new Bundle();
            req.toBundle(extras);
            Intent intent = new Intent(ACTION_SEND_REQ)
                    .setPackage(DD_PACKAGE)
                    .putExtra(EXTRA_APP_ID, appId)
                    .putExtra(EXTRA_CALLER_PACKAGE, context.getPackageName())
                    .putExtras(extras);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IDDAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.mErrCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            resp.mErrStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.code = intent.getStringExtra(SendAuth.EXTRA_CODE);
            resp.state = intent.getStringExtra(SendAuth.EXTRA_STATE);
            handler.onResp(resp);
            return true;
        }
    }
}
