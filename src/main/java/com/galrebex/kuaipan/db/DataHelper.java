/*
 * Stores linked Kuaipan accounts in a single SQLite table where userid is unique. A private
 * SQLiteOpenHelper creates the table and drops it on any version change. Each public method opens
 * the readable or writable database, runs one query or change, and returns rows, a count or the
 * new row id; cursors are closed in finally blocks. Icons are stored as raw image bytes and turned
 * into drawables on read, falling back to the app icon.
 */
package com.galrebex.kuaipan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.almenix.R;
import com.galrebex.kuaipan.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 已关联的快盘账号，存放在 SQLite 表 users 中 (每个快盘账号ID一行)
 */
public class DataHelper {
	private static final String DB_NAME = "kuaipan_users.db";
	private static final int DB_VERSION = 1;

	private static final String TABLE_NAME = "users";
	private static final String ID = "_id";
	private static final String USERID = "userid";
	private static final String USERNAME = "username";
	private static final String TOKEN = "token";
	private static final String TOKENSECRET = "tokensecret";
	private static final String USERICON = "usericon";

	private final Context mContext;
	private final SqliteHelper dbHelper;

	public DataHelper(Context context) {
		mContext = context;
		dbHelper = new SqliteHelper(context);
	}

	public void Close() {
		dbHelper.close();
	}

	/**
	 * 全部账号，按添加先后排列。isSimple 为 true 时只读账号ID和昵称，
	 * 否则还读 token、token secret 和头像。
	 */
	public List<UserInfo> GetUserList(boolean isSimple) {
		List<UserInfo> userList = new ArrayList<UserInfo>();
		String[] columns = isSimple ? new String[] { USERID, USERNAME }
				: new String[] { USERID, USERNAME, TOKEN, TOKENSECRET, USERICON };
		// Ordering by the AUTOINCREMENT _id returns accounts in the order they were saved. The
		// column indexes used below follow the columns array, so the two must be changed together.
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_NAME, columns, null, null, null, null, ID);
		try {
			while (cursor.moveToNext()) {
				UserInfo user = new UserInfo();
				user.setUserId(cursor.getString(0));
				user.setUserName(cursor.getString(1));
				if (!isSimple) {
					user.setToken(cursor.getString(2));
					user.setTokenSecret(cursor.getString(3));
					user.setUserIcon(toDrawable(cursor.getBlob(4)));
				}
				userList.add(user);
			}
		} finally {
			cursor.close();
		}
		return userList;
	}

	/** 列表中昵称为 userName 的第一个账号，没有时为 null */
	public static UserInfo getUserByName(String userName, List<UserInfo> userList) {
		if (userName == null || userList == null)
			return null;
		for (UserInfo user : userList) {
			// The comparison is called on userName, so entries whose name is null are skipped
			// instead of throwing.
			if (userName.equals(user.getUserName()))
				return user;
		}
		return null;
	}

	public boolean HaveUserInfo(String userId) {
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_NAME, new String[] { ID },
				USERID + "=?", new String[] { userId }, null, null, null);
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	/** 更新账号的昵称和 token，返回更新的行数 */
	public int UpdateUserInfo(String userName, String userId, String token, String tokenSecret) {
		ContentValues values = new ContentValues();
		values.put(USERNAME, userName);
		values.put(TOKEN, token);
		values.put(TOKENSECRET, tokenSecret);
		// The icon column is not touched, so a stored icon is kept. A result of 0 means no row has
		// that userId.
		return dbHelper.getWritableDatabase().update(TABLE_NAME, values, USERID + "=?", new String[] { userId });
	}

	/** 新建账号，userIcon 为头像图片 (可为 null)，返回新行的 id，失败时为 -1 */
	public long SaveUserInfo(UserInfo user, byte[] userIcon) {
		ContentValues values = new ContentValues();
		values.put(USERID, user.getUserId());
		values.put(USERNAME, user.getUserName());
		values.put(TOKEN, user.getToken());
		values.put(TOKENSECRET, user.getTokenSecret());
		if (userIcon != null)
			values.put(USERICON, userIcon);
		// Because userid is UNIQUE NOT NULL, saving an id that already exists, or a null id, fails
		// and returns -1. Existing ids have to go through UpdateUserInfo.
		return dbHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
	}

	/** 删除账号，返回删除的行数 */
	public int DelUserInfo(String userId) {
		return dbHelper.getWritableDatabase().delete(TABLE_NAME, USERID + "=?", new String[] { userId });
	}

	@SuppressWarnings("deprecation")
	private Drawable toDrawable(byte[] icon) {
		if (icon != null) {
			// decodeByteArray returns null for bytes it cannot decode. That case and a missing
			// icon both fall back to R.drawable.icon, so the result is never null.
			Bitmap bitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length);
			if (bitmap != null)
				return new BitmapDrawable(mContext.getResources(), bitmap);
		}
		return mContext.getResources().getDrawable(R.drawable.icon);
	}

	private static class SqliteHelper extends SQLiteOpenHelper {
		SqliteHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + USERID + " TEXT UNIQUE NOT NULL, " + USERNAME
					+ " TEXT, " + TOKEN + " TEXT, " + TOKENSECRET + " TEXT, " + USERICON + " BLOB)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change deletes every stored account and its tokens before the table is
			// recreated.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
