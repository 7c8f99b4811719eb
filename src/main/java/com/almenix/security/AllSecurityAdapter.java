/*
 * Supplies security-title suggestions to an autocomplete field from the local "securities" SQLite
 * table. When the field filters, runQueryOnBackgroundThread returns up to 30 rows whose title
 * contains the typed text. newView inflates one TextView per row. bindView and convertToString
 * both read the column fixed at construction, so the shown suggestion and the text put into the
 * field are the same.
 */
package com.almenix.security;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.almenix.R;

public class AllSecurityAdapter extends CursorAdapter {
	/**
	 * Index into the query cursor; with QyColumns, 0 is title and 1 is _id.
	 */
	private int columnIndex;
	/**
	 * _id is selected because CursorAdapter requires an _id column in its cursor.
	 */
	String[] QyColumns = new String[] { "title", "_id" } ;

	private SQLiteDatabase mSqLite;

	public AllSecurityAdapter(Context context, Cursor c, int col, SQLiteDatabase sqlite) {
		super(context, c);
		columnIndex = col;

		mSqLite = sqlite;
	}

	/**
	 * 创建新视图
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final TextView view = (TextView) inflater.inflate(
				R.layout.item_sec_searchresult, parent, false);

		return view;
	}

	/**
	 * 将数据绑定到视图
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view).setText(cursor.getString(columnIndex));
	}

	/**
	 * 从下拉列表选择后，返回填入编辑框的文本
	 */
	@Override
	public String convertToString(Cursor cursor) {
		Log.i("info", " convertToString ");
		return cursor.getString(columnIndex);
	}

	/**
	 * 按输入内容查询证券，返回新的Cursor
	 */
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		if (constraint != null) {
			String selection = "title like ?";
			System.out.println(selection);
			
			// The constraint is bound as a parameter wrapped in %, so typing "abc" matches
			// "%abc%", meaning any title containing it; the last argument limits the result to 30
			// rows.
			return mSqLite.query("securities", QyColumns, selection,
					new String[] { "%" + constraint.toString() + "%" },
					null, null, null, "30");
		}
		// A null constraint yields a null cursor, leaving no suggestions.
		return null;
	}

}
