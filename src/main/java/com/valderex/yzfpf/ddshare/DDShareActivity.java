/*
 * Receives DingTalk share SDK results and relays them to Flutter. onCreate builds the share API
 * from the plugin's APP_ID and hands it the launching intent, registering itself as the handler.
 * onResp packs the error code, message, state and auth code into a JSON string and posts it to the
 * plugin's event sink as a login or share event. It then finishes the activity.
 */
package com.valderex.yzfpf.ddshare;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;
import com.example.valderex_flutter_ddlogin.ValderexFlutterDdloginPlugin;
import com.example.valderex_flutter_ddlogin.bean.DDCallBackFlutterBean;
import com.example.valderex_flutter_ddlogin.util.HandlerUtil;
import com.example.valderex_flutter_ddlogin.util.MapUtil;

import org.json.JSONObject;

public class DDShareActivity extends Activity implements IDDAPIEventHandler {
    private IDDShareApi mIDDShareApi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DDShare","onCreate==========>");
        try {
            // With no app id it returns before creating the API, so no response callback can
            // arrive and nothing is sent to Flutter.
            if (TextUtils.isEmpty(ValderexFlutterDdloginPlugin.APP_ID)) {
                return;
            }

            mIDDShareApi = DDShareApiFactory.createDDShareApi(this, ValderexFlutterDdloginPlugin.APP_ID, false);
            mIDDShareApi.handleIntent(this.getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("DDShare", "e===========>" + e.toString());
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("DDShare", "onReq=============>");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int errorCode = baseResp.mErrCode;
        Log.d("DDShare", "errorCode==========>" + errorCode);
        // errMsg stays empty for success and cancellation; only the other codes copy mErrStr into
        // it.
        String errMsg = "";
        Log.d("DDShare", "errMsg==========>" + errMsg);
        // 100: auth (login) response type
        if(baseResp.getType() == 100
                && baseResp instanceof SendAuth.Resp){
            SendAuth.Resp resp = (SendAuth.Resp)baseResp;
            String authCode = "";
            // Example: code 0 sends resp.code with an empty errMsg; -2 sends both empty; any other
            // code, say -1, sends an empty authCode with mErrStr.
            switch (errorCode) {
                case 0: // success
                    authCode = resp.code;
                    break;
                case -2: // user cancelled
                    break;
                default:
                    errMsg = baseResp.mErrStr;
                    break;
            }
            callBackToFlutter(DDCallBackFlutterBean.TYPE_LOGIN, toJsonString(errorCode, errMsg, resp.state,authCode));
        }else{
            // Here a SendAuth.Resp whose type is not 100 still forwards its state and code; any
            // other response leaves both null.
            String state = null;
            String code = null;
            if (baseResp instanceof SendAuth.Resp) {
                SendAuth.Resp resp = (SendAuth.Resp)baseResp;
                state = resp.state;
                code = resp.code;
            }
            switch (errorCode){
                case 0: // success
                    break;
                case -2: // user cancelled
                    break;
                default:
                    errMsg = baseResp.mErrStr;
                    break;
            }
            callBackToFlutter(DDCallBackFlutterBean.TYPE_SHARE, toJsonString(errorCode, errMsg, state,code));
        }
        // Reached after either branch has queued its callback, so the activity closes once per
        // response.
        this.finish();
    }

    /**
     * putOpt skips null values, so a null state or code leaves that key out of the JSON; if
     * building the JSON throws, an empty string is sent instead.
     */
    private String toJsonString(int errCode, String errMsg, String state, String authCode){
        try {
            JSONObject obj = new JSONObject();
            obj.putOpt("errCode", errCode);
            obj.putOpt("errMsg", errMsg);
            obj.putOpt("state", state);
            obj.putOpt("authCode", authCode);
            return obj.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private void callBackToFlutter(final int type, final String message) {
        // Delivery is queued through HandlerUtil.postMainThread, and sEvents is checked only when
        // the Runnable runs; if it is null then, the result is dropped.
        HandlerUtil.postMainThread(new Runnable() {
            @Override
            public void run() {
                if(ValderexFlutterDdloginPlugin.sEvents != null){
                    DDCallBackFlutterBean bean = new DDCallBackFlutterBean();
                    bean.type = type;
                    bean.message = message;
                    // The event payload is the map MapUtil.deepToMap builds from the bean carrying
                    // the type and the JSON message.
                    ValderexFlutterDdloginPlugin.sEvents.success(MapUtil.deepToMap(bean));
                }
            }
        });
    }
}
