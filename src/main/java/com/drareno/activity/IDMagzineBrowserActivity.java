/*
 * Zoomable image viewer for magazine pages. It reads an "imagePath" extra, loads the image from
 * the local "cachedImages" store and shows it in an ImageViewTouch. It differs from the plain
 * browser in using its own layout and a RelativeLayout as the back control. The loaded bitmap is
 * owned here and recycled in onDestroy.
 */
package com.drareno.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.drareno.R;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsLog;
import com.drareno.utilities.AppsUIFactory;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class IDMagzineBrowserActivity extends IDRootActivity implements View.OnClickListener {

	private RelativeLayout backButton;
	private Bitmap browseBitmap = null;
	private ImageViewTouch dragImageView;
	private int state_height;
	private ViewTreeObserver viewTreeObserver;

	// ------------------------------------------------------------
	// Super Methods
	// ------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magzine_browser);
		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// browseBitmap stays null when loading failed or no extras were passed, so recycling is
		// skipped then.
		if (browseBitmap != null && !browseBitmap.isRecycled()) {
			browseBitmap.recycle();
			browseBitmap = null;
		}
	}

	// ------------------------------------------------------------
	// Init Methods
	// ------------------------------------------------------------

	public void initView() {
		initButton();
	}
	
	private void initButton() {
		// The back control is the backLayout RelativeLayout; this activity is registered as its
		// click listener.
		backButton = AppsUIFactory.defaultFactory().findRelativeLayoutById(this,R.id.backLayout, this);
		browseBitmap = getBitmap();
		
		AppsLog.e("bmp",browseBitmap+ " |");
		
		// With no bitmap the zoom view is left untouched and shows nothing.
		if (browseBitmap != null) {
			dragImageView = (ImageViewTouch) AppsUIFactory.defaultFactory().findViewById(IDMagzineBrowserActivity.this, R.id.imageView);
			dragImageView.setImageBitmapReset(browseBitmap, 0, true);
		}
	}
	
	// ------------------------------------------------------------
	// Current Methods
	// ------------------------------------------------------------
	public Bitmap getBitmap() {
		Bitmap bitmap = null;
		// No extras means null is returned. A missing "imagePath" key passes null on to
		// getImageFromLocal.
		if (getIntent().getExtras() != null) {
			String imagePath = getIntent().getExtras().getString("imagePath");
			bitmap = AppsImageFactory.getInstance().getImageFromLocal(this, imagePath, "cachedImages");
		}
		return bitmap;
	}

	// ------------------------------------------------------------
	// OnClickListener
	// ------------------------------------------------------------
	@Override
	public void onClick(View v) {
		// Only the back layout is registered with this listener, so other views never trigger it.
		if (v == backButton) {
			onBackPressed();
		}
	}
}
