/*
 * Checks the help carousels: which picture set an iid extra selects, how many pages that set has,
 * and that a swipe moves one page and moves the indicator dot with it. Pages are ScrollLayout
 * children holding ImageViews, compared by the drawable resource they were created from.
 */
package com.almenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.almenix.launcher.D_multiScreenActivity;
import com.almenix.launcher.HelpLauncherActivity;
import com.almenix.launcher.ScrollLayout;
import com.almenix.launcher.ScrollPoints;

import org.junit.Test;

public class HelpLauncherActivityTest extends AppTestBase {
	private static int picture(ScrollLayout pages, int i) {
		// Compares pages by the resource id their drawable was created from, so no bitmap
		// comparison is needed.
		return shadowOf(((ImageView) pages.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	private static int selectedPoint(Activity act) {
		ScrollPoints points = (ScrollPoints) act.findViewById(R.id.scrollPoints);
		// Returns the index of the first selected dot, or -1 when no dot is selected.
		for (int i = 0; i < points.getChildCount(); i++)
			if (points.getChildAt(i).isSelected())
				return i;
		return -1;
	}

	/** A slow drag from right to left over most of the width, then release. */
	private static void swipeLeft(ScrollLayout pages) {
		long t = SystemClock.uptimeMillis();
		int w = pages.getWidth(), y = pages.getHeight() / 2;
		// The drag starts 5 px from the right edge and ends 5 px from the left, with events spaced
		// a second apart so that each one comes later than the last.
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 5, y, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, w / 2, y, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 5, y, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 5, y, 0));
	}

	@Test
	public void carouselPagesThroughThePictureSetOfIid() {
		// Nothing calls NavMainActivity.LoadStudyLauncher; this is the intent it builds.
		HelpLauncherActivity act = start(HelpLauncherActivity.class, new Intent().putExtra("iid", "2"));
		ScrollLayout pages = (ScrollLayout) act.findViewById(R.id.ScrollLayoutTest);
		// iid "2" selects the seven-picture help_app_nav set; its first and last pictures are
		// checked by resource.
		assertEquals(7, pages.getScreenCount());
		assertEquals(R.drawable.help_app_nav1, picture(pages, 0));
		assertEquals(R.drawable.help_app_nav7, picture(pages, 6));
		assertEquals(0, selectedPoint(act));
		// The layout must have a width after setup, because swipeLeft derives all its coordinates
		// from it.
		assertTrue(pages.getWidth() > 0);

		swipeLeft(pages);
		assertEquals(1, pages.getCurScreen());
		assertEquals(1, selectedPoint(act));
		// Seven more swipes would go past the last page; the layout stops at index 6 rather than
		// wrapping.
		for (int i = 0; i < 7; i++)
			swipeLeft(pages);
		assertEquals(6, pages.getCurScreen());
		assertEquals(6, selectedPoint(act));
		// A tap on the last page leaves the screen open.
		pages.getChildAt(6).performClick();
		assertFalse(act.isFinishing());
	}

	@Test
	public void baseCarouselPicksItsSetByIid() {
		// Indexed by iid: the expected first picture name and page count of each set.
		String[] first = { "help_fund_nav1", "help_basic_nav1", "help_app_nav1", "help_method_nav1" };
		int[] counts = { 5, 5, 7, 5 };
		for (int iid = 0; iid < 4; iid++) {
			D_multiScreenActivity act = start(D_multiScreenActivity.class, new Intent().putExtra("iid", "" + iid));
			ScrollLayout pages = (ScrollLayout) act.findViewById(R.id.ScrollLayoutTest);
			assertEquals(counts[iid], pages.getScreenCount());
			assertEquals(first[iid], act.getResources().getResourceEntryName(picture(pages, 0)));
		}
		// Without an iid the base screen still shows a 5-page set, while the unknown iid "9" gives
		// no pages at all.
		ScrollLayout none = (ScrollLayout) start(D_multiScreenActivity.class).findViewById(R.id.ScrollLayoutTest);
		assertEquals(5, none.getScreenCount());
		ScrollLayout unknown = (ScrollLayout) start(D_multiScreenActivity.class, new Intent().putExtra("iid", "9"))
				.findViewById(R.id.ScrollLayoutTest);
		assertEquals(0, unknown.getScreenCount());
	}
}
