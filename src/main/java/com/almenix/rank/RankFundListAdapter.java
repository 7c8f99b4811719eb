/*
 * Binds the ranking row maps to list item views: for each position, the value under each key in
 * _keys goes to the view whose id sits at the same index in _uis, as text for a TextView or a
 * background drawable for an ImageView. Index rows then hide the manager area and get a magenta
 * title, and each return field is coloured by its sign.
 */
package com.almenix.rank;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almenix.R;
import com.almenix.util.NumUtil;
import com.almenix.util.StrUtil;
import com.almenix.util.UIUtil;

import java.util.List;
import java.util.Map;

public class RankFundListAdapter extends BaseAdapter {  
	private Activity _parent;

	private List<Map<String, Object>> _data;
	private int _res;  
	private String[] _keys;  
	private int[] _uis;  

	public RankFundListAdapter(Activity main, List<Map<String, Object>> data, int res, String[] keys, int[] uis) {
		_parent = main;
		_data = data;

		_keys = keys;
		_uis = uis;
		_res = res;
	}

	public int getCount() {  
		return _data.size();  
	}  

	public Object getItem(int position) {  
		return _data.get(position);  
	}  

	public long getItemId(int position) {  
		return position;  
	}  

	public View getView(int position, View convertView, ViewGroup parent) {  
		View view = null;

		// Returns no view for a negative position or empty data.
		if (position < 0 || _data.size() <= 0){
			return view; 
		}
		// Reuses a recycled row view when given one, inflating the item layout only otherwise.
		if (convertView == null){
			view = LayoutInflater.from(_parent).inflate(_res, null);
		}
		else{
			view = convertView;
		}

		Map<String, Object> map = _data.get(position);

		View v;
		int i;

		// 通过map将数据设置到每个Item的相应组件上  
		for (i = 0; i < _keys.length; i++){  
			v = view.findViewById(_uis[i]);

			if (v instanceof TextView){
				TextView tv = (TextView) view.findViewById(_uis[i]);
				tv.setText((String)map.get(_keys[i]));
			}
			else if (v instanceof ImageView){
				ImageView img = (ImageView) view.findViewById(_uis[i]);
				// The image value is a drawable id stored as a number, so it is turned to text and
				// parsed back to an int.
				img.setBackgroundResource(NumUtil.ParseInt(map.get(_keys[i]).toString()));
			}
		}  

		// Owner "rk_mkt_idx" marks a market index row, matching the check in the list screen.
		boolean isIdx = ((String) map.get("owner")).equals("rk_mkt_idx");
		
		HighlightIndex(view, isIdx);
		
		HighlightText(view, R.id.ret_ytd, "ytd", map);
		HighlightText(view, R.id.ret_y1, "y1", map);
		HighlightText(view, R.id.ret_y2, "y2", map);
		
		return view;  
	}  
	
	private void HighlightText(View parent, int tvId, String key, Map<String, Object> map){
		TextView tv = (TextView) parent.findViewById(tvId);
	  	String val = (String)map.get(key);
	  	
	  	if (!StrUtil.IsNullOrEmpty(val)){
	  		// Any % sign and commas are removed first; "-3.20%" parses to -3.2 and turns blue, a
	  		// positive return red, zero black.
	  		double incrate = NumUtil.ParseDecimal(val.replace("%", "").replace(",", ""));
	  		if (incrate > 0.0) {
	  			tv.setTextColor(0xffff0000);
			} else if (incrate < 0.0) {
				tv.setTextColor(0xff0000ff);
			} else {
				tv.setTextColor(0xff000000);
			}
	  	}
	}
	
	private void HighlightIndex(View parent, boolean isIdx){
		// The manager area is shown for funds and hidden for index rows.
		UIUtil.ShowHideView(parent, R.id.ly_manager, !isIdx);
		
		TextView tv = (TextView) parent.findViewById(R.id.title);
		if (tv != null){
			tv.setTextColor(isIdx ? 0xffff00ff : 0xff000000);
		}
	}
}
