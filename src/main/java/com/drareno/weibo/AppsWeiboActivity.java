/*
 * Builds the share screen's view tree in code: onCreate reads the two extras, lays out the text
 * over the image, and keeps the decoded bitmap in a field. onDestroy releases that same bitmap, so
 * the field is the only state shared between the two lifecycle calls.
 */
package com.drareno.weibo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drareno.activity.IDRootActivity;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsPxUtil;

/**
 * Share screen. Shows what it is given: the text in the shareContent extra and the image cached
 * locally under the URL in the shareImage extra (none when it is not cached). The Weibo service
 * is not rebuilt, so nothing is sent. Its views are built in code.
 */
public class AppsWeiboActivity extends IDRootActivity {

	/**
	 * Set only in onCreate. It stays null when there is no image extra or the local lookup returns
	 * null, and onDestroy checks for that.
	 */
	private Bitmap shareBitmap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String shareContent = null;
		String shareImage = null;
		// Without extras both strings stay null, so the text view shows nothing and no image
		// lookup is made.
		if (getIntent().getExtras() != null) {
			shareContent = getIntent().getExtras().getString("shareContent");
			shareImage = getIntent().getExtras().getString("shareImage");
		}

		// Ten dp converted to pixels; used for the layout's four paddings and for the gap above
		// the image.
		int padding = AppsPxUtil.dip2px(this, 10);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		TextView contentTextView = new TextView(this);
		contentTextView.setText(shareContent);
		layout.addView(contentTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		ImageView imageView = new ImageView(this);
		// Lets the image keep its aspect ratio inside a full-width, wrap-content box.
		imageView.setAdjustViewBounds(true);
		if (shareImage != null) {
			// Looked up in the "cachedImages" store under the URL string; a null result leaves the
			// image view empty.
			shareBitmap = AppsImageFactory.getInstance().getImageFromLocal(this, shareImage, "cachedImages");
		}
		if (shareBitmap != null) {
			imageView.setImageBitmap(shareBitmap);
		}
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imageParams.topMargin = padding;
		layout.addView(imageView, imageParams);

		setContentView(layout);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The bitmap was decoded for this screen only.
		if (shareBitmap != null && !shareBitmap.isRecycled()) {
			shareBitmap.recycle();
			shareBitmap = null;
		}
	}
}
