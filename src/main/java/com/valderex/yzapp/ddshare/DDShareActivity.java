/*
 * Receives DingTalk SDK replies in this activity and passes them to the Flutter plugin's event
 * sink. onCreate builds the SDK API from the plugin's app id and hands it the launching intent,
 * which calls back into onResp. onResp sorts the reply into a login or share result and picks the
 * error message and auth code from the error code. It then serialises them to JSON and posts them
 * to the main thread. The activity finishes once the callback is queued.
 */
package com.valderex.yzapp.ddshare;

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
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d("haover","onCreate==========>");
        // Any exception from creating the API or handling the intent is only logged, so the
        // activity is not torn down by it.
        try {
            // Without an app id no API is created and the intent is never handled, so neither
            // handler runs and nothing reaches Flutter.
            if (TextUtils.isEmpty(ValderexFlutterDdloginPlugin.APP_ID)) {
                return;
            }
            mIDDShareApi =  DDShareApiFactory.createDDShareApi(this, ValderexFlutterDdloginPlugin.APP_ID, false);
            // The intent is dispatched to onReq or onResp on this activity, which is passed as the
            // event handler.
            mIDDShareApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("haover","e===========>"+e.toString());
        }
    }


    @Override
    public void onReq(BaseReq baseReq) {
       Log.d("haover","onReq=============>");
    }

    @Override
    public void onResp(BaseResp resp) {
        int errorCode = resp.mErrCode;
        Log.d("haover","errorCode==========>"+errorCode);
        String errMsg = "";
        Log.d("haover","errMsg==========>"+errMsg);
        // Type 100 together with a SendAuth.Resp marks a login result; every other reply goes down
        // the share branch.
        if(resp.getType() == 100 && resp instanceof SendAuth.Resp) {
            //登陆返回
            String authCode = "";
            // Code 0 takes the auth code and -2 leaves code and message empty. Any other code
            // copies the SDK error string, so code -1 gives authCode "" and errMsg from mErrStr.
            switch (errorCode) {
                case 0:
                    authCode = ((SendAuth.Resp) resp).code;
                    break;
                case -2:
                    ;
                    break;
                default:
                    errMsg = resp.mErrStr;
                    break;
            }
            callBackToFlutter(DDCallBackFlutterBean.TYPE_LOGIN,toJsonString(errorCode,errMsg,((SendAuth.Resp) resp).state,authCode));
        } else {
            switch (errorCode) {
                case 0:
                case -2:
                    ;
                    break;
                default:
                    errMsg = resp.mErrStr;
                    break;
            }
            // A share response of another class has no state or code, so they are left out.
            String state = null;
            String code = null;
            if (resp instanceof SendAuth.Resp) {
                state = ((SendAuth.Resp) resp).state;
                code = ((SendAuth.Resp) resp).code;
            }
            callBackToFlutter(DDCallBackFlutterBean.TYPE_SHARE,toJsonString(errorCode,errMsg,state,code));

        }
        // The posted runnable already holds type and message, so closing the activity here does
        // not lose the result.
        finish();
    }

/**
 * putOpt skips null values, so a missing state or code is left out of the JSON instead of being
 * written as null. A successful share thus gives {"errCode":0,"errMsg":""}. Any exception yields
 * an empty string.
 */
private String toJsonString(int errCode,String errMsg,String state,String authCode){
        try {
            JSONObject object = new JSONObject();
            object.putOpt("errCode",errCode);
            object.putOpt("errMsg",errMsg);
            object.putOpt("state",state);
            object.putOpt("authCode",authCode);
            return object.toString();
        }catch (Exception  e){
            return "";
        }
}
    private void callBackToFlutter(int type,String message){
        HandlerUtil.postMainThread(new Runnable() {
            @Override
            public void run() {
                // sEvents is checked only when the runnable runs on the main thread; if it is null
                // then, the result is dropped.
                if(ValderexFlutterDdloginPlugin.sEvents != null){
                    DDCallBackFlutterBean flutterBean = new DDCallBackFlutterBean();
                    flutterBean.type = type;
                    flutterBean.message = message;
                    ValderexFlutterDdloginPlugin.sEvents.success(MapUtil.deepToMap(flutterBean));
                }

            }
        });
    }
}
