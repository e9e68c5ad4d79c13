/*
 * A Gallery that turns off fling and watches for a leftward drag while the item at index 3 is
 * selected, reporting it once through AppsGalleryListener. onScroll keeps currentIndex in step
 * with the selection, and onTouchEvent sums each gesture's horizontal movement into totalX. A
 * release on index 3 arms canDrag, and a later gesture on that item dragging more than 100 px left
 * fires the callback.
 */
package com.drareno.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class AppsGallery extends Gallery{
	private Context context;
	/**
	 * currentIndex is refreshed only in onScroll, so onTouchEvent tests the selection seen at the
	 * latest scroll; previousIndex only follows it.
	 */
	private int currentIndex = 0, previousIndex = 0;
	/**
	 * canDrag is set by a release while index 3 is selected and cleared by any touch event while
	 * another index is. hasDrag is set on the first notification and never cleared, so the
	 * listener fires at most once per instance.
	 */
	private boolean canDrag = false, hasDrag = false;
	
	/**
	 * totalX is the horizontal movement summed over the current gesture; curX is the latest x and
	 * preX the one before it.
	 */
	float totalX = 0, curX = 0, preX = 0;
    
    private AppsGalleryListener listener;
    
    public AppsGallery(Context context) {
    	super(context);
    	this.context = context;
    }

    public AppsGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    public AppsGallery(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	this.context = context;
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	// Returning false without calling super starts no fling motion, so the gallery moves only
    	// as the finger scrolls it.
    	return false;
    }
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    	currentIndex = getSelectedItemPosition();
    	if(currentIndex != previousIndex){
    		previousIndex = currentIndex;
    		
    	}
    	
    	return super.onScroll(e1, e2, distanceX, distanceY);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Each new gesture starts its sum from zero at the down point.
    	if(event.getAction() == MotionEvent.ACTION_DOWN){
    		totalX = 0;
    		curX = event.getX();
    		preX = event.getX();
    	}
    	// On ACTION_DOWN curX equals preX, so the first event adds 0. Example: x at 300, 250, 180
    	// gives totalX -120, which passes the -100 test.
    	curX = event.getX();
    	totalX += curX-preX;
		preX = curX;
		
    	if(currentIndex == 3 && totalX < -100 && canDrag){
    		if(!hasDrag ){
    			if(listener != null){
    				listener.appsGalleryWillDisappear(this);
    			}
    			hasDrag = true;
    		}
    	}else if (currentIndex == 3) {
    		// Only a release arms the drag, so the gesture that brings item 3 into place cannot
    		// trigger it; a fresh gesture is needed.
    		if(event.getAction() == MotionEvent.ACTION_UP){
    			canDrag = true;
    		}
    	}else {
    		canDrag = false;
		}
    	
    	// Super runs on every event, so the gallery keeps scrolling normally even after the
    	// listener has been told.
    	return super.onTouchEvent(event);
    }
    public void setListener(AppsGalleryListener listener) {
		this.listener = listener;
	}
    public interface AppsGalleryListener {
    	public void appsGalleryWillDisappear(AppsGallery view);
    }

}
