/*
 * A vertical column of tappable text rows, each followed by a thin divider image, with a narrow
 * white block beside the rows that marks the selected row. setDataSource builds the rows and the
 * block, and must run before setCurrentColumn, which uses the block. Taps only pass the row's
 * title and index to the listener; the highlight and block move only when setCurrentColumn is
 * called. Animated moves shift the block with a TranslateAnimation, and onAnimationEnd then sets
 * its real top margin.
 */
package com.drareno.main.department;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsPxUtil;

import java.util.ArrayList;
import java.util.List;

public class AppsEnterPriseColumnView extends RelativeLayout implements Animation.AnimationListener {
	
	/**
	 * Called from a row's click handler with that row's title and position; the view itself does
	 * not change selection on a tap.
	 */
	public interface AppsEnterPriseColumnViewListener {
		public void enterPriseColumnViewDidSelectColumn(AppsEnterPriseColumnView enterPriseColumnView, String columnName, int index);
	}
	
	private Context context;
	/**
	 * Row i's TextView and divider sit at index i of these two lists, which are kept so the next
	 * setDataSource can remove them.
	 */
	private List<TextView> textViews = new ArrayList<TextView>();
	private List<ImageView> lineViews = new ArrayList<ImageView>();
	
	private String currentColumn = "";
	private int currentIndex = 0;
	/**
	 * Row the block is laid out at; the animation distance is measured from here to currentIndex.
	 */
	private int previousIndex = 0;
	private LinearLayout blockLayout;
	
	private AppsEnterPriseColumnViewListener listener;

	public AppsEnterPriseColumnView(Context _context) {
		super(_context);
		init(_context);
	}

	public AppsEnterPriseColumnView(Context _context, AttributeSet _attributeSet) {
		super(_context, _attributeSet);
		init(_context);
	}

	public AppsEnterPriseColumnView(Context _context, AttributeSet _attributeSet, int _defStyle) {
		super(_context, _attributeSet, _defStyle);
		init(_context);
	}
	
	private void init(Context _context) {
		context = _context;
	}
	
	/**
	 * Removes the old rows, dividers and block, then lays out one row and one divider per entry by
	 * absolute top margins. Selection resets to row 0, but no row is highlighted until
	 * setCurrentColumn runs.
	 */
	public void setDataSource(List<String> dataSource) {
		for (int i = 0; i < textViews.size(); i++) {
			TextView textView = textViews.get(i);
			removeView(textView);
		}
		for (int i = 0; i < lineViews.size(); i++) {
			removeView(lineViews.get(i));
		}
		removeView(blockLayout);
		textViews.clear();
		lineViews.clear();
		invalidate();
		
		currentIndex = 0;
		previousIndex = 0;
		
		// Each row takes 57 dp plus a 3 dp divider, a 60 dp pitch that the hard-coded rowHeight of
		// 60 in setCurrentColumn and onAnimationEnd relies on.
		int buttonWidth = 70;
		int buttonHeight = 57;
		int lineHeight = 3;
		
		for (int i = 0; i < dataSource.size(); i++) {
			String string = dataSource.get(i);
			
			TextView textView = new TextView(context);
			textView.setBackgroundDrawable(null);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(13);
			textView.setText(string);
			textView.setSingleLine();
			textView.setTextColor(Color.parseColor("#434343"));
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppsPxUtil.dip2px(context, buttonWidth), AppsPxUtil.dip2px(context, buttonHeight));
			// For row 2 this gives 2 * 60 = 120 dp, and its divider below sits at 120 + 57 = 177
			// dp.
			params.topMargin = AppsPxUtil.dip2px(context, i * (buttonHeight + lineHeight));
			addView(textView, params);
			textViews.add(textView);
			
			final String text = string;
			final int index = i;
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.enterPriseColumnViewDidSelectColumn(AppsEnterPriseColumnView.this, text, index);
					}
				}
			});
			
			ImageView imageView = new ImageView(context);
			imageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.design_t_e_06));
			
			params = new RelativeLayout.LayoutParams(AppsPxUtil.dip2px(context, buttonWidth), AppsPxUtil.dip2px(context, lineHeight));
			params.topMargin = AppsPxUtil.dip2px(context, i * (buttonHeight + lineHeight) + buttonHeight);
			addView(imageView, params);
			lineViews.add(imageView);
		}
		
		// The block object is reused across reloads; it is re-added each time because the removal
		// above detaches it.
		if (blockLayout == null) {
			blockLayout = new LinearLayout(context);
		}
		blockLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		
		// A 5 dp by 60 dp block placed at 73 dp, just right of the 70 dp wide rows, with a height
		// equal to one row pitch.
		RelativeLayout.LayoutParams bparams = new RelativeLayout.LayoutParams(AppsPxUtil.dip2px(context, 5), AppsPxUtil.dip2px(context, 60));
		bparams.leftMargin = AppsPxUtil.dip2px(context, 73);
		bparams.topMargin = 0;
		addView(blockLayout, bparams);
	}
	
	/**
	 * Finds the row by comparing text. If no row matches, currentIndex keeps its old value and
	 * every row takes the normal color.
	 */
	public void setCurrentColumn(String _currentColumn, boolean _animated) {
		currentColumn = _currentColumn;
		
		for (int i = 0; i < textViews.size(); i++) {
			TextView textView = textViews.get(i);
			String title = textView.getText().toString();
			if (title.equals(currentColumn)) {
				// With duplicate titles every match is highlighted, but the last match decides
				// currentIndex.
				currentIndex = i;
				textView.setTextColor(Color.parseColor("#F38720"));				
			} else {
				textView.setTextColor(Color.parseColor("#434343"));
			}
		}
		
		if (_animated) {
			int rowHeight = 60;

			// From row 1 to row 3 this is 2, so the block slides down 120 dp, and up for negative
			// values.
			int distance = (currentIndex - previousIndex);
			
			TranslateAnimation animation = new TranslateAnimation(0, 0 , 0 , AppsPxUtil.dip2px(context, distance * rowHeight));
			animation.setAnimationListener(this);
			animation.setFillEnabled(true);
			animation.setDuration(100);
			blockLayout.startAnimation(animation);
		} else {
			int rowHeight = 60;
			// Without animation the margin is set at once, and previousIndex is updated here
			// instead of in onAnimationEnd.
			RelativeLayout.LayoutParams bparams = (RelativeLayout.LayoutParams) blockLayout.getLayoutParams();
			bparams.topMargin = AppsPxUtil.dip2px(context, currentIndex * rowHeight);
			blockLayout.setLayoutParams(bparams);
			previousIndex = currentIndex;
		}
	}

	public void setListener(AppsEnterPriseColumnViewListener _listener) {
		listener = _listener;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		int rowHeight = 60;
		RelativeLayout.LayoutParams bparams = (RelativeLayout.LayoutParams) blockLayout.getLayoutParams();
		bparams.topMargin = AppsPxUtil.dip2px(context, currentIndex * rowHeight);
		blockLayout.setLayoutParams(bparams);
		previousIndex = currentIndex;
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}

}
