/*
 * Cloud-drive web page that shows a welcome page or a file list depending on the user's share
 * state. It handles the OAuth verifier broadcast by exchanging the verifier for an access token,
 * fetching the user's info into the user field, posting the token pair to the data center and then
 * reloading. SaveKpAccount reads the user field, so it depends on GetKpUserInfor having succeeded
 * first. Clicked off-domain links stay in this WebView because mIsOutHandleExternalUrl is switched
 * off.
 */
package com.almenix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.almenix.util.ICallBack;
import com.almenix.util.ICallBack2;
import com.almenix.util.StrUtil;
import com.galrebex.kuaipan.api.MyKuaipanSync;
import com.galrebex.kuaipan.model.KuaipanContext;
import com.galrebex.kuaipan.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 带返回按钮的自定义WebActivity窗口
*/
public class RemoteFileWebActivity extends ReturnWebActivity {
	private final static String TAG = "kuaipan";

	/**
	 * Shared sync instance from KuaipanContext. It holds the request-token pair and, after
	 * getAccessToken, the access-token pair that onReceive reads back.
	 */
	private MyKuaipanSync kuaipan = KuaipanContext.getInstance();
	private UserInfo user;

	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(RemoteFileWebActivity.class.getSimpleName(), this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetTitle("", "我的网盘文件");
		// This is set after super.onCreate has already run the first ReLoad. It still applies to
		// every later link click, because the WebView client reads the field on each click.
		mIsOutHandleExternalUrl = false;
	}

	@Override
	public String GetPreloadUrl() {
		int urlId = R.string.url_cloudfile_welcome;
		// A valid share selects the file list. A null Share or an invalid one selects the welcome
		// page.
		if (mUserInfor.Share != null && mUserInfor.Share.IsValid)
			urlId = R.string.url_cloudfile_list;

		return App.getHost() + getString(urlId);
	}

	/*
	 * 在浏览器侧，如果接收到act=reset参数，
	 * 则说明处于未授权状态，需要跳转到OAuth授权过程
	 */
	private void GoToOauth() {
		Load(AttachParamToUrl(GetPreloadUrl(), "act", "reset"));
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the verifier action is handled, and its extra is read under the key "veryfier",
			// so the sender must use exactly that key. The steps depend on each other: the
			// request-token pair plus the verifier produce the access token, which is then used to
			// fetch the user info. The account is saved and the page reloaded only when that fetch
			// succeeds.
			if (intent.getAction().equals("com.galrebex.kuaipan.getverifier")) {
				Bundle extras = intent.getExtras();
				String oauth_verifier = extras.getString("veryfier");
				if (oauth_verifier != null) {
					kuaipan.getAccessToken(kuaipan.getTokenKey(), kuaipan.getTokenSecrect(), oauth_verifier);
					if (GetKpUserInfor(kuaipan.getAccessTokenKey(), kuaipan.getAccessTokenSecrect())) {
						SaveKpAccount(null);
						ReLoad();
					}
				}
				Log.e(TAG, "" + oauth_verifier);
			}
		}
	};

	/**
	 * Reads user_id and user_name from the JSON reply and stores them, together with the token
	 * pair, in a new user object. If the reply is not JSON, lacks either key (getString throws) or
	 * any other exception occurs, it returns false and leaves user unchanged.
	 */
	public boolean GetKpUserInfor(String token, String secrect) {
		String userInfor = kuaipan.getUserInfo(token, secrect);
		Log.e(TAG, "idsa;fdsia fsdafda " + userInfor);
		try {
			JSONObject jsonObject = new JSONObject(userInfor);
			String user_id = jsonObject.getString("user_id");

			String user_name = jsonObject.getString("user_name");
			user = new UserInfo();
			user.setUserId(user_id);
			user.setUserName(user_name);
			user.setToken(token);
			user.setTokenSecret(secrect);
			
			return true;

		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "it is headUrl 444 = ");

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "it is headUrl 666= ");
		}
		
		return false;
	}
	
	public void SaveKpAccount(final ICallBack2 callBack) {
		String url = AttachAccessCode(mDataCenterUrl);
		// The add and delete calls go to the same data-center URL with type=302 and differ only in
		// the ac value.
		url += "&type=302&ac=add&token=" + user.getToken() + "&token_secret=" + user.getTokenSecret();

		QueryWebData(url, true, new ICallBack() {
			@Override
			public void execute(String data, Boolean isFail) {
				if(!isFail)
					StrUtil.IsNullOrEmpty(data);
				
				// The callback runs whether or not the query failed and always receives "1", so
				// callers learn that the call finished, not that it succeeded.
				if(callBack != null)
					callBack.execute("1", null);//传递任意非空都可以！
			}
		});
	}
	
	public void DeleteKpAccount(final ICallBack2 callBack) {
		// Unlike saving, this builds the URL with AttachAccessInfor and sends no token pair, only
		// the delete action.
		String url = AttachAccessInfor(mDataCenterUrl);
		url += "&type=302&ac=delete";

		QueryWebData(url, true, new ICallBack() {
			@Override
			public void execute(String data, Boolean isFail) {
				if(!isFail)
					StrUtil.IsNullOrEmpty(data);
				
				if(callBack != null)
					callBack.execute("1", null);//传递任意非空都可以！
			}
		});
	}
}
