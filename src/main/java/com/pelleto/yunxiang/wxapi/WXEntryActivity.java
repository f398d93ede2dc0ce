/*
 * Receives the result of WeChat SDK calls and passes it back to the app. IWXAPI reads the
 * launching intent and calls onReq or onResp on this activity. onResp packs the error code, type,
 * message and, for auth replies, the login code into a broadcast. The action is the package name
 * plus ".weixinshare", and the broadcast goes only to this package. It then closes the activity.
 */
package com.pelleto.yunxiang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	private static final String TAG = "WXEntryActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The app id comes from Util. handleIntent dispatches to onReq or onResp.
		api = WXAPIFactory.createWXAPI(this, Util.getAppId(getApplicationContext()), false);
		api.handleIntent(getIntent(), this);
		Log.v(TAG, "onCreate");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls return this newer one and not the
		// original launch intent.
		setIntent(intent);
		api.handleIntent(intent, this);
		Log.v(TAG, "onNewIntent");
	}

	@Override
	public void onReq(BaseReq req) {
		Log.v(TAG, "onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent();
		intent.putExtra("errCode", resp.errCode);
		intent.putExtra("type", resp.getType());
		intent.putExtra("msg", resp.errStr);
		// type 1: response to an auth (login) request
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			intent.putExtra("code", ((SendAuth.Resp) resp).code);
		}
		intent.setAction(this.getPackageName() + ".weixinshare");
		// Limiting the broadcast to this package means only receivers inside the app get the
		// result.
		intent.setPackage(this.getPackageName());
		this.sendBroadcast(intent);
		// The switch only logs the outcome; the broadcast above has already carried the code.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			Log.v(TAG, "发送成功");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Log.v(TAG, "发送取消");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Log.v(TAG, "发送被拒绝");
			break;
		default:
			Log.v(TAG, "发送返回");
			break;
		}

		// The activity closes after every response, whatever the error code.
		finish();
	}

}
