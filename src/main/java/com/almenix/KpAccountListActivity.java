/*
 * Lists the stored accounts and runs the add-account token exchange. The add button fetches a
 * request token and opens KpAuthorizeActivity with the authorize URL. The result comes back as a
 * broadcast carrying a verifier. The receiver trades that verifier for an access token, reads the
 * user id and name, saves or updates the account through DataHelper, and rebuilds the list.
 * userList, currentUser and the "default_user" preferences are shared by all handlers: a click
 * picks currentUser, the head icon stores it as default, and a long press can delete an account.
 */
package com.almenix;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrebex.kuaipan.KpAuthorizeActivity;
import com.galrebex.kuaipan.api.MyKuaipanSync;
import com.galrebex.kuaipan.db.DataHelper;
import com.galrebex.kuaipan.model.DataBaseContext;
import com.galrebex.kuaipan.model.KuaipanContext;
import com.galrebex.kuaipan.model.UserInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KpAccountListActivity extends ListActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

	private MyKuaipanSync kuaipan ;
	private DataHelper dataHelper;
	private UserAdapater adapater;
	private ListView listView;
	private LinearLayout account_add_btn_bar;
	private ImageView user_default_headicon ;
	/**
	 * Reloaded from dataHelper after every add or delete; the adapter reads this field directly,
	 * so it must be replaced before the new adapter is set.
	 */
	private List<UserInfo> userList;
	/**
	 * Null while no account exists or after the selected account is deleted; the head-icon click
	 * does nothing in that state.
	 */
	private UserInfo currentUser;
	
	private static final  String TAG = "kuaipan";	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_kp_account_list);
		setUpViews();
		setUpListeners();
		// Registered here and unregistered in onDestroy, so verifier broadcasts are handled only
		// while this activity exists; on API 33 and above, RECEIVER_NOT_EXPORTED limits delivery
		// to the app's own broadcasts.
		IntentFilter verifierFilter = new IntentFilter(
				"com.galrebex.kuaipan.getverifier");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, verifierFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, verifierFilter);
		}
		dataHelper = DataBaseContext.getInstance(getApplicationContext());
	
		userList = dataHelper.GetUserList(false);
	
		// moren user
		SharedPreferences userPreferences = getSharedPreferences(
				"default_user", Context.MODE_PRIVATE);
		String tempNick = userPreferences.getString("user_default_nick", "");
		Log.e(TAG, "*********** AccountActivity onCreate nick---->" + tempNick);
		UserInfo defaultUser = null;
		// Picks the account whose name matches the saved nick, else the first one. For example,
		// with accounts [a, b], a saved nick "b" selects b, and a saved nick "c" falls back to a.
		if (userList != null && userList.size() > 0) {
			if (tempNick != "") {
				defaultUser = DataHelper.getUserByName(tempNick, userList);
			}

			if (defaultUser == null) {
				defaultUser = userList.get(0);
			}
		}
		// With an empty list, currentUser stays null and the head icon keeps its layout image.
		if (defaultUser != null) {
				user_default_headicon.setImageDrawable(defaultUser.getUserIcon());
				currentUser = defaultUser;
			}
		
		// The adapter is only attached when accounts exist; the receiver and the delete handler
		// attach one later.
		if (userList != null && userList.size() > 0) {
			adapater = new UserAdapater();
			listView.setAdapter(adapater);
			listView.setOnItemClickListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	private void setUpViews() {

		listView = getListView();
		user_default_headicon = (ImageView) findViewById(R.id.user_default_headicon);
		account_add_btn_bar = (LinearLayout) findViewById(R.id.account_add_btn_bar);
	}

	private void setUpListeners() {
		user_default_headicon.setOnClickListener(this);
		account_add_btn_bar.setOnClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

//	BroadcastReceiver(广播接收者)接收到广播后做出响应的操作在其内部类onReceiver中实现
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.galrebex.kuaipan.getverifier")) 
			{
				kuaipan = KuaipanContext.getInstance();
				String veryfier = intent.getExtras().getString(
						"veryfier");
				if (veryfier != null) {

					// Passes the token key and secret held by the sync client together with the
					// verifier; the access token pair read below comes from this exchange.
					kuaipan.getAccessToken(kuaipan.getTokenKey(),
							kuaipan.getTokenSecrect(), veryfier);
					
					Log.e(TAG, "*********** AccountActivity- broadcastReceiver -getTokenKey-->" + kuaipan.getTokenKey());
					
					// The response must be JSON with "user_id" and "user_name"; a missing key
					// throws JSONException and shows the failure toast.
					String jsonStr = kuaipan.getUserInfo(kuaipan.getAccessTokenKey(), kuaipan.getAccessTokenSecrect());
					
					try {
						JSONObject myJsonObj = new JSONObject(jsonStr);
						String userId =   myJsonObj.getString("user_id");
						String userName =   myJsonObj.getString("user_name");
						Log.e(TAG, "it is userId = " + userId + "** userName =" + userName);
						
						// insert userinfo
						UserInfo user = new UserInfo();
						user.setUserId(userId);
						user.setUserName(userName);
						user.setToken(kuaipan.getAccessTokenKey());
						user.setTokenSecret(kuaipan.getAccessTokenSecrect());
										
						// Logged below; it keeps the value 0 unless a new row is saved.
						Long insertId = (long) 0;
						
						// A known userId gets its name and the new token pair updated. insertId
						// stays 0 on this path.
						if (dataHelper.HaveUserInfo(userId)) // 数据表中是否已有该userid,如有,更新昵称和token
							dataHelper.UpdateUserInfo(userName,userId,user.getToken(),user.getTokenSecret());
						else
						{	insertId = dataHelper.SaveUserInfo(user, null); // 新建user
		
						Log.e(TAG, "it is headUrl user.getUserName()= " + user.getUserName());
						}
						
					
						Log.e(TAG, "it is insertId = " + insertId.toString());

						// refresh adapter
						userList = dataHelper.GetUserList(false);
						adapater = new UserAdapater();
						adapater.notifyDataSetChanged();
						listView.setAdapter(adapater);
						listView.setOnItemClickListener(KpAccountListActivity.this);
						
						// moren user
						SharedPreferences userPreferences = getSharedPreferences 
								("default_user", Context.MODE_PRIVATE);
						String tempNick = userPreferences.getString("user_default_nick", "");
						
						Log.e(TAG, "it is nick = " + tempNick );
						
						// Same default choice as onCreate, but only currentUser changes here; the
						// head-icon image is left as it was.
						UserInfo defaultUser = null;
						if( userList != null && userList.size() > 0 )
						{
							
							if(tempNick != "")
							{
								defaultUser = DataHelper.getUserByName( tempNick, userList);
								if (defaultUser != null)
									Log.e(TAG, "it is 11 defauUserInfo.getUserName = " + defaultUser.getUserName());
								
							}
							
							
							if(defaultUser == null)
							{	defaultUser = userList.get( 0 );
								Log.e(TAG, "it is defauUserInfo.getUserName = " + defaultUser.getUserName());
							}
						}
						if(defaultUser != null)						
								currentUser = defaultUser;
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e(TAG, "it is headUrl 444 = " );
						Toast.makeText(KpAccountListActivity.this, "添加账号失败", Toast.LENGTH_SHORT).show();
					}catch (Exception e) {
							e.printStackTrace();	
							Log.e(TAG, "it is headUrl 666= " );
							Toast.makeText(KpAccountListActivity.this, "添加账号失败", Toast.LENGTH_SHORT).show();
				
					}

					Log.e(TAG, "idsa;fdsia fsdafda "+jsonStr);
					
				}
				Log.e(TAG,"" + veryfier);
			}
		}

	};

	/**
	 * Every call reads the activity's current userList, so the list's row count and order follow
	 * whatever list was last loaded; an item's id is its position.
	 */
	public class UserAdapater extends BaseAdapter {

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a new row on every call instead of reusing convertView.
			convertView = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.account_list_item, null);

			ImageView user_headicon = (ImageView) convertView
					.findViewById(R.id.user_headicon);
			TextView user_nick = (TextView) convertView
					.findViewById(R.id.user_nick);

			TextView user_name = (TextView) convertView
					.findViewById(R.id.user_name);

			UserInfo tempUserInfo = userList.get(position);
			Log.e(TAG, "***********UserAdapater getView---user.getUserName()= " + tempUserInfo.getUserName());
			try {
				// Every row shows the same app icon; the nick line shows userName and the second
				// line shows "@" followed by userId.
				user_headicon.setImageDrawable(KpAccountListActivity.this.getResources().getDrawable(R.drawable.icon));
				user_nick.setText(tempUserInfo.getUserName());
				user_name.setText("@" + tempUserInfo.getUserId());

			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
		{
		// The position indexes userList directly, matching the adapter's row order.
		currentUser = userList.get(position);
		Log.e(TAG, "***********UserAdapater onItemClick---currentUser.getUserName()= " + currentUser.getUserName());
		// Shows the app icon, not defaultUser's icon as onCreate does.
		user_default_headicon.setImageDrawable(getResources().getDrawable(R.drawable.icon));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.account_add_btn_bar:	
				// 获取request token
				kuaipan = KuaipanContext.getInstance();
				Log.e(TAG, "*********** account_add_btn_bar onClick---->" );
				// The request token is fetched first and its authorize URL is then passed under
				// "url"; the outcome arrives later as the verifier broadcast.
				kuaipan.getRequestToken();
			 
				// 获取授权网页
				Intent intent = new Intent(this, KpAuthorizeActivity.class);
				Bundle bundle = new Bundle(); 
				bundle.putString("url", kuaipan.getAuthorizeUrl());
				intent.putExtras(bundle);
				startActivity(intent);
			break;
		 
			
		case R.id.user_default_headicon:
			if (currentUser == null) // 没有当前账号 (还没有账号或已删除)
				break;
			// "user_default_name" stores the userId, and the delete handler matches on it;
			// "user_default_nick" stores the name used to pick the default account.
			SharedPreferences preferences = this.getSharedPreferences("default_user",
					this.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("user_default_nick",currentUser.getUserName());
			editor.putString("user_default_name",currentUser.getUserId());
			editor.commit();
			
			
			Log.e(TAG, "***********UserAdapater onClick---currentUser.getUserName()= " + currentUser.getUserName());
			// Opened only after the default account has been saved.
			Intent intent1 = new Intent(this,RemoteFileWebActivity.class);
			startActivity(intent1);
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, // parent 为adapter
			long id) {
		CharSequence[] items = { "删除账号", "取消" };
		new AlertDialog.Builder(this).setTitle("选项").setItems(items,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 0 为第一项(删除账号) 1为取消
						switch (which) {
						case 0:
							// position is the row captured when the long press began.
							String userId = userList.get(position).getUserId();
							dataHelper.DelUserInfo(userId);
							// Drops the selection when the deleted account is the current one, so
							// the head icon stops working until another row is clicked.
							if (currentUser != null && userId.equals(currentUser.getUserId()))
								currentUser = null;
							SharedPreferences preferences = KpAccountListActivity.this.getSharedPreferences("default_user", KpAccountListActivity.this.MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences.edit();
							// Clears the default only when the deleted id is the saved one. For
							// example, with saved id "42", deleting "42" empties both keys, while
							// deleting "7" leaves them unchanged.
							String oldId = preferences.getString("user_default_name", "");
							if(oldId.equals(userId)) {
								editor.putString("user_default_nick","");
								editor.putString("user_default_name","");
								editor.commit();
							}
							// Reloads the list and installs a fresh adapter so the deleted row
							// disappears.
							userList = dataHelper.GetUserList(false);
							adapater = new UserAdapater();
							adapater.notifyDataSetChanged();
							listView.setAdapter(adapater);
							break;
						case 1:
							break;
						}
					}
				}).show();

		// Reports the long press as handled, so no item click follows it.
		return true;
	}
}
