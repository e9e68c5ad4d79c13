/*
 * Renders the enterprise main page list, where the first row and every other row use two different
 * looks built from one shared cell layout. Row 0 shows a rating label, a summary, a rating bar and
 * three buttons (detail, map, call). Every other row shows a sized thumbnail with the title laid
 * over its bottom edge. The hosting screen gets button taps through the listener, and each
 * callback passes only this adapter.
 */
package com.drareno.main.department;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.base.AppsBaseAdapter;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsLog;
import com.drareno.utilities.AppsPxUtil;
import com.drareno.views.AppsImageView;
import com.drareno.views.AppsRatingView;
import com.drareno.vo.AppsArticle;

import java.util.List;

public class IDEnterPriseMainPageFragmentAdapter extends AppsBaseAdapter {
	
    /**
     * May be null or set at any time; the click handlers read it when tapped, not when bound, so
     * taps made before a listener is set do nothing.
     */
    public IDEnterPriseMainPageFragmentAdapterListener listener;
    
    private void initSizes() {
    	
    }
    
    /**
     * Every constructor passes its arguments straight to the base adapter and then calls
     * initSizes.
     */
    public IDEnterPriseMainPageFragmentAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
		initSizes();
	}
	
	public IDEnterPriseMainPageFragmentAdapter(Context context, int resource, int textViewResourceId, List objects, View parentView) {
		super(context, resource, textViewResourceId, objects, parentView);
		initSizes();
	}
	
	public IDEnterPriseMainPageFragmentAdapter(Context context, int resource, int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
		initSizes();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation happens only when the list has no recycled row to reuse, so the code below
		// must set every view's state on each call.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.adapter_enterprise_main_page_cell, null);
		}
		View parentLayout = convertView.findViewById(R.id.parentLayout);
		TextView textView1 = (TextView)convertView.findViewById(R.id.textView1);
		TextView textView2 = (TextView)convertView.findViewById(R.id.textView2);
		TextView textView3 = (TextView)convertView.findViewById(R.id.textView3);
		Button detailButton = (Button)convertView.findViewById(R.id.detailButton);
		Button locationButton = (Button)convertView.findViewById(R.id.locationButton);
		Button telButton = (Button)convertView.findViewById(R.id.telButton);
		AppsImageView thumbnailImageView = (AppsImageView)convertView.findViewById(R.id.thumbnailImageView);
		ImageView deviderImageView = (ImageView)convertView.findViewById(R.id.deviderImageView);
		ImageView maskImageView = (ImageView)convertView.findViewById(R.id.maskImageView);
		AppsRatingView ratingView = (AppsRatingView)convertView.findViewById(R.id.ratingView);
		// The row's article comes from the base adapter's dataSource at the same index the list
		// asks for.
		AppsArticle article = (AppsArticle)dataSource.get(position);
		// Both branches set the visibility of every child view, because a recycled row may last
		// have been drawn by the other branch.
		if (position == 0) {
			android.widget.AbsListView.LayoutParams param = new android.widget.AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT); 
			parentLayout.setLayoutParams(param);
			textView1.setVisibility(View.VISIBLE);
			textView2.setVisibility(View.VISIBLE);
			textView3.setVisibility(View.GONE);
			detailButton.setVisibility(View.VISIBLE);
			telButton.setVisibility(View.VISIBLE);
			locationButton.setVisibility(View.VISIBLE);
			thumbnailImageView.setVisibility(View.GONE);
			deviderImageView.setVisibility(View.GONE);
			maskImageView.setVisibility(View.GONE);
			ratingView.setVisibility(View.VISIBLE);
			
			if (article != null) {
				String miniContent = article.getMiniContent();
				article.getTitle();
				double rating = article.getRating();
				textView1.setText("评分: " + rating);
				textView2.setText(miniContent);
				// The label shows the full value while the bar gets it truncated to an int, so a
				// rating of 4.7 shows "4.7" in text but 4 on the bar.
				ratingView.setRating(context, (int)rating);
				
				// Handlers are set again on every bind, which replaces any set on a recycled view.
				// The callbacks carry no position or article, so the listener has to know which
				// enterprise it is showing.
				detailButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.enterPriseMainPageFragmentAdapterDidEnterDetail(IDEnterPriseMainPageFragmentAdapter.this);
						}
					}
				});
				
				telButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.enterPriseMainPageFragmentAdapterDidMakeCall(IDEnterPriseMainPageFragmentAdapter.this);
						}
					}
				});
				
				locationButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.enterPriseMainPageFragmentAdapterDidEnterMap(IDEnterPriseMainPageFragmentAdapter.this);
						}
					}
				});
			}
		} else {
			android.widget.AbsListView.LayoutParams param = new android.widget.AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT); 
			parentLayout.setLayoutParams(param);
			textView1.setVisibility(View.GONE);
			textView2.setVisibility(View.GONE);
			textView3.setVisibility(View.VISIBLE);
			detailButton.setVisibility(View.GONE);
			telButton.setVisibility(View.GONE);
			locationButton.setVisibility(View.GONE);
			thumbnailImageView.setVisibility(View.VISIBLE);
			deviderImageView.setVisibility(View.VISIBLE);
			maskImageView.setVisibility(View.VISIBLE);
			ratingView.setVisibility(View.GONE);
			
			if (article != null) {
				String thumbnailUrl = article.getCoverBigImg();
				String title = article.getTitle();
				textView3.setText(title);
				int width = article.getWidth(); 
				int height = article.getHeight();
				// The returned array is used as width in size[0] and height in size[1]; the
				// article's own width and height are not used for the size.
				int[] size = AppsCommonUtil.fitSize(context, 220, 165);
				AppsLog.e("size (" + width + "," + height + ")", size[0] + ":" + size[1]);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)thumbnailImageView.getLayoutParams();
				layoutParams.width = size[0];
				layoutParams.height = size[1];
				thumbnailImageView.setLayoutParams(layoutParams);
				
				// title and mask sit at the bottom edge of the thumbnail
				RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams)textView3.getLayoutParams();
				textParams.width = size[0];
				textParams.height = AppsPxUtil.dip2px(context, 20);
				// This puts the 20dp strip against the thumbnail's bottom edge. For example, with
				// a thumbnail topMargin of 0, size[1] of 300 and dip2px giving 40, the topMargin
				// is 0 + 300 - 40 = 260, so the strip covers pixels 260 to 300.
				textParams.topMargin = layoutParams.topMargin + size[1] - AppsPxUtil.dip2px(context, 20);
				textView3.setLayoutParams(textParams);
				
				RelativeLayout.LayoutParams maskParams = (RelativeLayout.LayoutParams)maskImageView.getLayoutParams();
				maskParams.width = size[0];
				maskParams.height = AppsPxUtil.dip2px(context, 20);
				maskParams.topMargin = layoutParams.topMargin + size[1] - AppsPxUtil.dip2px(context, 20);
				maskImageView.setLayoutParams(maskParams);
				
				// The row position goes along with the URL to the image view's loader.
				thumbnailImageView.startLoadImage(thumbnailUrl, position, true);
			}
		}
		return convertView;
	}
	
	/**
	 * @param listener the listener to set
	 */
	public void setListener(IDEnterPriseMainPageFragmentAdapterListener listener) {
		this.listener = listener;
	}

	/**
	 * Implemented by the host to handle the three buttons on row 0.
	 */
	public interface IDEnterPriseMainPageFragmentAdapterListener {
		public void enterPriseMainPageFragmentAdapterDidEnterMap(IDEnterPriseMainPageFragmentAdapter adapter);
		public void enterPriseMainPageFragmentAdapterDidEnterDetail(IDEnterPriseMainPageFragmentAdapter adapter);
		public void enterPriseMainPageFragmentAdapterDidMakeCall(IDEnterPriseMainPageFragmentAdapter adapter);
		
	}
}
