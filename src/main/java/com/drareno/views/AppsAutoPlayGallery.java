package com.drareno.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Gallery that advances one item every five seconds and wraps from the last item back to the
 * first. Touching it pauses the advance, and releasing the finger (or a cancelled gesture)
 * resumes it.
 */
public class AppsAutoPlayGallery extends Gallery{
	private Timer timer;
	private TimerTask timerTask;
	private Context context;
	public AppsAutoPlayGallery(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	public AppsAutoPlayGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	public AppsAutoPlayGallery(Context context) {
		super(context);
		this.context = context;
	}
	/**
	 * Returning false leaves fling momentum unhandled, so a swipe only moves by scrolling.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		// Any drag stops the timer; onTouchEvent restarts it when the finger is released or the
		// gesture is cancelled.
		stopAutoPlay();
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	        if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
	              startAutoPlay();
	        }
	        
	        return super.onTouchEvent(event);
	}
	public void startAutoPlay() {
		// Cancel first so repeated starts never leave two timers running.
		stopAutoPlay();
	    // The TimerTask runs on the timer thread, so the new position is posted to this Handler,
	    // which runs on the thread that called startAutoPlay.
	    final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try{
					int pos = (Integer)msg.obj;
					setSelection(pos);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
	    };
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				int pos = getSelectedItemPosition();
				boolean hasItems = true;
				// With 4 items, position 3 goes to 0. With no items, nothing is sent.
				if (pos < getCount() - 1)
					pos++;
				else if (getCount() != 0)
					pos = 0;
				else
					hasItems = false;
				if (hasItems) {
					Message msg = new Message();
					msg.obj = new Integer(pos);
					handler.sendMessage(msg);
				}
			}
		};
		// The first advance comes 5000 ms after start, then every 5000 ms.
		timer.scheduleAtFixedRate(timerTask, 5*1000, 5*1000);
	}
	public void stopAutoPlay() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
}
