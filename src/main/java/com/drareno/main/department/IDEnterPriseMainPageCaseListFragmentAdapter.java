/*
 * Binds each data-source entry, itself a list of AppsArticle, to one recycled row of a list. Row 0
 * is a header that shows the first article's column title at a fixed 80 dp height. Every later row
 * shows up to three cover thumbnails taken from the first three articles of its list, laid out
 * left to right. Each call to getView first hides every optional child and then shows only what
 * that row needs, because a recycled view still carries the previous row's state. Tapping a
 * thumbnail passes its article to the listener registered through setListener.
 */
package com.drareno.main.department;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.base.AppsBaseAdapter;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsPxUtil;
import com.drareno.views.AppsImageView;
import com.drareno.vo.AppsArticle;

import java.util.List;

public class IDEnterPriseMainPageCaseListFragmentAdapter extends AppsBaseAdapter {
	/**
	 * Receives thumbnail taps; while it is null, taps are ignored.
	 */
	public IDEnterPriseMainPageCaseListFragmentAdapterListener listener;
	
    private void initSizes() {
    }

    /**
     * constructor override
     * 
     * @param context context
     * @param textViewResourceId text view resource id
     * @param objects objects data list
     */
    public IDEnterPriseMainPageCaseListFragmentAdapter(Context context,
            int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        initSizes();
    }
    
    /**
     * constructor override
     * 
     * @param context context
     * @param resource layout id
     * @param textViewResourceId text view resource id
     * @param objects objects data list
     * @param listView list view
     */
    public IDEnterPriseMainPageCaseListFragmentAdapter(Context context, int resource,
            int textViewResourceId, List objects, View listView) {
        super(context, resource, textViewResourceId, objects, listView);
        initSizes();
    }

    /**
     * constructor override
     * 
     * @param context context
     * @param resource layout id
     * @param textViewResourceId text view resource id
     * @param objects objects data list
     */
    public IDEnterPriseMainPageCaseListFragmentAdapter(Context context, int resource,
            int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
        initSizes();
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing row view is inflated, and with no parent, so the layout's root XML sizing
        // is not applied. A recycled view keeps its old children, sizes and listeners, so
        // everything below is reset on every call.
        if (convertView == null) {
        	LayoutInflater inflater = LayoutInflater.from(context);
        	convertView = inflater.inflate(R.layout.adapter_enterprise_main_page_case_list_cell, null);
        }
        View parentLayout = convertView.findViewById(R.id.parentLayout);
        TextView textView1 = (TextView)convertView.findViewById(R.id.textView1);
        TextView textView2 = (TextView)convertView.findViewById(R.id.textView2);
        TextView textView3 = (TextView)convertView.findViewById(R.id.textView3);
        TextView textView4 = (TextView)convertView.findViewById(R.id.textView4);
        ImageView iconButton = (ImageView)convertView.findViewById(R.id.iconButton);
        ImageView bgImageView = (ImageView)convertView.findViewById(R.id.bgImageView);
        AppsImageView thumbnailImageView2 = (AppsImageView)convertView.findViewById(R.id.thumbnailImageView2);
        AppsImageView thumbnailImageView3 = (AppsImageView)convertView.findViewById(R.id.thumbnailImageView3);
        AppsImageView thumbnailImageView4 = (AppsImageView)convertView.findViewById(R.id.thumbnailImageView4);
        ImageView maskImageView2 = (ImageView)convertView.findViewById(R.id.maskImageView2);
        ImageView maskImageView3 = (ImageView)convertView.findViewById(R.id.maskImageView3);
        ImageView maskImageView4 = (ImageView)convertView.findViewById(R.id.maskImageView4);
        
        // Each data-source entry must be a List of AppsArticle. The cast is unchecked, so a wrong
        // element type only fails where an article is read.
        List<AppsArticle> articleList = (List<AppsArticle>)this.dataSource.get(position);
        
        // The header row reads element 0, so the list at position 0 must hold at least one
        // article. Only its column title is used.
        if (position == 0) {
        	final AppsArticle article = articleList.get(0);
        	String columnTitle = article.getColumnTitle();
        	
        	// A fixed 80 dp height, converted to pixels, gives the header its own size, separate
        	// from the thumbnail rows.
        	AbsListView.LayoutParams parentAbsLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        	parentAbsLayoutParams.height = AppsPxUtil.dip2px(context, 80);
        	parentLayout.setLayoutParams(parentAbsLayoutParams);
        	
        	iconButton.setVisibility(View.VISIBLE);
        	bgImageView.setVisibility(View.VISIBLE);
        	textView1.setVisibility(View.VISIBLE);
        	textView2.setVisibility(View.GONE);
        	textView3.setVisibility(View.GONE);
        	textView4.setVisibility(View.GONE);
        	thumbnailImageView2.setVisibility(View.GONE);
        	thumbnailImageView3.setVisibility(View.GONE);
        	thumbnailImageView4.setVisibility(View.GONE);
        	maskImageView2.setVisibility(View.GONE);
        	maskImageView3.setVisibility(View.GONE);
        	maskImageView4.setVisibility(View.GONE);
        	
        	textView1.setText(columnTitle);
        	
        } else {
        	
        	// Going back to WRAP_CONTENT removes the 80 dp height that a recycled header view may
        	// still carry.
        	AbsListView.LayoutParams parentAbsLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        	parentLayout.setLayoutParams(parentAbsLayoutParams);
        	
        	// Everything starts hidden, so a row with fewer than three articles leaves the unused
        	// thumbnail slots gone. This stops them from showing a previous row's images.
        	iconButton.setVisibility(View.GONE);
        	bgImageView.setVisibility(View.GONE);
        	textView1.setVisibility(View.GONE);
        	textView2.setVisibility(View.GONE);
        	textView3.setVisibility(View.GONE);
        	textView4.setVisibility(View.GONE);
        	thumbnailImageView2.setVisibility(View.GONE);
        	thumbnailImageView3.setVisibility(View.GONE);
        	thumbnailImageView4.setVisibility(View.GONE);
        	maskImageView2.setVisibility(View.GONE);
        	maskImageView3.setVisibility(View.GONE);
        	maskImageView4.setVisibility(View.GONE);
        	
        	/*
        	 * 先设定图标布局
        	 */
        	int[] size = AppsCommonUtil.fitSize(context, 75.0f, 75.0f);
        	// These params come from the inflated layout. They are changed in place and then set
        	// again so each thumbnail takes the fitted size.
        	RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)thumbnailImageView2.getLayoutParams();
            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams)thumbnailImageView3.getLayoutParams();
            RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams)thumbnailImageView4.getLayoutParams();
            
            // Listeners are cleared before any are attached. A recycled thumbnail that this row
            // does not fill then cannot open the article of the row it last showed.
            thumbnailImageView2.setClickable(true);
    		thumbnailImageView3.setClickable(true);
    		thumbnailImageView4.setClickable(true);
    		thumbnailImageView2.setOnClickListener(null);
			thumbnailImageView3.setOnClickListener(null);
			thumbnailImageView4.setOnClickListener(null);
    		
            // The three blocks below check the size one step at a time. A list of 2 fills the
            // first two slots, and a longer list still shows only its first three articles.
            if (articleList.size() > 0) {
            	final AppsArticle article = articleList.get(0);
            	String coverImg = article.getCoverImg();
            	textView2.setVisibility(View.GONE);
            	thumbnailImageView2.setVisibility(View.VISIBLE);
            	maskImageView2.setVisibility(View.GONE);
            	
            	thumbnailImageView2.startLoadImage(coverImg, position, true);
            	params2.width = size[0];
                params2.height = size[1];
                // Only the first thumbnail has a fixed left inset. The second and third are placed
                // relative to the one before them.
                params2.leftMargin = AppsPxUtil.dip2px(context, 11);
                thumbnailImageView2.setLayoutParams(params2);
                
                RelativeLayout.LayoutParams params22 = (RelativeLayout.LayoutParams)textView2.getLayoutParams();
                params22.width = size[0];
                params22.height = AppsPxUtil.dip2px(context, 20);
                // Places the 20 dp caption strip over the bottom edge of the thumbnail. For
                // example, with a top margin of 0, a height of 150 px and 20 dp equal to 40 px,
                // the strip starts at 110 px.
                params22.topMargin = params2.topMargin + size[1] - AppsPxUtil.dip2px(context, 20);
                textView2.setLayoutParams(params22);
                
                RelativeLayout.LayoutParams maskParams2 = (RelativeLayout.LayoutParams)maskImageView2.getLayoutParams();
                maskParams2.width = size[0];
                maskParams2.height = AppsPxUtil.dip2px(context, 20);
                // The mask uses the same bottom-edge position as the caption, so the two overlap
                // exactly.
                maskParams2.topMargin = params2.topMargin + size[1] - AppsPxUtil.dip2px(context, 20);
                maskImageView2.setLayoutParams(maskParams2);
                
                // The article is captured as a final local, so each thumbnail reports its own
                // article and not the row's list.
                thumbnailImageView2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.enterPriseMainPageCaseListFragmentAdapterDidEnterDetail(IDEnterPriseMainPageCaseListFragmentAdapter.this, article);
						}
					}
                });
            } 
            // The size checks are nested, so this block runs only after the first one. params2 has
            // therefore already been updated in this call when it is used below.
            if(articleList.size() > 1) {
            	final AppsArticle article = articleList.get(1);
            	String coverImg = article.getCoverImg();
            	textView3.setVisibility(View.GONE);
            	thumbnailImageView3.setVisibility(View.VISIBLE);
                maskImageView3.setVisibility(View.GONE);
                
                thumbnailImageView3.startLoadImage(coverImg, position, true);
                params3.width = size[0];
                params3.height = size[1];
                // Chains from the first thumbnail's left edge and width plus a 5 dp gap. For
                // example, an inset of 22 px, a width of 150 px and a gap of 10 px place this
                // thumbnail at 182 px.
                params3.leftMargin = params2.leftMargin + params2.width + AppsPxUtil.dip2px(context, 5);
                thumbnailImageView3.setLayoutParams(params3);
                
                RelativeLayout.LayoutParams params33 = (RelativeLayout.LayoutParams)textView3.getLayoutParams();
                params33.width = size[0];
                params33.height = AppsPxUtil.dip2px(context, 20);
                // The caption and mask use the same left offset as the third thumbnail, so they
                // sit under it and not under the first.
                params33.leftMargin = params2.leftMargin + params2.width + AppsPxUtil.dip2px(context, 5);
                // Built from params3's top margin, so the caption follows this thumbnail's
                // vertical position.
                params33.topMargin = params3.topMargin + size[1] - AppsPxUtil.dip2px(context, 20);
                textView3.setLayoutParams(params33);
                
                RelativeLayout.LayoutParams maskParams3 = (RelativeLayout.LayoutParams)maskImageView3.getLayoutParams();
                maskParams3.width = size[0];
                maskParams3.height = AppsPxUtil.dip2px(context, 20);
                maskParams3.leftMargin = params2.leftMargin + params2.width + AppsPxUtil.dip2px(context, 5);
                maskParams3.topMargin = params3.topMargin + size[1] - AppsPxUtil.dip2px(context, 20);
                maskImageView3.setLayoutParams(maskParams3);
                
                thumbnailImageView3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.enterPriseMainPageCaseListFragmentAdapterDidEnterDetail(IDEnterPriseMainPageCaseListFragmentAdapter.this, article);
						}
					}
                });
            }
            // This block runs only when the earlier blocks did too, so params3 already holds this
            // call's left margin and width.
            if(articleList.size() > 2) {
            	final AppsArticle article = articleList.get(2);
            	String coverImg = article.getCoverImg();
            	textView4.setVisibility(View.GONE);
            	thumbnailImageView4.setVisibility(View.VISIBLE);
            	maskImageView4.setVisibility(View.GONE);
            	
            	thumbnailImageView4.startLoadImage(coverImg, position, true);
            	params4.width = size[0];
                params4.height = size[1];
                // Continues the chain from the second thumbnail. With the same numbers as above,
                // it lands at 182 + 150 + 10 = 364 px.
                params4.leftMargin = params3.leftMargin + params3.width + AppsPxUtil.dip2px(context, 5);
                thumbnailImageView4.setLayoutParams(params4);
                
                RelativeLayout.LayoutParams params44 = (RelativeLayout.LayoutParams)textView4.getLayoutParams();
                params44.width = size[0];
                params44.height = AppsPxUtil.dip2px(context, 20);
                params44.leftMargin = params3.leftMargin + params3.width + AppsPxUtil.dip2px(context, 5);
                // Uses the same bottom-edge placement as the other two captions, relative to the
                // fourth-slot params.
                params44.topMargin = params4.topMargin + size[1] - AppsPxUtil.dip2px(context, 20);
                textView4.setLayoutParams(params44);
                
                RelativeLayout.LayoutParams maskParams4 = (RelativeLayout.LayoutParams)maskImageView4.getLayoutParams();
                maskParams4.width = size[0];
                maskParams4.height = AppsPxUtil.dip2px(context, 20);
                maskParams4.leftMargin = params3.leftMargin + params3.width + AppsPxUtil.dip2px(context, 5);
                maskParams4.topMargin = params4.topMargin + size[1] - AppsPxUtil.dip2px(context, 20);
                maskImageView4.setLayoutParams(maskParams4);
                
                // Attached only when a third article exists, so this slot stays without a listener
                // otherwise.
                thumbnailImageView4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.enterPriseMainPageCaseListFragmentAdapterDidEnterDetail(IDEnterPriseMainPageCaseListFragmentAdapter.this, article);
						}
					}
                });
            }
        }
        
        // Returns the same view it was given when one was recycled. All visibility, sizes and
        // listeners have been rebuilt for this position.
        return convertView;
    }

	

	/**
	 * @param listener the listener to set
	 */
	public void setListener(IDEnterPriseMainPageCaseListFragmentAdapterListener listener) {
		// Replaces any earlier listener. The click handlers read the field at tap time, so rows
		// bound before this call also report to the new listener.
		this.listener = listener;
	}



	/**
	 * listener
	 * 
	 */
	public interface IDEnterPriseMainPageCaseListFragmentAdapterListener {
		
		/**
		 * Called from the thumbnail click handlers with this adapter and the article behind the
		 * tapped thumbnail.
		 */
		public void enterPriseMainPageCaseListFragmentAdapterDidEnterDetail(IDEnterPriseMainPageCaseListFragmentAdapter adapter, AppsArticle article);
	}
}
