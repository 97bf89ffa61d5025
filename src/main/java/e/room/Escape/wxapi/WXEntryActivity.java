/*
 * Receives WeChat SDK callbacks in a transient activity and forwards authorization and share
 * results to Unity as JSON. WXService reads each incoming intent and calls back into onReq or
 * onResp here; onResp maps the error code, builds the JSON with Util.BuildJsonResult, passes it to
 * CallUnity, then closes the activity.
 */
package e.room.Escape.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import e.room.Escape.CallUnity;
import e.room.Escape.TPService.TPlatformAuthResult;
import e.room.Escape.TPService.TPlatformType;
import e.room.Escape.TPService.WXService;
import e.room.Escape.Util;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception while handling the launch intent is only printed, so creation continues.
		try {
			Intent intent = getIntent();
			WXService.getInstance(this).handleIntent(intent, this);
		}catch (Exception e){
            e.printStackTrace();
        }
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return this newest intent
		// instead of the one that created the activity.
		setIntent(intent);
		WXService.getInstance(this).handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		Log.d("Unity", "onReq");
	}

	@Override
	public void onResp(BaseResp baseResp) {
		Log.d("Unity", "onResp");
		// Any error code other than the four listed keeps Unknown.
		int errorType = TPlatformAuthResult.Unknown;
		switch (baseResp.errCode) {
			case BaseResp.ErrCode.ERR_UNSUPPORT:
				errorType = TPlatformAuthResult.Unsupport;
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				errorType = TPlatformAuthResult.Denied;
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				errorType = TPlatformAuthResult.Cancel;
				break;
			case BaseResp.ErrCode.ERR_OK:
				errorType = TPlatformAuthResult.Success;
				break;
			default:
				break;
		}

		if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH)
		{
			// The type check above is what permits this cast to SendAuth.Resp.
			SendAuth.Resp resp = (SendAuth.Resp) baseResp;
			String code = resp.code;
			// A response without state falls back to the state cached on WXService, and the cache
			// is cleared so a later response cannot reuse it.
			String state= resp.state == null ? WXService.weChatService.sendAuthStateCache : resp.state;
			WXService.weChatService.sendAuthStateCache = null;
			Log.d("Unity","code:" +code+"state:"+state);
			String json = Util.BuildJsonResult(state,TPlatformType.WeChat,errorType,code);
			CallUnity.OnAuthorizeBack(json);
		}
		if(baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)
		{
			// Share responses report the transaction as their state and pass an empty code.
			String state= baseResp.transaction;
			String json = Util.BuildJsonResult(state,TPlatformType.WeChat,errorType,"");
			Log.d("Unity","COMMAND_SENDMESSAGE_TO_WX:" +"state:"+state);
			CallUnity.OnShareBack(json);
		}
		// Runs after every response type, closing the activity once the result is forwarded.
		finish();
	}
}
