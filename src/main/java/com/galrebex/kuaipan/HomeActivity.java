/*
 * onCreate picks the account with GetDefaultUser, shows its stored icon and nick at once, and
 * fetches getUserInfo with the account's token and secret through AsyncCall. The first callback
 * stores the raw reply in mUserInfo, and the Runnable passes it to ShowUserInfo, which turns every
 * key into a row of mInfoRows. InfoAdapter reads that list directly, so it must be notified after
 * each refill. Without any account the screen shows only a tip and makes no request.
 */
package com.galrebex.kuaipan;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.almenix.R;
import com.almenix.util.AsyncCall;
import com.almenix.util.ICallBack;
import com.galrebex.kuaipan.api.MyKuaipanSync;
import com.galrebex.kuaipan.db.DataHelper;
import com.galrebex.kuaipan.model.DataBaseContext;
import com.galrebex.kuaipan.model.KuaipanContext;
import com.galrebex.kuaipan.model.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 默认快盘账号的主页: 头像、昵称，以及快盘接口 getUserInfo 返回的账号信息 (每项一行)。
 * 默认账号为 default_user 中保存的账号ID (user_default_name)，其次为保存的昵称，再次为第一个账号。
 */
public class HomeActivity extends Activity {
	private static final String TAG = "kuaipan";

	private ImageView home_headicon;
	private TextView home_nick;
	private TextView home_nomsg_text;
	private ListView homepagelist;

	private DataHelper dataHelper;
	private MyKuaipanSync kuaipan;
	private UserInfo currentUser;
	private String mUserInfo;
	private final List<String[]> mInfoRows = new ArrayList<String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		home_headicon = (ImageView) findViewById(R.id.home_headicon);
		home_nick = (TextView) findViewById(R.id.home_nick);
		home_nomsg_text = (TextView) findViewById(R.id.home_nomsg_text);
		homepagelist = (ListView) findViewById(R.id.homepagelist);
		homepagelist.setAdapter(new InfoAdapter());

		kuaipan = KuaipanContext.getInstance();
		dataHelper = DataBaseContext.getInstance(getApplicationContext());
		currentUser = GetDefaultUser(dataHelper.GetUserList(false));

		if (currentUser == null) {
			home_nick.setText("");
			ShowTip("还没有关联快盘账号");
			return;
		}

		home_headicon.setImageDrawable(currentUser.getUserIcon());
		home_nick.setText(currentUser.getUserName());
		ShowTip("正在读取账号信息…");

		final String token = currentUser.getToken();
		final String secret = currentUser.getTokenSecret();
		AsyncCall.Call(new ICallBack() {
			@Override
			public void execute(String data, Boolean isFail) {
				mUserInfo = kuaipan.getUserInfo(token, secret);
			}
		}, new Runnable() {
			@Override
			public void run() {
				ShowUserInfo();
			}
		});
	}

	private UserInfo GetDefaultUser(List<UserInfo> userList) {
		if (userList == null || userList.size() == 0)
			return null;

		SharedPreferences default_user = getSharedPreferences("default_user", 0);
		String userId = default_user.getString("user_default_name", "");
		// A saved id wins; failing that, the saved nick is looked up, and the first account is the
		// last resort.
		for (UserInfo user : userList) {
			if (userId.equals(user.getUserId()))
				return user;
		}

		UserInfo user = DataHelper.getUserByName(default_user.getString("user_default_nick", ""), userList);
		return user != null ? user : userList.get(0);
	}

	/** 显示 getUserInfo 的结果；服务器给出的昵称与保存的不同时更新保存的昵称 */
	private void ShowUserInfo() {
		// The request may end after the screen has started closing; its result is then dropped.
		if (isFinishing())
			return;

		Log.e(TAG, "*********** HomeActivity userInfo---->" + mUserInfo);
		mInfoRows.clear();
		try {
			// A reply that does not parse, or lacks user_id or user_name, ends in the catch with
			// no rows and with the failure tip.
			JSONObject json = new JSONObject(mUserInfo);
			String userId = json.getString("user_id");
			String userName = json.getString("user_name");

			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Every key becomes a row, user_id and user_name included, in the order the
				// JSONObject iterates them; only those two get a Chinese label.
				mInfoRows.add(new String[] { GetLabel(key), json.optString(key) });
			}

			home_nick.setText(userName);
			// Renames only when the reply is for this same account id, so the stored nick of
			// another account is never overwritten.
			if (!userName.equals(currentUser.getUserName()) && userId.equals(currentUser.getUserId())) {
				dataHelper.UpdateUserInfo(userName, userId, currentUser.getToken(), currentUser.getTokenSecret());
				currentUser.setUserName(userName);
			}
			// Hides the loading tip only on success; on failure ShowTip replaces it.
			home_nomsg_text.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
			ShowTip("读取账号信息失败");
		}
		((BaseAdapter) homepagelist.getAdapter()).notifyDataSetChanged();
	}

	private void ShowTip(String tip) {
		home_nomsg_text.setText(tip);
		home_nomsg_text.setVisibility(View.VISIBLE);
	}

	private static String GetLabel(String key) {
		if ("user_id".equals(key))
			return "账号ID";
		if ("user_name".equals(key))
			return "用户名";
		return key;
	}

	/**
	 * Shows mInfoRows, each row a two-item array of label and value.
	 */
	private class InfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mInfoRows.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfoRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row and inflates one only when none is given.
			if (convertView == null)
				convertView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.home_list_item, parent, false);

			String[] row = mInfoRows.get(position);
			((TextView) convertView.findViewById(R.id.home_source)).setText(row[0]);
			((TextView) convertView.findViewById(R.id.home_origtext)).setText(row[1]);
			return convertView;
		}
	}
}
