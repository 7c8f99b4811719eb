/*
 * Lists the Kuaipan accounts stored through DataHelper and lets the user add, choose or delete
 * one. Adding is a two-step token exchange: tapping the add bar gets a request token from the
 * shared MyKuaipanSync and opens KpAuthorizeActivity; when the verifier broadcast arrives, the
 * receiver trades it for an access token, fetches the user info JSON, saves or updates the account
 * row and rebuilds the list. The "default_user" preferences hold the chosen default account's nick
 * and id. onCreate and the receiver both pick currentUser by that nick, falling back to the first
 * account. Tapping the head icon saves currentUser as the default and opens HomeActivity.
 */
package com.galrebex.kuaipan;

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

import com.almenix.R;
import com.galrebex.kuaipan.api.MyKuaipanSync;
import com.galrebex.kuaipan.db.DataHelper;
import com.galrebex.kuaipan.model.DataBaseContext;
import com.galrebex.kuaipan.model.KuaipanContext;
import com.galrebex.kuaipan.model.UserInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserAdapater reads the userList field directly, so userList must be reassigned before each new
 * adapter is attached.
 */
public class AccountActivity extends ListActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

	private ListView listView;
	private UserAdapater adapater;
	private MyKuaipanSync kuaipan;
	private List<UserInfo> userList;
	private DataHelper dataHelper;

	private static final String TAG = "kuaipan";
	
	private ImageView user_default_headicon;
	private LinearLayout account_add_btn_bar;
		
	/**
	 * Account that a head-icon tap would save as default; null when there are no accounts or the
	 * selected one was deleted.
	 */
	private UserInfo currentUser;

	/*
	 * 
	 * getverifier 授权页面的回调
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		// Runs on the main thread for the verifier action registered in onCreate and drives the
		// second half of adding an account.
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action.equals("com.galrebex.kuaipan.getverifier")) {

				kuaipan = KuaipanContext.getInstance();

				// The sender must put the verifier under the key spelled "veryfier".
				String veryfier = intent.getExtras().getString("veryfier");

				if (veryfier != null) {

					// Reads the request token key and secret that getRequestToken left in the same
					// singleton during the add-button click, so both steps must use
					// KuaipanContext.getInstance().
					kuaipan.getAccessToken(kuaipan.getTokenKey(),
							kuaipan.getTokenSecrect(), veryfier);
					Log.e(TAG, "*********** AccountActivity- broadcastReceiver -getTokenKey-->"+kuaipan.getTokenKey());
					//获取授权的token,需要进行保存，下次用
					
					String jsonStr = kuaipan.getUserInfo(kuaipan.getAccessTokenKey(), kuaipan.getAccessTokenSecrect());
					
					try {
						// A reply lacking "user_id" or "user_name" throws JSONException, which
						// shows the failure toast and skips saving.
						JSONObject json = new JSONObject(jsonStr);
						
						String userId = json.getString("user_id");
						String userName = json.getString("user_name");
						Log.e(TAG, "it is userId = "+userId+"** userName ="+userName);
						UserInfo user = new UserInfo();
						
						user.setUserId(userId);   //账户名
						user.setUserName( userName ); //昵称
						user.setToken(kuaipan.getAccessTokenKey());
						user.setTokenSecret(kuaipan.getAccessTokenSecrect());
						
						// Stays 0 when an existing account is only updated, so the log then prints
						// 0.
						Long insertId = (long) 0;
						
							// userId is the key, so authorizing the same account twice refreshes
							// its name and tokens instead of adding a second row.
							if(dataHelper.HaveUserInfo(userId)){
								//用户已经存在，更新一下即可
								dataHelper.UpdateUserInfo( userName , userId, user.getToken(), user.getTokenSecret());
							}else{
								insertId = dataHelper.SaveUserInfo(user, null);
								Log.e(TAG, "it is headUrl user.getUserName()= " + user.getUserName());
							}
						Log.e(TAG, "it is insertId = "+insertId.toString());
						
						// Reloaded from the database so the new adapter sees the added or updated
						// row.
						userList = dataHelper.GetUserList(false);
						
						adapater = new UserAdapater();
						adapater.notifyDataSetChanged();
						listView.setAdapter(adapater);
						// Attached here too because onCreate attaches the item listener only when
						// accounts already exist, which is not the case when the first account is
						// added.
						listView.setOnItemClickListener(AccountActivity.this);
						
						SharedPreferences default_user = getSharedPreferences("default_user", 0);
						String nick = default_user.getString("user_default_nick", "");
						Log.e(TAG, "it is nick = "+nick);
						UserInfo defauUserInfo = null;
						// Same choice as in onCreate: with saved nick "bob" and bob in the list,
						// bob is chosen; with an empty or unmatched nick, the first entry is used.
						// Unlike onCreate, the head icon is not changed here.
						if(userList != null && userList.size() > 0 ){
							
							if(!"".equals(nick)){
							
								defauUserInfo = DataHelper.getUserByName(nick, userList);
								Log.e(TAG, "it is 11 defauUserInfo.getUserName = "
										+ (defauUserInfo != null ? defauUserInfo.getUserName() : null) );
							}
							
							if(defauUserInfo==null){
								defauUserInfo = userList.get(0);
								Log.e(TAG, "it is defauUserInfo.getUserName = "+defauUserInfo.getUserName() );
							}
						}
						
						// With an empty list, currentUser keeps its earlier value.
						if(defauUserInfo != null){
							
							currentUser = defauUserInfo;
						}
						
					}catch(JSONException e){
						
						e.printStackTrace();
						Log.e(TAG, "it is headUrl 444 = ");
						Toast.makeText(AccountActivity.this, "添加账号失败", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, "it is headUrl 666= ");
						Toast.makeText(AccountActivity.this, "添加账号失败", Toast.LENGTH_SHORT).show();
					}

					Log.e(TAG, "idsa;fdsia fsdafda " + jsonStr);
				}
				Log.e(TAG, "" + veryfier);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		
		setUpViews();
		setUpListeners();

		IntentFilter verifierFilter = new IntentFilter(
				"com.galrebex.kuaipan.getverifier");
		// 指定导出标志的 registerReceiver 从 API 33 起才有；目标 API 34 起不指定会抛 SecurityException
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// Not exported, so only broadcasts sent from within this app reach the receiver.
			registerReceiver(broadcastReceiver, verifierFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, verifierFilter);
		}

		dataHelper = DataBaseContext.getInstance(getApplicationContext());

		userList = dataHelper.GetUserList(false);

		UserInfo defaultUser = null;
		
		SharedPreferences default_user = getSharedPreferences("default_user", 0);
		
		String nick = default_user.getString("user_default_nick", "");
		
		Log.e(TAG, "*********** AccountActivity onCreate nick---->"+nick);
		
		// The default is chosen only when accounts exist; otherwise currentUser stays null and the
		// head icon does nothing.
		if (userList != null && userList.size() > 0) {

			if(!"".equals(nick)){
				
				defaultUser = DataHelper.getUserByName(nick, userList);
			}
			
			if( defaultUser == null){
			
				defaultUser = userList.get(0);
			}
		}
		if (defaultUser != null) {
			user_default_headicon.setImageDrawable( defaultUser.getUserIcon() );
			currentUser = defaultUser;
		}
		
		// With no stored accounts the list gets no adapter or item listener until the receiver
		// adds an account.
		if (userList != null && userList.size() > 0) {
			
			adapater = new UserAdapater();
			listView.setAdapter(adapater);
			listView.setOnItemClickListener(this);
		}
		
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so the receiver stops getting callbacks once the
		// activity is gone.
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

	/**
	 * Row positions map straight to userList indexes, and getItemId returns the position itself.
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

			// Inflates a fresh row on every call without reusing convertView.
			View v = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.account_list_item, null);

			ImageView user_headicon = (ImageView) v
					.findViewById(R.id.user_headicon);
			TextView user_nick = (TextView) v.findViewById(R.id.user_nick);
			TextView user_name = (TextView) v.findViewById(R.id.user_name);

			UserInfo user = userList.get(position);
			Log.e(TAG, "***********UserAdapater getView---user.getUserName()= "
					+ user.getUserName());
			try {
				// Every row shows the same app icon, not a per-account image.
				user_headicon.setImageDrawable( getResources().getDrawable(R.drawable.icon) );
				user_nick.setText(user.getUserName());
				// Shows the account id after an "@", for example "@12345".
				user_name.setText("@"+user.getUserId());

			} catch (Exception e) {

				e.printStackTrace();
			}

			return v;
		}

	}

	/**
	 * Selecting a row changes currentUser only in memory; it becomes the saved default only when
	 * the head icon is tapped.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 选中某账号
		currentUser = userList.get(position);
		Log
				.e(
						TAG,
						"***********UserAdapater onItemClick---currentUser.getUserName()= "
								+ currentUser.getUserName());
		user_default_headicon.setImageDrawable( getResources().getDrawable(R.drawable.icon) );
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.user_default_headicon:

			if (currentUser == null) //没有当前账号(还没有账号或已删除)
				break;

			// Stores both nick and id: startup looks the default up by nick, while deletion
			// compares by id.
			SharedPreferences default_user = getSharedPreferences("default_user", 0);
			SharedPreferences.Editor editor = default_user.edit();

			editor.putString("user_default_nick", currentUser.getUserName());
			editor.putString("user_default_name", currentUser.getUserId());
			// commit writes synchronously, so the values are stored before HomeActivity starts.
			editor.commit();

			Log
					.e(
							TAG,
							"***********UserAdapater onClick---currentUser.getUserName()= "
									+ currentUser.getUserName());
			Intent intent = new Intent(AccountActivity.this, HomeActivity.class);
			startActivity(intent);
			
			break;
			
		case R.id.account_add_btn_bar: //添加账号
			
			kuaipan = KuaipanContext.getInstance();

			/** 获取未授权的Request Token **/
			Log.e(TAG, "*********** account_add_btn_bar onClick---->");

			// The request token kept in the singleton is needed later by the receiver to get the
			// access token.
			kuaipan.getRequestToken();

			/*** 打开授权页面，输入密码后获取verifier(getverifier) ***/
			Intent w_intent = new Intent(this,
					KpAuthorizeActivity.class);

			Bundle extras = new Bundle();
			extras.putString("url", kuaipan.getAuthorizeUrl());
			w_intent.putExtras(extras);
			startActivity(w_intent);
			
			break;
		default:
			break;
		}
	}

	/**
	 * long press listItem
	 * 
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		
		// Index 0 deletes; index 1 ("取消") falls through the switch and only closes the dialog.
		CharSequence[] items = {"删除账号", "取消"};
		new AlertDialog.Builder(this).setTitle("选项").setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				switch(which){
				
					case 0: 
						
						// position is the long-pressed row, read before userList is replaced
						// below.
						String userId = userList.get(position).getUserId();
						
						dataHelper.DelUserInfo(userId);
						// Clearing it stops the head icon from saving an account that no longer
						// exists.
						if (currentUser != null && userId.equals(currentUser.getUserId()))
							currentUser = null;
						
						SharedPreferences default_user = getSharedPreferences("default_user", 0);
						
						SharedPreferences.Editor editor = default_user.edit();
						
						// Default preferences are cleared only when the deleted account is the
						// stored default, matched by id.
						if(default_user.getString("user_default_name", "").equals(userId)){
							
							editor.putString("user_default_nick", "");
							editor.putString("user_default_name", "");
							editor.commit();
						}
						// Reloaded after deletion so the rebuilt adapter no longer shows the
						// removed row.
						userList = dataHelper.GetUserList(false);
						
						adapater = new UserAdapater();
						adapater.notifyDataSetChanged();
						listView.setAdapter(adapater);
					break;
				}
			}
		}).show();
		
		// Returning true consumes the long press, so no item click fires with it.
		return true;
	}
}
