/*
 * Draws a centred row of small dot buttons, one per page, and marks the current page by swapping
 * each button's background between two drawables. setPageSize must run first, because it rebuilds
 * the buttons and the list that setCurrentPage walks. Until setCurrentPage is called, every dot
 * shows the image used for the current page.
 */
package com.drareno.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.drareno.R;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsPxUtil;

import java.util.ArrayList;
import java.util.List;

public class AppsPageControl extends LinearLayout {

	private List<ImageButton> pageButtons = new ArrayList<ImageButton>();

	private int pageSize = 0;
	private int currentPage = 0;

	private int[] pageControlBgids = { R.drawable.index_04, R.drawable.index_05 };
	private Bitmap[] topPageControlBitmap = new Bitmap[2];

	private Context context;

	public AppsPageControl(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public AppsPageControl(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		initViews();
	}

	public void initViews() {
		this.setGravity(Gravity.CENTER);

		// Both bitmaps come from AppsImageFactory; setPageSize and setCurrentPage fetch them again
		// through the factory rather than reading this array.
		topPageControlBitmap[0] = AppsImageFactory.getInstance().getBitmap(this.context, pageControlBgids[0]);
		topPageControlBitmap[1] = AppsImageFactory.getInstance().getBitmap(this.context, pageControlBgids[1]);
	}

	public void setPageSize(int size) {
		this.pageSize = size;
		// Old views and buttons are removed, so repeated calls never pile up dots.
		this.removeAllViews();
		pageButtons.clear();

		for (int i = 0; i < pageSize; i++) {
			final ImageButton imageButton = new ImageButton(this.context);
			android.widget.LinearLayout.LayoutParams params = new LayoutParams(AppsPxUtil.dip2px(this.context, 3),
					AppsPxUtil.dip2px(this.context, 3));
			// Every dot gets a 10dp left margin; only the last of two or more dots also gets a
			// 10dp right margin, since a single dot takes the i == 0 branch.
			if (i == 0) {

			} else if (i == (pageSize - 1)) {
				params.rightMargin = AppsPxUtil.dip2px(this.context, 10);
			}
			params.leftMargin = AppsPxUtil.dip2px(this.context, 10);

			imageButton.setBackgroundDrawable(new BitmapDrawable(AppsImageFactory.getInstance().getBitmap(this.context,
					pageControlBgids[1])));
			pageButtons.add(imageButton);
			this.addView(imageButton, params);
		}

		// Zero pages hide the row with INVISIBLE, which keeps its space; a negative size adds no
		// dots and leaves the row visible.
		if (pageSize == 0) {
			this.setVisibility(View.INVISIBLE);
		} else {
			this.setVisibility(View.VISIBLE);
		}

	}

	public void setCurrentPage(int index) {
		currentPage = index;

		for (int i = 0; i < pageButtons.size(); i++) {
			ImageButton imageButton = pageButtons.get(i);
			// An index outside 0..size-1 matches no dot, so all dots show the non-current image.
			if (i == currentPage) {
				imageButton.setBackgroundDrawable(new BitmapDrawable(AppsImageFactory.getInstance().getBitmap(
						this.context, pageControlBgids[1])));
			} else {
				imageButton.setBackgroundDrawable(new BitmapDrawable(AppsImageFactory.getInstance().getBitmap(
						this.context, pageControlBgids[0])));
			}
		}
	}

}
