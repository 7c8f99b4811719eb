/*
 * Lays the children out in a row, one view width each, and moves between them by scrolling this
 * view rather than moving the children. onInterceptTouchEvent decides when a horizontal drag takes
 * the touch from the children. onTouchEvent then follows the finger and, on release, picks a page
 * through snapToScreen, which starts the Scroller animation that computeScroll plays frame by
 * frame. mCurScreen is the one record of the chosen page, and onLayout reads it to keep that page
 * in place when the size changes. Call setCategories before initScreen, which rebuilds the pages
 * from that list.
 */
package com.almenix.launcher;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged screens side by side, each as wide as this view: a swipe drags them, and on release they
 * snap to the nearest page, or to the next or previous one after a fling. Each page shows one
 * picture of setCategories. The page in view is reported to the SelectPoint of setChacgePoint
 * as soon as a snap chooses it.
 */
public class ScrollLayout extends ViewGroup {
	
	/**
	 * In pixels per second, since the velocity is computed over 1000 ms; a faster release turns
	 * the page even if it was dragged less than half a width.
	 */
	private static final int SNAP_VELOCITY = 600;
	/**
	 * Longest snap in milliseconds; snapToScreen spends 2 ms per pixel up to this cap.
	 */
	private static final int MAX_SNAP_DURATION = 600;
	
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker = null;
	private int mTouchSlop;
	private float mLastMotionX;
	private boolean mIsBeingDragged = false;
	
	private int mCurScreen = 0;
	private List<Integer> mCategories = new ArrayList<Integer>();
	private SelectPoint mSelectPoint = null;
	private Activity mParent = null;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	
	//	每屏显示的图片（资源ID）
	public void setCategories(List<Integer> categories) {
		mCategories = categories != null ? categories : new ArrayList<Integer>();
	}
	
	//	按图片生成各屏，并回到第一屏
	public void initScreen(Activity activity, LayoutInflater inflater) {
		removeAllViews();
		for (int i = 0; i < mCategories.size(); i++) {
			ImageView page = new ImageView(activity);
			page.setImageResource(mCategories.get(i));
			page.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(page);
		}
		// Returns to the first page without animation; mSelectPoint is not told of this reset.
		mCurScreen = 0;
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		scrollTo(0, 0);
	}
	
	public int getScreenCount() {
		return getChildCount();
	}
	
	public int getCurScreen() {
		return mCurScreen;
	}
	
	//	翻屏时通知的指示点
	public void setChacgePoint(SelectPoint selectPoint) {
		mSelectPoint = selectPoint;
	}
	
	public void setParent(Activity parent) {
		mParent = parent;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(i * width, 0, (i + 1) * width, height);
			}
		}
		// Realigns only when no snap is running, so a relayout during the animation does not cut
		// it short; with width 480 and page 2 this scrolls to 960.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch that lands during a snap animation is taken at once, so the finger can catch
			// the moving page.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mIsBeingDragged = true;
				// Restarting from here keeps the page from jumping by the slop distance on the
				// first drag step.
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		// True hands the rest of the gesture to onTouchEvent, and the children then receive a
		// cancel.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE: {
			// A finger moving left gives a positive delta, which scrolls toward later pages.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			int maxX = (getChildCount() - 1) * getWidth();
			// Clamps to the first and last page, so dragging past either end does not move
			// further.
			int newX = Math.max(0, Math.min(maxX, getScrollX() + deltaX));
			scrollTo(newX, 0);
			break;
		}
		case MotionEvent.ACTION_UP: {
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			// A positive velocity is a finger moving right, which turns back a page; at the first
			// or last page the fling falls through to the nearest-page snap.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			releaseVelocityTracker();
			mIsBeingDragged = false;
			break;
		}
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			releaseVelocityTracker();
			mIsBeingDragged = false;
			break;
		}
		// Returning true, including for ACTION_DOWN, is what makes this view receive the moves
		// that follow.
		return true;
	}
	
	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
	
	//	滑到离当前位置最近的一屏
	private void snapToDestination() {
		int width = getWidth();
		if (width <= 0) {
			return;
		}
		// Adding half a width before the integer division rounds to the nearest page: width 480
		// and scroll 250 give 730 / 480 = 1.
		snapToScreen((getScrollX() + width / 2) / width);
	}
	
	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int deltaX = whichScreen * getWidth() - getScrollX();
		if (deltaX != 0) {
			// A distance of 200 px takes 400 ms; 480 px would take 960 ms and is capped at 600.
			int duration = Math.min(Math.abs(deltaX) * 2, MAX_SNAP_DURATION);
			mScroller.startScroll(getScrollX(), 0, deltaX, 0, duration);
			invalidate();
		}
		// mCurScreen and the point row change when the snap starts, not when it ends, and only if
		// the page really changes.
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			if (mSelectPoint != null) {
				mSelectPoint.changeSelectedPoint(mCurScreen);
			}
		}
	}
}
