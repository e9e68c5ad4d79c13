/*
 * Shows a fixed row of five 18dp images spaced 3dp apart and sets how many of them, counting from
 * the left, use the first of two drawables; all five start with the other one.
 */
package com.drareno.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drareno.R;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsPxUtil;

import java.util.ArrayList;
import java.util.List;

public class AppsRatingView extends LinearLayout {

	List<ImageView> imageViews=new ArrayList<ImageView>();
	
	public AppsRatingView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	
	
	public AppsRatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}



	public AppsRatingView(Context context) {
		super(context);
		init(context);
	}
	
	
	/**
	 * Called from each constructor; imageViews keeps the five views in on-screen order, which
	 * setRating relies on.
	 */
	private void init(Context context){
		
		setOrientation(LinearLayout.HORIZONTAL);
		
		for(int i=0;i<5;i++){
			ImageView imageView=new ImageView(context);
			imageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.design_t_e_04_2));
			
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(AppsPxUtil.dip2px(context, 18), AppsPxUtil.dip2px(context, 18));
			if(i!=0){
				params.leftMargin=AppsPxUtil.dip2px(context, 3);
			}
			
			addView(imageView,params);
			imageViews.add(imageView);
		}
		
	}
	
	/**
	 * The first rating views get design_t_e_04 and the rest get design_t_e_04_2. Rating 3 gives
	 * views 0-2 the first drawable and views 3-4 the second; zero or less sets none and five or
	 * more sets all. Drawables are fetched with the passed context.
	 */
	public void setRating(Context context,int rating){
		
		for(int i=0;i<5;i++){
			ImageView imageView=imageViews.get(i);
			if(i<rating){
				imageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.design_t_e_04));
			}else {
				imageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.design_t_e_04_2));
			}
			
		}
		
	}

}
