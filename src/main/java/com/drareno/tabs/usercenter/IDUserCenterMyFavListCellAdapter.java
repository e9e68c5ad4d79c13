/*
 * Binds favourite articles to list rows: each row shows the article's title and short content, a
 * block image picked from six drawables by row position, and a delete area that appears only in
 * edit mode. Taps on the row body and on the delete area go to the listener together with the row
 * position. The owner switches edit mode with setEditing and then calls notifyDataSetChanged, so
 * that the visible rows are rebound with the new layout.
 */
package com.drareno.tabs.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.base.AppsBaseAdapter;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsPxUtil;
import com.drareno.vo.AppsArticle;

import java.util.List;

public class IDUserCenterMyFavListCellAdapter extends AppsBaseAdapter implements Animation.AnimationListener{

    /**
     * Callbacks for row taps; position is the adapter position, which is also the index this
     * adapter uses to read dataSource.
     */
    public interface IDUserCenterMyFavListCellAdapterListener
    {
      void userCenterMyFavListCellAdapterDidClick(IDUserCenterMyFavListCellAdapter adapter , int position);
      void userCenterMyFavListCellAdapterDidDelete(IDUserCenterMyFavListCellAdapter adapter , int position);
    }

    
	
	/**
	 * Stays null until setListener is called, and clicks are ignored while it is null.
	 */
	private IDUserCenterMyFavListCellAdapterListener listener;
	public IDUserCenterMyFavListCellAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
	}
	public IDUserCenterMyFavListCellAdapter(Context context, int resource,
			int textViewResourceId, List objects, View parentView) {
		super(context, resource, textViewResourceId, objects, parentView);
	}
	public IDUserCenterMyFavListCellAdapter(Context context,
			int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
	}
	
    /**
     * Read on every getView, so a change shows only after the rows are rebound.
     */
    private  boolean  editing = false;
    public void setEditing(boolean b)
    {
    	this.editing = b;
    }
    public boolean getEditing()
    {
    	return this.editing;
    }
    
    public void setListener(IDUserCenterMyFavListCellAdapterListener listener) {
		this.listener = listener;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Rows are recycled, so only a missing view is inflated. Everything below is rebound on
		// each call, so a reused view never keeps another row's text, image or click handlers.
		if(convertView==null)
		{
		   convertView = LayoutInflater.from(context).inflate(R.layout.adapter_user_center_my_fav_list_cell, null);	
		}
		TextView  titleTextView = (TextView)convertView.findViewById(R.id.titleTextView);
		TextView  contentTextView = (TextView)convertView.findViewById(R.id.contentTextView);
		LinearLayout  deleteLayout = (LinearLayout) convertView.findViewById(R.id.deleteLayout);
		LinearLayout  cellLayout = (LinearLayout) convertView.findViewById(R.id.cellLayout);
     	
		ImageView blockImageView =  (ImageView) convertView.findViewById(R.id.blockImageView);
		
		// Captured for each binding, so a recycled view reports the row it shows now and not the
		// row it was first created for.
		final int pos = position;
		
		deleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				
				if(listener!=null)
				{
					listener.userCenterMyFavListCellAdapterDidDelete(IDUserCenterMyFavListCellAdapter.this, pos);
				}
			}
		});
		
		cellLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				
				if(listener!=null)
				{
					listener.userCenterMyFavListCellAdapterDidClick(IDUserCenterMyFavListCellAdapter.this, pos);
				}
			}
		});
		
		
		// Every element is cast to AppsArticle; an element of another type would fail this cast.
		AppsArticle article = (AppsArticle) dataSource.get(position);
		String title = article.getTitle();
		String miniContent = article.getMiniContent();
		
		titleTextView.setText(title);
		contentTextView.setText(miniContent);
		

		// Cycle through six block images by row position
        if(position%6==0)
		{
		    // Rows 0, 6 and 12 get library_10; row 7 gives 7 % 6 = 1 and falls to the library_11
		    // branch below.
		    blockImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.library_10));
		}
		else if (position % 6 == 1) {
			blockImageView.setBackgroundDrawable(AppsImageFactory.getInstance()
					.getDrawable(context, R.drawable.library_11));
		} else if (position % 6 == 2) {
			blockImageView.setBackgroundDrawable(AppsImageFactory.getInstance()
					.getDrawable(context, R.drawable.library_12));
		} else if (position % 6 == 3) {
			blockImageView.setBackgroundDrawable(AppsImageFactory.getInstance()
					.getDrawable(context, R.drawable.library_13));
		} else if (position % 6 == 4) {
			blockImageView.setBackgroundDrawable(AppsImageFactory.getInstance()
					.getDrawable(context, R.drawable.library_14));
		} else if (position % 6 == 5) {
			blockImageView.setBackgroundDrawable(AppsImageFactory.getInstance()
					.getDrawable(context, R.drawable.library_15));
		}
		
		// The margin is written into the cell's existing layout params. In edit mode a 50dp right
		// margin leaves room for the delete area; otherwise the cell spans the full width.
		LinearLayout.LayoutParams p = (android.widget.LinearLayout.LayoutParams) cellLayout.getLayoutParams();
 
		if(editing)
        {
		   p.rightMargin= AppsPxUtil.dip2px(context, 50);
		   deleteLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			p.rightMargin= AppsPxUtil.dip2px(context, 0);
			deleteLayout.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	@Override
	public void onAnimationEnd(Animation animation) {
 
	 
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
 
		
	}
	@Override
	public void onAnimationStart(Animation animation) {
 
		
	}
	
}
