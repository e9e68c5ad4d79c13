/*
 * Gallery for use inside a vertical scroller; it takes over only mostly-horizontal drags and
 * reports taps to a listener. onInterceptTouchEvent records the down point, feeds the down event
 * to the Gallery's own touch handling, and claims the gesture once horizontal travel exceeds twice
 * the vertical travel; otherwise the parent or the children keep it. Both touch methods track the
 * offset from the down point, and a release within 5 pixels of it on each axis counts as a tap.
 */
package com.drareno.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 适用于在ScrollView布局里解决滑动冲突
 * 
 */
public class AppsFriendlyGallery extends Gallery {
	private static final int DRAG_BOUNDS_IN_DP = 40;
	private static final int SCROLL_LOCK_NONE = 0x00;
	private static final int SCROLL_LOCK_VERTICAL = 0x01;
	private static final int SCROLL_LOCK_HORIZONTAL = 0x02;
	private int mDragBoundsInPx = 0;
	private int mScrollLock = SCROLL_LOCK_NONE;
	private float mTouchStartX;
	private float mTouchStartY;
	private AppsFriendlyGalleryListener listener;
	public AppsFriendlyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCustomGallery(context);
	}
	public AppsFriendlyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCustomGallery(context);
	}
	public AppsFriendlyGallery(Context context) {
		super(context);
		initCustomGallery(context);
	}
	private void initCustomGallery(Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		mDragBoundsInPx = (int) (DRAG_BOUNDS_IN_DP * scale + 0.5f);
	}
	/**
	 * Offsets from the down point used to tell a tap from a drag; reset on each ACTION_DOWN.
	 */
	int totalX = 0;
	int totalY = 0;
	boolean dragged = false;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float touchDistanceX, touchDistanceY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			totalX = 0;
			totalY = 0;
			mTouchStartX = ev.getX();
			mTouchStartY = ev.getY();
			mScrollLock = SCROLL_LOCK_NONE;
			// Passing the down event to the Gallery here lets it start tracking even though this
			// method does not claim the gesture yet.
			super.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			touchDistanceX = ev.getX() - mTouchStartX;
			touchDistanceY = ev.getY() - mTouchStartY;
			// The totals hold the offset from the down point, so a finger that shifts a pixel or
			// two over several moves still counts as a tap.
			totalX = (int) touchDistanceX;
			totalY = (int) touchDistanceY;
			// Example: 30px right and 10px down gives 20 < 30, so the gallery intercepts; 30px
			// right and 15px down gives 30 >= 30, so it does not.
			if (Math.abs(touchDistanceY) * 2 >= Math.abs(touchDistanceX))
				dragged = true;
			else
				return true;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Only ACTION_UP can report a tap; a cancelled gesture just resets the state.
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				if (Math.abs(totalX) < 5 && Math.abs(totalY) < 5) {
					if (listener != null)
						listener.friendlyGalleryDidTap(this);
				}
			}
			dragged = false;
			break;
		}
		return false;
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float touchDistanceX, touchDistanceY;
		// Reached once the gallery owns the gesture; it repeats the tap check, so a release
		// handled here can still report a tap.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (Math.abs(totalX) < 5 && Math.abs(totalY) < 5) {
				if (listener != null)
					listener.friendlyGalleryDidTap(this);
			}
			dragged = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			touchDistanceX = ev.getX() - mTouchStartX;
			touchDistanceY = ev.getY() - mTouchStartY;
			totalX = (int) touchDistanceX;
			totalY = (int) touchDistanceY;
		}
		return super.onTouchEvent(ev);
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Returning false without calling Gallery's onFling means a swipe starts no fling scroll.
		return false;
	}
	public interface AppsFriendlyGalleryListener {
		public void friendlyGalleryDidTap(AppsFriendlyGallery gallery);
	}
	public void setListener(AppsFriendlyGalleryListener listener) {
		this.listener = listener;
	}
}
