/*
 * Shows category names as list cells, each with an icon drawn above its text. The adapter keeps
 * two structures: a map from name to drawable resource id, which supplies the icons, and a list of
 * names, which fixes the order of positions. The constructor fills the list once from the map's
 * keys, and addCategory keeps the two in step. getView reuses recycled cells by keeping their
 * TextView in the view tag.
 */
package com.almenix.launcher;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almenix.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CategoryAdapter extends BaseAdapter {

	private LayoutInflater     inflater;
	private List<String>	   categoriesName;
	private Activity		   activity;
	private Map<String,Integer>categories;
	
	
	public CategoryAdapter(Activity activity,Map<String, Integer> categories) {
		this.categoriesName = new ArrayList<String>();
		inflater	= LayoutInflater.from(activity);
		this.activity=activity;
		this.categories=categories;
		
		
        // Positions follow the key iteration order of the given map at construction time, so a map
        // with unordered keys gives an unordered list.
        Iterator<String> categoryCur=categories.keySet().iterator();
        while(categoryCur.hasNext())
        	categoriesName.add(categoryCur.next());
	}

	
	/**
	 * Adding a name that is already present appends it to the list a second time. Both rows then
	 * show the newer icon, because the icon is looked up by name.
	 */
	public void addCategory(String categoryName,Integer categoryIconId)
	{
		categories.put(categoryName, categoryIconId);
		categoriesName.add(categoryName);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		// Only a freshly inflated cell stores its TextView as the tag, so a recycled cell must
		// come from this same adapter.
		if (convertView == null) {
			view = (TextView) inflater.inflate(R.layout.category_icon, null);
			 
			TextView  tv      = (TextView)view.findViewById(R.id.textCategory);
			view.setTag(tv);
		}
	
		TextView category= (TextView)view.getTag();
		String categoryName=categoriesName.get(position);
		category.setText(categoryName);
		// The icon is placed in the top slot. If a listed name has no entry in the map, get
		// returns null and the unboxing throws.
		category.setCompoundDrawablesWithIntrinsicBounds(null,activity.getResources().getDrawable(categories.get(categoryName)),null,null);
		return view;
	}

	@Override
	public final int getCount() {
		return categoriesName.size();
	}

	@Override
	public final Object getItem(int position) {
		return categoriesName.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

}
