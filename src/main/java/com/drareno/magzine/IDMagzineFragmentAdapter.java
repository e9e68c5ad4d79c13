/*
 * Builds one page view per article: each call inflates a new cell, sizes its scroll view, layout
 * and cover image to the screen-fitted cover dimensions, and starts loading the large cover. It
 * also holds bitmapMap, a map of bitmaps keyed by page position as a string, which callers fill
 * through put. checkMemory trims that map around the current page and then asks the runtime for a
 * collection on a separate thread.
 */
package com.drareno.magzine;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.drareno.R;
import com.drareno.base.AppsBaseAdapter;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsImageLoader;
import com.drareno.utilities.AppsLog;
import com.drareno.views.AppsImageView;
import com.drareno.vo.AppsArticle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IDMagzineFragmentAdapter extends AppsBaseAdapter {
	
	/**
	 * Keys are positions written as decimal strings, such as "3", matching the keys checkMemory
	 * builds from position ± 2.
	 */
	Map<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();
	
	public void put(String key, Bitmap bitmap) {
		bitmapMap.put(key, bitmap);
	}
	
	// Drops cached bitmaps two pages away from the current position
	public void checkMemory(int position) {
		// For position 5 the keys "3" and "7" are checked; for position 0 the key "-2" simply
		// finds nothing. Entries are overwritten with null, not removed, so their keys stay in the
		// map.
		String p1 = (position - 2) + "";
		String p2 = (position + 2) + "";
		Bitmap bitmap1 = bitmapMap.get(p1);
		Bitmap bitmap2 = bitmapMap.get(p2);
		if (bitmap1 != null) {
			bitmapMap.put(p1, null);
		}
		if (bitmap2 != null) {
			bitmapMap.put(p2, null);
		}
		// System.gc() only requests a collection; running it on a new thread keeps the caller from
		// waiting on it.
		new Thread() {

			@Override
			public void run() {
				System.gc();
			}
			
		}.start();
	}
	
	/**
	 * Callback contract for a tap on an article page; the adapter passes itself and the tapped
	 * article.
	 */
	public interface IDMagzineFragmentAdapterListener {
		public void magzineFragmentAdapterDidTap(IDMagzineFragmentAdapter adapter, AppsArticle article);
	}
	
	public IDMagzineFragmentAdapterListener listener;

	public IDMagzineFragmentAdapter(Context context, int resource, int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
		
		initSize();
	}

	public IDMagzineFragmentAdapter(Context context, int resource, int textViewResourceId, List objects, View pullView) {
		super(context, resource, textViewResourceId, objects, pullView);
		
		initSize();
	}

	public IDMagzineFragmentAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
		
		initSize();
	}
	
	private void initSize() {

	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View view = (View) dataSourceViews.get(position);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// A new cell is inflated on each call, so each page gets its own views and its own layout
		// params to resize.
		view = inflater.inflate(R.layout.adapter_magzine_cell, null);
			
		final AppsArticle article = (AppsArticle)dataSource.get(position);
		
		ScrollView contentScrollView = (ScrollView)view.findViewById(R.id.contentScrollView);
		RelativeLayout parentLayout = (RelativeLayout)view.findViewById(R.id.parentLayout);
		AppsImageView thumbnailImageView = (AppsImageView)view.findViewById(R.id.thumbnailImageView);
		
		int coverWidth = article.getWidth();
		int coverHeight = article.getHeight();
		
		// Cover width-to-height ratio in float, so 600x800 gives 0.75 rather than the integer 0.
		// size[0] is used as width and size[1] as height below.
		int size[] = AppsCommonUtil.fitScreenSize(context, coverWidth*1.0f/(coverHeight*1.0f));
		
		// The scroll view gets Gallery layout params with only the width fitted; its height stays
		// MATCH_PARENT.
		Gallery.LayoutParams ppp = new Gallery.LayoutParams(
				Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT);
		ppp.width = size[0];
		contentScrollView.setLayoutParams(ppp);
		
		// These params are changed in place without calling setLayoutParams; the new sizes take
		// effect when the freshly inflated view is first laid out.
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)parentLayout.getLayoutParams();
		p.width = size[0];
		p.height = size[1];
		
		RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams)thumbnailImageView.getLayoutParams();
		pp.width = size[0];
		pp.height = size[1];
		
		String imageUrl = article.getCoverBigImg();
		AppsLog.e("img", imageUrl + "|");
		
		// The callback body is empty, so entries in bitmapMap come only from put and not from this
		// load.
		thumbnailImageView.startWeakLoadImage(imageUrl, position, true, new AppsImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Object bitmapOrDrawable, String imageUrl) {
			}
			
		});

		return view;
	}
	
	public void setListener(IDMagzineFragmentAdapterListener listener) {
		this.listener = listener;
	}
}
