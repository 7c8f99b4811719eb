/*
 * Binds a list of maps to list rows, one row per map, each holding string values under fixed keys.
 * getView reuses the recycled row when one is given, or inflates the row layout through the
 * activity. It then fills an icon and six text views from the map. The change rate is shown with a
 * "%" suffix and colored by its sign. When the list is empty or the position is negative, getView
 * returns null.
 */
package com.almenix.security;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almenix.R;
import com.almenix.util.NumUtil;

import java.util.List;
import java.util.Map;

public class SecTransListAdapter extends BaseAdapter {
	private SecTransListActivity main;
	private List<Map<String, Object>> list;

	public SecTransListAdapter(SecTransListActivity main, List<Map<String, Object>> list) {
		this.main = main;
		this.list = list;
	}

	// 返回绑定到该适配对象的数据项数量
	@Override
	public int getCount() {
		return list.size();
	}

	// 获取绑定到该适配对象的数据对象
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	// 获得该position位置数据项对应的id
	@Override
	public long getItemId(int position) {
		return position;
	}

	// 返回每一个数据项
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// An empty list or a negative position skips all binding, and the method returns null.
		if (position >= 0 && list.size() > 0) {
			view = convertView;
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(main);
				// The layout is inflated with no parent, so its root layout parameters are not
				// resolved against the list.
				view = inflater.inflate(R.layout.item_sec_translist, null);
			}

			ImageView img = (ImageView) view.findViewById(R.id.img);
			TextView tvId = (TextView) view.findViewById(R.id.id);
			TextView tvTitle = (TextView) view.findViewById(R.id.title);
			TextView tvPrice = (TextView) view.findViewById(R.id.price);
			TextView tvLowPrice = (TextView) view.findViewById(R.id.lprice);
			TextView tvHighPrice = (TextView) view.findViewById(R.id.hprice);
			TextView tvIncrate = (TextView) view.findViewById(R.id.incrate);

			Map<String, Object> map = list.get(position);
			img.setBackgroundResource(R.drawable.ic_item_16);
			// Every value is cast to String, so a map holding another type under one of these keys
			// throws ClassCastException.
			tvId.setText((String) map.get("id"));
			tvTitle.setText((String) map.get("title"));
			tvPrice.setText((String) map.get("price"));
			tvLowPrice.setText((String) map.get("lprice"));
			tvHighPrice.setText((String) map.get("hprice"));
			tvIncrate.setText((String) map.get("incrate") + "%");
			// The sign of the parsed rate picks the color. For example, "2.5" is red, "-1" is blue
			// and "0" is black.
			double incrate = NumUtil.ParseDecimal((String) map.get("incrate"));
			if (incrate > 0)
				tvIncrate.setTextColor(Color.RED);
			else if (incrate < 0)
				tvIncrate.setTextColor(Color.BLUE);
			else {
				tvIncrate.setTextColor(Color.BLACK);
			}
		}
		return view;
	}
}
