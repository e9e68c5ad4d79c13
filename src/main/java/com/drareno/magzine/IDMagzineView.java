/*
 * Vertical scroll view holding one image view inside a linear layout, sized through setSize.
 * setImageUrl loads an image into it. When a bitmap arrives, it is kept as currentBitmap and also
 * put into a caller-supplied map under the position as a string. destroy recycles that bitmap,
 * swaps in a fresh image view and requests a collection on a background thread.
 */
package com.drareno.magzine;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drareno.utilities.AppsImageLoader;
import com.drareno.utilities.AppsLog;
import com.drareno.views.AppsImageView;
import com.drareno.views.AppsVerticalScrollView;

import java.util.Map;

public class IDMagzineView extends AppsVerticalScrollView {
	
	private LinearLayout contentLayout;
	private int width;
	private int height;
	private AppsImageView imageView;
	private Context context;	
	
	public IDMagzineView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}
	
	public IDMagzineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(context);
	}
	
	public IDMagzineView(Context context) {
		super(context);
		
		initView(context);
	}
	
	/**
	 * Every constructor ends here, so contentLayout and the first image view exist before setSize
	 * or setImageUrl can be called.
	 */
	private void initView(Context context) {
		this.context = context;
		
		this.setFadingEdgeLength(0);
		contentLayout = new LinearLayout(context);
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(contentLayout, p);
		this.appendView();
	}
	
	/**
	 * The new image view takes the last size set: 0 by 0 during construction, before any setSize,
	 * and the earlier size when it is recreated by destroy.
	 */
	public void appendView() {
		imageView = new AppsImageView(context);
		LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, 
			LinearLayout.LayoutParams.MATCH_PARENT);
		contentLayout.addView(imageView, p2);
		imageView.getLayoutParams().width = width;
		imageView.getLayoutParams().height = height;
	}
	
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		// Updates the size of the current image view; an image view appended later picks the size
		// up from the fields.
		imageView.getLayoutParams().width = width;
		imageView.getLayoutParams().height = height;
	}
	
	Bitmap currentBitmap = null;
	
	public void setImageUrl(String imageUrl, final int position, final Map<String, Bitmap> cacheMap) {
		AppsLog.e("setImageUrl", "setImageUrl");
		imageView.startLoadImage(imageUrl, position, true, new AppsImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Object bitmapOrDrawable, String imageUrl) {
				// A null result leaves currentBitmap and the map unchanged.
				if (bitmapOrDrawable != null) {
					currentBitmap = (Bitmap)bitmapOrDrawable;
					if (cacheMap != null) {
						cacheMap.put(position + "", currentBitmap);
					}
				}
			}
			
		});
	}
	
	public void destroy() {
		// The isRecycled check keeps a bitmap from being recycled twice when destroy is called
		// again.
		if (currentBitmap != null && !currentBitmap.isRecycled()) {
			currentBitmap.recycle();
			currentBitmap = null;
		}
		// The old image view is removed and a fresh one appended, so the view can be reused with
		// the same size.
		contentLayout.removeAllViews();
		appendView();
		new Thread() {

			@Override
			public void run() {
				System.gc();
			}
			
		}.start();
	}
}
