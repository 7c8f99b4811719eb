/*
 * Builds one dot view per page in initPoints and recolours all of them whenever
 * changeSelectedPoint is called, which ScrollLayout does through the SelectPoint interface on each
 * page change.
 */
package com.almenix.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.almenix.R;

/**
 * A row of dots, one per page of a ScrollLayout; the current page's dot is highlighted
 * (slide_pot_selected, and selected) and the others show slide_pot.
 */
public class ScrollPoints extends LinearLayout implements SelectPoint {
	
	private static final int POINT_SIZE_DIP = 10;
	private static final int POINT_MARGIN_DIP = 4;

	public ScrollPoints(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
	}
	
	//	每屏一个点，selected 为当前屏
	public void initPoints(Context context, int count, int selected) {
		removeAllViews();
		float density = context.getResources().getDisplayMetrics().density;
		// Converts dips to pixels, rounding half up: at density 1.5 a 10 dip dot is 15 px and a 4
		// dip margin is 6 px.
		int size = (int) (POINT_SIZE_DIP * density + 0.5f);
		int margin = (int) (POINT_MARGIN_DIP * density + 0.5f);
		for (int i = 0; i < count; i++) {
			ImageView point = new ImageView(context);
			point.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(margin, 0, margin, 0);
			addView(point, lp);
		}
		changeSelectedPoint(selected);
	}

	/**
	 * An id outside 0..count-1 leaves every dot unselected; the views are not rebuilt here, so the
	 * dot count stays what initPoints set.
	 */
	public void changeSelectedPoint(int id) {
		for (int i = 0; i < getChildCount(); i++) {
			ImageView point = (ImageView) getChildAt(i);
			point.setImageResource(i == id ? R.drawable.slide_pot_selected : R.drawable.slide_pot);
			point.setSelected(i == id);
		}
	}
}
