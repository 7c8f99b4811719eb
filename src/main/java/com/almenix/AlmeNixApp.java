/*
 * Holds process-wide state for the app: configuration strings from resources and the "AppConfig"
 * shared preferences, the signed-in member, the current fund and club ids, and in-memory maps of
 * funds, securities, clubs and shared articles. LoadAppConfig must run before IsDebugMode,
 * IsManagerMode or IsWebMode, because those read fields it fills. It also chooses the server host
 * through LoadServerHost and setHost. The securities list is kept in a SQLite file in the app's
 * files directory. The date of its last save, kept in preferences, drives NeedGetSecurity.
 * SaveAppConfig writes the settings back, and Quit saves before ending the process.
 */
package com.almenix;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.widget.Toast;

import com.almenix.club.ArticleInfor;
import com.almenix.club.ClubInfor;
import com.almenix.fund.UserFundInfor;
import com.almenix.permission.LatestAccessInfor;
import com.almenix.permission.MemberInfor;
import com.almenix.permission.MemberPreference;
import com.almenix.security.SecBaseInfor;
import com.almenix.util.DateUtil;
import com.almenix.util.StrUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlmeNixApp extends Application {

	// ///////////////////////////////////////////////////////////////////////////////////
	// Application configuration infor
	private String mFrameMode;
	private String mUsageMode;
	private String mReleaseMode;
	private String mAdType;
	private String mServerHost;
	private String mHostDomain;

	private String mUserAgentKey; // Request.UserAgent
	private String mUserAgentValue; // Request.UserAgent
	private String mUiMode; // 界面显示模式
	/**
	 * Flags here are the strings "0" and "1", compared with equals and saved to preferences as
	 * strings.
	 */
	private String mIsLocalServer = "0"; // 是否使用本地服务器

	private String mNotifyAds = "0";
	/**
	 * mNotifyAds is saved to preferences, but mSetNotifyAds lives only in memory: it starts at "0"
	 * in each process and only DoneNotifyAds sets it to "1".
	 */
	private String mSetNotifyAds = "0";
	/**
	 * A date string read by DateUtil.parseDate; LoadAppConfig falls back to a fixed default when
	 * nothing is saved.
	 */
	private String mSecListUpdated;
	/**
	 * Set from outside; when non-empty, NeedGetSecurity and setAllSecurityList compare it with the
	 * local save date.
	 */
	public String SecServerUpdated;

	public boolean IsDoneNotifyAds() {
		return mSetNotifyAds.equals("1");
	}

	public void DoneNotifyAds() {
		mSetNotifyAds = "1";
	}

	public boolean IsNotifyAds() {
		return mNotifyAds.equals("1");
	}

	public void SetNotifyAds(boolean notify) {
		mNotifyAds = notify ? "1" : "0";
	}

	// /////////////////////////////////////////////////////////////
	// User
	private MemberInfor mMemberInfor = null;

	// /////////////////////////////////////////////////////////////
	// fund
	private String mCurFundId;

	// ///////////////////////////////////////////////////////////
	// club
	private String mCurClubId;
	// ///////////////////////////////////////////////////////////////////////////////////
	// Frame
	public Activity TopActivity = null;

	// ///////////////////////////////////////////////////////////////////////////////////
	// data memory buffer
	private final Map<String, UserFundInfor> mFundList = new HashMap<String, UserFundInfor>();
	private final Map<String, SecBaseInfor> mSecList = new HashMap<String, SecBaseInfor>();

	private final Map<String, ClubInfor> mClubList = new HashMap<String, ClubInfor>();
	private Map<String, String> mClubArticleClassList = new HashMap<String, String>();

	/**
	 * Keyed by class id; GetAllPagedClubList creates each inner map on first request.
	 */
	public final Map<String, Map<String, ClubInfor>> PageClubMap = new HashMap<String, Map<String, ClubInfor>>();
	public final Map<String, ClubInfor> NewClubMap = new HashMap<String, ClubInfor>();
	public final Map<String, ClubInfor> HotClubMap = new HashMap<String, ClubInfor>();
	public final Map<String, ClubInfor> AllClubMap = new HashMap<String, ClubInfor>();

	public final Map<String, List<ArticleInfor>> ClubShareArticleMap = new HashMap<String, List<ArticleInfor>>();

	public String getFrameMode() {
		return mFrameMode;
	}

	public String getReleaseMode() {
		return mReleaseMode;
	}

	public Boolean IsDebugMode() {
		// Throws NullPointerException if called before LoadAppConfig has filled mReleaseMode; "0"
		// means debug and any other value means release.
		return mReleaseMode.equals("0");
	}

	public Boolean IsWebMode() {
		return mUiMode.equals("Web");
	}

	public String getUsageMode() {
		return mUsageMode;
	}

	public Boolean IsManagerMode() {
		return mUsageMode.equals("0");
	}

	public String getHost() {
		return mServerHost;
	}

	public void setHost(String host) {
		mServerHost = host;
		mHostDomain = mServerHost.replace("http://", "").replace("/", "");
	}

	public String getHostDomain() {
		return mHostDomain;
	}

	/**
	 * User Infor
	 * */
	public void setUserInfor(MemberInfor infor) {
		mMemberInfor = infor;
	}

	public void setUserInfor(String uid, String name, String pass,
			String email, String session, String uidno) {
		mMemberInfor = new MemberInfor(uid, name, pass, email, session, uidno);
	}

	public void setUserPreference(
			List<LatestAccessInfor> latestClubs,
			List<LatestAccessInfor> latestFunds) {
		// Does nothing when no member is set. Otherwise both lists are replaced wholesale, so the
		// arguments must not be null, or addAll throws.
		if (mMemberInfor != null) {
			MemberPreference pref = mMemberInfor.Preference;
			pref.LatestClubs.clear();
			pref.LatestFunds.clear();
			pref.LatestClubs.addAll(latestClubs);
			pref.LatestFunds.addAll(latestFunds);
		}
	}

	public MemberInfor getMemberInfor() {
		return mMemberInfor;
	}

	public String UserId() {
		// These getters give an empty string rather than null when nobody is signed in, which lets
		// LoadAppConfig test with IsNullOrEmpty.
		return mMemberInfor == null ? "" : mMemberInfor.UID;
	}

	public String UserName() {
		return mMemberInfor == null ? "" : mMemberInfor.Name;
	}

	public String UserEmail() {
		return mMemberInfor == null ? "" : mMemberInfor.Email;
	}

	public String UserPass() {
		return mMemberInfor == null ? "" : mMemberInfor.Password;
	}

	// //////////////////////////////////////////////////////////////////
	// fund
	public String getCurFundId() {
		return mCurFundId;
	}

	public void setCurFundId(String fid) {
		mCurFundId = fid;
	}

	public UserFundInfor getFundInfor(String fid) {
		return mFundList.containsKey(fid) ? mFundList.get(fid) : null;
	}

	public void saveFundInfor(UserFundInfor fund) {
		// Afterwards the map holds exactly this object under its FID, replacing any earlier entry
		// with that id.
		if (mFundList.containsKey(fund.BaseInfor.FID))
			mFundList.remove(fund.BaseInfor.FID);
		mFundList.put(fund.BaseInfor.FID, fund);
	}

	public void removeFundInfor(String fid) {
		if (mFundList.containsKey(fid))
			mFundList.remove(fid);
	}

	public void clearFundList() {
		mFundList.clear();
	}

	// //////////////////////////////////////////////////////////////
	// SecBase
	public Map<String, SecBaseInfor> getSecBaseInforList() {
		// Returns the live cache map, so changes made by callers alter the shared state.
		return mSecList;
	}

	public SecBaseInfor getSecBaseInfor(String sid) {
		if (mSecList.containsKey(sid)) {
			return mSecList.get(sid);
		}
		return null;
	}

	public void SaveSecBaseInfor(String sid, SecBaseInfor infor) {
		mSecList.put(sid, infor);
	}

	// //////////////////////////////////////////////////////////////
	public String getUserAgentKey() {
		return mUserAgentKey;
	}

	public String getUserAgentValue() {
		return mUserAgentValue;
	}

	public void setUserAgent(String key, String value) {
		mUserAgentKey = key;
		mUserAgentValue = value;
	}

	public String getAdType() {
		return mAdType;
	}

	public String getUiMode() {
		return mUiMode;
	}

	public void setUiMode(String mode) {
		mUiMode = mode;
	}

	// ////////////////////////////////////////////////
	// club
	public String getCurClubId() {
		return mCurClubId;
	}

	public void setCurClubId(String cid) {
		mCurClubId = cid;
	};

	public void saveMyClubInfor(ClubInfor club) {
		if (mClubList.containsKey(club.CID))
			mClubList.remove(club.CID);
		mClubList.put(club.CID, club);
	}

	public ClubInfor getMyClubInfor(String cid) {
		return mClubList.containsKey(cid) ? mClubList.get(cid) : null;
	}

	public void saveClubArticleClassList(Map<String, String> list) {
		mClubArticleClassList = list;
	}

	public Map<String, String> getClubArticleClassList() {
		return mClubArticleClassList;
	}

	public Map<String, ClubInfor> GetMyClubList() {
		return mClubList;
	}

	public Map<String, ClubInfor> GetCreateClubList(String uid) {
		Map<String, ClubInfor> list = new HashMap<String, ClubInfor>();

		// Keys are copied to an array before the loop; each club's OwnerId must be non-null,
		// because equals is called on it.
		Object[] clubs = mClubList.keySet().toArray();
		for (Object cid : clubs) {
			ClubInfor club = mClubList.get(cid);
			if (club.OwnerId.equals(uid)) {
				list.put(club.CID, club);
			}
		}
		return list;
	}

	public Map<String, ClubInfor> GetAllPagedClubList(String classid) {
		// Gives callers a map they can fill in place; the same map comes back on every later call
		// for that class id.
		if (!PageClubMap.containsKey(classid)) {
			Map<String, ClubInfor> list = new HashMap<String, ClubInfor>();
			PageClubMap.put(classid, list);
		}
		return PageClubMap.get(classid);
	}

	public Map<String, ClubInfor> GetNewClubList() {
		return NewClubMap;
	}

	public Map<String, ClubInfor> GetHotClubList() {
		return HotClubMap;
	}

	public Map<String, ClubInfor> GetAllClubList2() {
		return AllClubMap;
	}

	public void saveToAllClubInfor(ClubInfor club) {
		if (AllClubMap.containsKey(club.CID))
			AllClubMap.remove(club.CID);
		AllClubMap.put(club.CID, club);
	}

	public ClubInfor getFromAllClubInfor(String cid) {
		return AllClubMap.containsKey(cid) ? AllClubMap.get(cid) : null;
	}

	public List<ArticleInfor> GetClubShareArticles(String cid) {
		return ClubShareArticleMap.containsKey(cid) ? ClubShareArticleMap
				.get(cid) : null;
	}

	public void saveClubShareArticles(String cid,
			List<ArticleInfor> listData) {
		if (ClubShareArticleMap.containsKey(cid))
			ClubShareArticleMap.remove(cid);
		ClubShareArticleMap.put(cid, listData);
	}

	public void clearClubShareArticles(String cid) {
		if (ClubShareArticleMap.containsKey(cid))
			ClubShareArticleMap.remove(cid);
	}

	/**
	 * Caches the result: once this is true, NeedGetSecurity no longer checks the database or the
	 * dates in this process.
	 */
	private Boolean mSecurityIsValid = false;

	public Boolean NeedGetSecurity() {
		// The list counts as valid when it was saved less than 7 days ago and IsSecurityEmpty is
		// false. Example: saved 3 days ago with 4000 rows is valid.
		if (!mSecurityIsValid) {
			Date cur = DateUtil.getCurrentDate();
			Date upd = DateUtil.parseDate(mSecListUpdated);
			double days = DateUtil.diffDate(cur, upd);
			mSecurityIsValid = days < 7 && !IsSecurityEmpty();
			// Reading diffDate the same way as in the 7-day check, a local save dated before the
			// server's update makes the list stale.
			if (mSecurityIsValid && !StrUtil.IsNullOrEmpty(SecServerUpdated)) {
				Date serverUpd = DateUtil.parseDate(SecServerUpdated);
				double daysAfterServer = DateUtil.diffDate(upd, serverUpd);
				mSecurityIsValid = mSecurityIsValid && daysAfterServer >= 0;
			}
		}
		// True means the caller should fetch the list again.
		return !mSecurityIsValid;
	}

	public String GetDBPath() {
		return getFilesDir().toString() + "/data.db3";
	};

	public void setAllSecurityList(List<String> secs) {
		// Null or empty input leaves both the table and the saved date untouched.
		if (secs == null || secs.size() <= 0) {
			return;
		}
		int size = secs.size();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(GetDBPath(),
				null);
		try {
			// This query is a probe: an SQLiteException is taken to mean the table does not exist,
			// so the catch creates it.
			Cursor c = db.rawQuery("Select * from securities", null);
			int num = c.getCount();
			c.close();
		} catch (SQLiteException ex) {
			db.execSQL("Create table securities(_id integer primary key autoincrement, title varchar(50))");
		}
		try {
			// The delete and all inserts share one transaction, so the table is replaced as a
			// whole. An exception before setTransactionSuccessful rolls back to the old rows.
			db.beginTransaction();
			db.execSQL("Delete from securities");
			for (int i = 0; i < size; i++) {
				// The null _id lets autoincrement number each row; the title is bound as a
				// parameter.
				db.execSQL("Insert into securities values(null, ?)",
						new String[] { secs.get(i) });
			}
			db.setTransactionSuccessful();

			Cursor c = db.rawQuery("Select * from securities", null);
			int num = c.getCount();
			c.close();

			Date cur = DateUtil.getCurrentDate();
			// If the server's date is later than the device clock, that date is stored instead, so
			// the server comparison in NeedGetSecurity still passes.
			if (!StrUtil.IsNullOrEmpty(SecServerUpdated)) {
				Date serverUpd = DateUtil.parseDate(SecServerUpdated);
				double daysAfterServer = DateUtil.diffDate(cur, serverUpd);
				if (daysAfterServer < 0) {
					cur = serverUpd;
				}
			}
			mSecListUpdated = DateUtil.formatToStdDate(cur);
			// Saves the new date to preferences at once, so it survives a restart.
			SaveAppConfig();
		} catch (SQLiteException ex) {
			Toast.makeText(this, "保存证券列表数据失败！", Toast.LENGTH_LONG).show();
		} finally {
			// The finally block ends the transaction on every path, committing only when it was
			// marked successful.
			db.endTransaction();
		}
		db.close();
	};

	public Boolean IsSecurityEmpty() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(GetDBPath(),
				null);
		Cursor c = null;
		int num = 0;
		try {
			// A missing table throws here and leaves num at 0.
			c = db.rawQuery("Select title from securities", null);
			num = c.getCount();
		} catch (SQLiteException ex) {
		}
		if (c != null) {
			c.close();
		}
		db.close();
		// Any row count under 3000, including a missing table, counts as empty.
		return num < 3000;
	}

	public boolean IsLocalServer() {
		return mIsLocalServer.equals("1");
	}

	public void LoadServerHost(boolean isLocal) {
		String host;
		// In release mode the release host is always used. In debug mode a non-manager always gets
		// the debug host, and a manager chooses with isLocal. Only that last case updates
		// mIsLocalServer.
		if (IsDebugMode()) {
			if (IsManagerMode()) {
				mIsLocalServer = isLocal ? "1" : "0";
				if (isLocal) {
					host = getString(R.string.url_debug_host);
				} else {
					host = getString(R.string.url_release_host);
				}
			} else {
				host = getString(R.string.url_debug_host);
			}
		} else {
			host = getString(R.string.url_release_host);
		}
		setHost(host);
	}

	// /////////////////////////////////////////////////////////////////////
	// local config
	private Boolean mInited = false;

	public void LoadAppConfig() {
		// Runs on the first call and again whenever no user id is set. After initialisation with a
		// signed-in user, later calls do nothing.
		if (!mInited || StrUtil.IsNullOrEmpty(this.UserId())) {
			mFrameMode = getString(R.string.app_frame_mode);
			mUsageMode = getString(R.string.app_usage_mode);
			mReleaseMode = getString(R.string.app_release_mode);
			mAdType = getString(R.string.app_adt);

			SharedPreferences settings = getSharedPreferences("AppConfig", MODE_PRIVATE);
			this.mUserAgentKey = settings.getString("UserAgentKey", "");
			this.mUserAgentValue = settings.getString("UserAgentValue", "");
			this.mUiMode = settings.getString("UiMode", "");
			// The host is loaded only when none is set yet, so a host already given by setHost
			// survives a reload.
			if (StrUtil.IsNullOrEmpty(mServerHost)) {
				this.mIsLocalServer = settings.getString("IsLocalServer", "0");
				LoadServerHost(this.mIsLocalServer.equals("1"));
			}

			mNotifyAds = settings.getString("NotifyAds", "0");
			mSecListUpdated = settings.getString("SecListUpdated", "2012-05-01");

			mInited = true;
		}
	}

	public void SaveAppConfig() {
		SharedPreferences settings = getSharedPreferences("AppConfig", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("UserAgentKey", mUserAgentKey);
		editor.putString("UserAgentValue", mUserAgentValue);
		editor.putString("UiMode", mUiMode);
		editor.putString("IsLocalServer", mIsLocalServer);

		editor.putString("NotifyAds", mNotifyAds);
		editor.putString("SecListUpdated", mSecListUpdated);

		// User fields are written only when a member is set. The password is removed rather than
		// stored.
		if (mMemberInfor != null) {
			editor.putString("UserId", mMemberInfor.UID);
			editor.putString("UserName", mMemberInfor.Name);
			editor.remove("UserPass");
			editor.putString("Email", mMemberInfor.Email);
			editor.putString("SessionId", mMemberInfor.SessionId);
		}
		// commit writes synchronously, so the settings are on disk before Quit calls System.exit.
		editor.commit();
	}

	// /////////////////////////////////////////////////////////////
	public void Quit() {
		SaveAppConfig();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// Ends the process after starting the home screen. The in-memory caches are dropped; only
		// what SaveAppConfig wrote and the database remain.
		System.exit(0);
	}
}
