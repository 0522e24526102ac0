/*
 * Handles a DingTalk share SDK intent: it passes the intent to the SDK, which calls back onReq or
 * onResp on this activity. onResp packs the response into a JSON string with errCode, errMsg,
 * state and authCode. It then posts that string on the main thread to the plugin's static event
 * sink as a login or share callback, and finishes. If the plugin's APP_ID is empty, no intent is
 * handled and the activity stays open.
 */
package com.valderex.daduhebreeding.ddshare;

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

	/**
	 * Set only in onCreate, and only when APP_ID is not empty.
	 */
	private IDDShareApi mIDDShareApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("haover", "onCreate==========>");
		try {
			if (TextUtils.isEmpty(ValderexFlutterDdloginPlugin.APP_ID)) {
				return;
			}
			mIDDShareApi = DDShareApiFactory.createDDShareApi(this, ValderexFlutterDdloginPlugin.APP_ID, false);
			// Passing this as the handler is what routes the SDK result into onReq or onResp.
			mIDDShareApi.handleIntent(getIntent(), DDShareActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("haover", "e===========>" + e.toString());
		}
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d("haover", "onReq=============>");
	}

	@Override
	public void onResp(BaseResp resp) {
		String authCode = "";
		String errMsg = "";
		String state = "";
		int errorCode = resp.mErrCode;
		Log.d("haover", "errorCode==========>" + errorCode);
		// errMsg is still empty at this point, so this log always shows an empty value.
		Log.d("haover", "errMsg==========>" + errMsg);
		// type 100 is the login (auth) response
		if (resp.getType() == 100 && resp instanceof SendAuth.Resp) {
			SendAuth.Resp authResp = (SendAuth.Resp) resp;
			state = authResp.state;
			// Code 0 sets authCode and leaves errMsg empty. Code -2 leaves both empty. Any other
			// code, for example -1, sets errMsg from mErrStr and leaves authCode empty.
			switch (errorCode) {
				case 0:
					authCode = authResp.code;
					break;
				case -2:
					break;
				default:
					errMsg = resp.mErrStr;
					break;
			}
			callBackToFlutter(DDCallBackFlutterBean.TYPE_LOGIN, toJsonString(errorCode, errMsg, state, authCode));
		} else {
			String errorMessage = resp.mErrStr;
			// A response that is not type 100 can still be a SendAuth.Resp, and then its state and
			// code are passed through.
			if (resp instanceof SendAuth.Resp) {
				SendAuth.Resp authResp = (SendAuth.Resp) resp;
				state = authResp.state;
				authCode = authResp.code;
			}
			if (errorCode == -2 || errorCode == 0) {
				errorMessage = "";
			}
			callBackToFlutter(DDCallBackFlutterBean.TYPE_SHARE, toJsonString(errorCode, errorMessage, state, authCode));
		}
		// Runs after the callback is queued, so the callback may reach Flutter after the activity
		// has finished.
		finish();
	}

	/**
	 * putOpt skips null values, so a null state or code leaves its key out of the JSON. A JSON
	 * error gives "".
	 */
	private String toJsonString(int errCode, String errMsg, String state, String authCode) {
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

	private void callBackToFlutter(int type, String message) {
		HandlerUtil.postMainThread(new Runnable() {
			@Override
			public void run() {
				// If no event sink is set, the result is dropped without any notice.
				if (ValderexFlutterDdloginPlugin.sEvents != null) {
					DDCallBackFlutterBean ddCallBackFlutterBean = new DDCallBackFlutterBean();
					ddCallBackFlutterBean.type = type;
					ddCallBackFlutterBean.message = message;
					ValderexFlutterDdloginPlugin.sEvents.success(MapUtil.deepToMap(ddCallBackFlutterBean));
				}
			}
		});
	}
}
