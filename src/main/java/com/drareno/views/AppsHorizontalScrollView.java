package com.drareno.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsLog;

/**
 * Pages are one screen wide. On release the view snaps to the nearest page, and a touch that moved
 * under 5 px both ways counts as a tap.
 */
public class AppsHorizontalScrollView extends HorizontalScrollView {
	private AppsHorizontalScrollViewListener listener;
	private float mTouchStartX;
	private float mTouchStartY;
	
	/**
	 * Page width in px, taken from the screen width by every constructor. resetPosition divides by
	 * it, so it must not be 0.
	 */
	int pageWidth = 0;
	int totalX = 0, totalY = 0;
	boolean dragged = false;
	
	int currentPage = 0, previousPage = 0;
	
	public AppsHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		pageWidth = AppsCommonUtil.getScreenWidth(context);
	}

	public AppsHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pageWidth = AppsCommonUtil.getScreenWidth(context);
	}

	public AppsHorizontalScrollView(Context context) {
		super(context);
		pageWidth = AppsCommonUtil.getScreenWidth(context);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		screenScrollOntouch(ev);
		return super.onInterceptTouchEvent(ev);
	}
	/**
	 * 记录触摸位移，抬起时对齐到最近的页面并判断是否为点击*/
	private void screenScrollOntouch(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			totalX = 0;
			totalY = 0;
			
			mTouchStartX = ev.getX();
			mTouchStartY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Offsets are measured from the down point, not the previous move; the totals hold the
			// latest offset, so a finger that shifts a pixel or two over several moves is still a tap.
			float touchDistanceX = ev.getX() - mTouchStartX;
			float touchDistanceY = ev.getY() - mTouchStartY;
			totalX = (int) touchDistanceX;
			totalY = (int) touchDistanceY;
		}else if (ev.getAction() == MotionEvent.ACTION_UP) {
			resetPosition();
			if(Math.abs(totalX) < 5 && Math.abs(totalY) < 5){
				if(listener != null){
					listener.appsHorizontalScrollViewOnTap(this, currentPage);
				}
			}
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Same 5 px tap test as in screenScrollOntouch, for releases that reach this view's own
		// touch handling.
		if(ev.getAction() == MotionEvent.ACTION_UP){
			if(Math.abs(totalX) < 5 && Math.abs(totalY) < 5){
				if(listener != null){
					listener.appsHorizontalScrollViewOnTap(this, currentPage);
				}
			}
			resetPosition();
		}else if(ev.getAction() == MotionEvent.ACTION_MOVE){
			// Moves after a down that no child took come here, not through onInterceptTouchEvent.
			screenScrollOntouch(ev);
		}
		return super.onTouchEvent(ev);
	}
	public void resetPosition(){
		// Adding half a page rounds to the nearest page. With pageWidth 480, scrollX 700 gives
		// middleX 940 and page 1, and scrollX 730 gives middleX 970 and page 2.
		int middleX = getScrollX()+pageWidth/2;
		
		currentPage = middleX/pageWidth;
		
		if(currentPage > previousPage){
			
		}else if(currentPage <= previousPage){
			
		}
		turn(true);
		
		AppsLog.e("page", currentPage +" | "+previousPage);
		previousPage = currentPage;
	}
    public void turn(boolean indexChanged) { 
    	// Copied into a final local so the posted runnable scrolls to the page chosen now.
    	final int page = currentPage;
    	
    	if(listener != null){
    		listener.appsHorizontalScrollViewOnItemSelected(this, currentPage);
    	}
    	
		 // A zero delay still runs the scroll later, after the current touch event, including
		 // super's handling of the release.
		 new Handler().postDelayed(new Runnable() {
             @Override
             public void run() {
            	 smoothScrollTo(page*pageWidth, 0); 
             } 
		 }, 0); 
	 } 
    
    public void setListener(AppsHorizontalScrollViewListener listener) {
		this.listener = listener;
	}
    /**
	 * 页面选中及点击时的回调接口
	 * */
    public interface AppsHorizontalScrollViewListener {
    	public void appsHorizontalScrollViewOnItemSelected(AppsHorizontalScrollView view, int page);
    	public void appsHorizontalScrollViewOnTap(AppsHorizontalScrollView view, int page);
    }
	
}
