/*
 * Lays out each row of a society article list: row 0 gets a taller height and shows its top
 * layout, and every later row gets a shorter height with the top layout hidden. Every constructor
 * calls initSizes once to compute the two heights and four size arrays, so getView only reads
 * them. getView reuses or inflates the cell and applies those sizes to its child views. When the
 * row's article is non-null, it fills in the name and starts the thumbnail load.
 */
package com.drareno.tabs.main.society;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.base.AppsBaseAdapter;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.views.AppsRoundImageView;
import com.drareno.vo.AppsArticle;

import java.util.List;

@SuppressWarnings("rawtypes")
public class IDSocietyListFragmentAdapter extends AppsBaseAdapter {
	
	/**
	 * Row heights from initSizes: the first is used for position 0, the second for every other
	 * position. Both stay 0 until initSizes runs.
	 */
	int shouldHeight1 = 0;
	int shouldHeight2 = 0;
	
	/**
	 * getView reads each array as width at index 0 and height at index 1. Only topImageSize has
	 * both indexes used; the others contribute only their height.
	 */
	int[] topLayoutSize;
	int[] topMarginSize;
	int[] topImageSize;
	int[] bottomSize;
	
	@SuppressWarnings("unchecked")
	public IDSocietyListFragmentAdapter(Context context, int resource, int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
		initSizes();
	}

	@SuppressWarnings("unchecked")
	public IDSocietyListFragmentAdapter(Context context, int resource, int textViewResourceId, List objects, View parentView) {
		super(context, resource, textViewResourceId, objects, parentView);
		initSizes();
	}

	public IDSocietyListFragmentAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
		initSizes();
	}

	/**
	 * Each call reads the inherited context, which is why every constructor calls this after
	 * super. The two ratios passed differ: 320 / 280.0 is about 1.143 and 320 / 210.0 about 1.524.
	 */
	private void initSizes() {
		shouldHeight1 = AppsCommonUtil.fitScreenWidth(context, (float) (320 / 280.0));
		shouldHeight2 = AppsCommonUtil.fitScreenWidth(context, (float) (320 / 210.0));
		topLayoutSize = AppsCommonUtil.fitSize(context, 320, 370);
		topMarginSize = AppsCommonUtil.fitSize(context, 320, 300);
		topImageSize = AppsCommonUtil.fitSize(context, 153, 61);
		bottomSize = AppsCommonUtil.fitSize(context, 300, 37);
	}
	
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView is inflated. It is inflated without a parent, so its XML root
		// layout params are dropped; the AbsListView.LayoutParams set below supply the row height
		// instead.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.adapter_society_list_cell, null);
		}
		View parentLayout = convertView.findViewById(R.id.parentLayout);
		TextView textView = (TextView) convertView.findViewById(R.id.textView);
		RelativeLayout topLayout = (RelativeLayout) convertView.findViewById(R.id.topLayout);
		ImageView topImageView = (ImageView) convertView.findViewById(R.id.topImageView);
		AppsRoundImageView thumbnailImageView = (AppsRoundImageView) convertView.findViewById(R.id.thumbnailImageView);
		AppsArticle article = (AppsArticle) dataSource.get(position);
		// the first cell is taller and shows the top layout
		float shouldHeight = 0;
		// Both branches set visibility, because a recycled cell from row 0 can arrive here with
		// its top layout still visible.
		if (position == 0) {
			shouldHeight = shouldHeight1;
			topLayout.setVisibility(View.VISIBLE);
		} else {
			shouldHeight = shouldHeight2;
			topLayout.setVisibility(View.GONE);
		}
		parentLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) shouldHeight));
		// The cast requires topLayout's parent to be a LinearLayout. The negative top margin pulls
		// the layout upward by the height in topMarginSize.
		LinearLayout.LayoutParams topLayoutLP = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
		topLayoutLP.height = topLayoutSize[1];
		topLayoutLP.topMargin = -topMarginSize[1];
		topLayout.setLayoutParams(topLayoutLP);
		RelativeLayout.LayoutParams topImageViewLP = (RelativeLayout.LayoutParams) topImageView.getLayoutParams();
		topImageViewLP.height = topImageSize[1];
		topImageViewLP.width = topImageSize[0];
		topImageView.setLayoutParams(topImageViewLP);
		RelativeLayout.LayoutParams thumbnailImageViewLP = (RelativeLayout.LayoutParams) thumbnailImageView.getLayoutParams();
		thumbnailImageViewLP.bottomMargin = bottomSize[1];
		thumbnailImageView.setLayoutParams(thumbnailImageViewLP);
		RelativeLayout.LayoutParams textViewLP = (RelativeLayout.LayoutParams) textView.getLayoutParams();
		textViewLP.height = bottomSize[1];
		textView.setLayoutParams(textViewLP);
		// The size work above runs for every row, but text and image are only set when the list
		// holds an article at this position.
		if (article != null) {
			String name = article.getName();
			String imageUrl = article.getCoverImg();
			textView.setText(name);
			thumbnailImageView.setScale(2);
			thumbnailImageView.startLoadImage(imageUrl, position, true);
		}
		
		return convertView;
	}
}
