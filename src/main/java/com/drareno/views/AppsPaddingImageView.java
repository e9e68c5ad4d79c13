/*
 * Shows one image in a RelativeLayout with a small centred spinner behind it, and loads the image
 * through an AppsImageLoader that the view owns. Every startLoadImage variant and
 * startWeakLoadImage follows the same order. stopLoading(false) shows the spinner, the position is
 * stored as the image view's tag, and then the loader is called with a callback. That callback
 * runs stopLoading(true) and, depending on the variant, either fitBitmap on the result or the
 * caller's own callback. The setImageView methods skip the loader and hide the spinner at once,
 * while fitBitmap resizes and re-centres the image view in a 100dp box by rewriting its
 * RelativeLayout parameters.
 */
package com.drareno.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.drareno.utilities.AppsImageLoader;
import com.drareno.utilities.AppsImageLoader.ImageCallback;
import com.drareno.utilities.AppsPxUtil;

public class AppsPaddingImageView extends RelativeLayout {

	
	/**
	 * One loader per view; every load method in this class goes through it.
	 */
	private AppsImageLoader imageLoader = new AppsImageLoader();
	
	private ProgressBar progressBar;
	/**
	 * Public field; fitBitmap casts its layout params to RelativeLayout.LayoutParams, which holds
	 * while it stays the child added in initView.
	 */
	public ImageView imageView;
	private Context context;
	
	
	public AppsPaddingImageView(Context context) {
		super(context);
		initView(context);
	}

	public AppsPaddingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AppsPaddingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView(context);
	}
	
	/**
	 * Writes the static AppsImageLoader.scaleSize, so the value applies to every AppsImageLoader
	 * instance, not only this view's, and lasts until the next write.
	 */
	public void setScale(int scale){
		AppsImageLoader.scaleSize=scale;
	}
	
	/**
	 * Called from each constructor after super. It adds a full-size transparent LinearLayout that
	 * centres a 20dp spinner, then the image view; the later child draws on top, so a shown image
	 * can cover the spinner.
	 */
	private void initView(Context context){
		this.context=context;
		
		
		// 初始化加载框
		LinearLayout progressBarLinearLayout=new LinearLayout(this.context);
		LayoutParams params=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(progressBarLinearLayout, params);
		progressBarLinearLayout.setGravity(Gravity.CENTER);
		
			
		progressBar=new ProgressBar(this.context, null, android.R.attr.progressBarStyleSmall);
		LinearLayout.LayoutParams progressBarParams=new LinearLayout.LayoutParams(AppsPxUtil.dip2px(this.context, 20),AppsPxUtil.dip2px(this.context, 20));
		progressBarLinearLayout.addView(progressBar, progressBarParams);
		// Hidden until a load starts; stopLoading changes only this visibility.
		progressBar.setVisibility(View.GONE);
		
		
		
		
		imageView=new ImageView(this.context);
		LayoutParams imageViewParams=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The 4dp margins on all sides make the padding; fitBitmap later replaces the size and the
		// left and top margins, while right and bottom stay at 4dp.
		imageViewParams.leftMargin=AppsPxUtil.dip2px(context, 4);
		imageViewParams.rightMargin=AppsPxUtil.dip2px(context, 4);
		imageViewParams.topMargin=AppsPxUtil.dip2px(context, 4);
		imageViewParams.bottomMargin=AppsPxUtil.dip2px(context, 4);
		addView(imageView, imageViewParams);
		progressBarLinearLayout.setBackgroundColor(Color.TRANSPARENT);
	}
	
	public void setImageViewBackgroundDrawable(Drawable drawable){
		imageView.setBackgroundDrawable(drawable);
		stopLoading(true);
	}
	
	public void setImageViewBackgroundDrawable(Drawable drawable,boolean isAutoSize){
		imageView.setBackgroundDrawable(drawable);
		stopLoading(true);
		// Auto-sizing needs a BitmapDrawable: any other non-null drawable fails the cast below,
		// and a null one skips fitBitmap because the background then reads back as null.
		if(isAutoSize){
			if(imageView.getBackground()!=null){
				
				BitmapDrawable bitmapDrawable=(BitmapDrawable)drawable;
				Bitmap bitmap=bitmapDrawable.getBitmap();
				fitBitmap(bitmap);
			}
		}
		
	}
	
	public void setImageViewBitmap(Bitmap bitmap){
		// Sets the foreground bitmap, unlike the two methods above, which set the background;
		// fitBitmap is not applied here.
		imageView.setImageBitmap(bitmap);
		stopLoading(true);
	}
	
	/**
	 * Sizes the image view to a Bitmap. The longer side is capped at 100dp and the other side
	 * follows the aspect ratio; smaller bitmaps keep their pixel size and are never scaled up.
	 * Null or zero-height input changes nothing, and any other type fails the cast. Example, if
	 * 100dp is 200px: a 400x200 bitmap gives ratio 2, size 200x100, leftMargin 100-100=0,
	 * topMargin 100-50=50.
	 */
	public void fitBitmap(Object object){
		if(object!=null){
			Bitmap bitmap=(Bitmap)object;
			int width=bitmap.getWidth();
			int height=bitmap.getHeight();
			
			if(height==0){
				return;
			}
			
			// Computed in double and stored as float; the branches below divide or multiply by it
			// to keep the aspect ratio.
			float ratio=(float) ((width*1.0)/(height*1.0));
			// Square bitmaps take this branch, so width is the side checked against the cap.
			if(width>=height){
				if(width>AppsPxUtil.dip2px(context, 100)){
					width=AppsPxUtil.dip2px(context, 100);
					// The cast truncates: with a 200px cap, a 300x200 bitmap gives ratio 1.5 and
					// height 133, not 133.33.
					height=(int)(width/ratio);
					RelativeLayout.LayoutParams imageViewParams=(android.widget.RelativeLayout.LayoutParams) imageView.getLayoutParams();
					imageViewParams.width=width;
					imageViewParams.height=height;
					// Centres the image on a point 50dp right of and 50dp below this layout's
					// top-left corner, half of the 100dp cap.
					imageViewParams.leftMargin=AppsPxUtil.dip2px(context, 50)-width/2;
					imageViewParams.topMargin=AppsPxUtil.dip2px(context, 50)-height/2;
					imageView.setLayoutParams(imageViewParams);
				}
				else {
					
					RelativeLayout.LayoutParams imageViewParams=(android.widget.RelativeLayout.LayoutParams) imageView.getLayoutParams();
					imageViewParams.width=width;
					imageViewParams.height=height;
					imageViewParams.leftMargin=AppsPxUtil.dip2px(context, 50)-width/2;
					imageViewParams.topMargin=AppsPxUtil.dip2px(context, 50)-height/2;
					imageView.setLayoutParams(imageViewParams);
					
				}
			}
			else {
				if(height>AppsPxUtil.dip2px(context, 100)){
					height=AppsPxUtil.dip2px(context, 100);
					// Example with a 200px cap: 100x300 gives ratio 0.33, height 200, width
					// (int)66.67 = 66, leftMargin 100-33 = 67, topMargin 0.
					width=(int)(height*ratio);
					RelativeLayout.LayoutParams imageViewParams=(android.widget.RelativeLayout.LayoutParams) imageView.getLayoutParams();
					imageViewParams.width=width;
					imageViewParams.height=height;
					imageViewParams.leftMargin=AppsPxUtil.dip2px(context, 50)-width/2;
					imageViewParams.topMargin=AppsPxUtil.dip2px(context, 50)-height/2;
					imageView.setLayoutParams(imageViewParams);
				}
				else {
					
					RelativeLayout.LayoutParams imageViewParams=(android.widget.RelativeLayout.LayoutParams) imageView.getLayoutParams();
					imageViewParams.width=width;
					imageViewParams.height=height;
					imageViewParams.leftMargin=AppsPxUtil.dip2px(context, 50)-width/2;
					imageViewParams.topMargin=AppsPxUtil.dip2px(context, 50)-height/2;
					imageView.setLayoutParams(imageViewParams);
				}
			}
			
			
			
			
		}
		
	}
	
	public void startLoadImage(String urlString, final int position){
		// The spinner shows before the request; this variant's callback only hides it, with no
		// fitting and no caller callback.
		stopLoading(false);
		// Set before synImage so the position is on the view for the whole request.
		imageView.setTag(new Integer(position));
		imageLoader.synImage(context, urlString, position, imageView, new ImageCallback() {
			
			public void imageLoaded(Object object, String imageUrl) {
				stopLoading(true);
				
			}
		});
	}
	
	/**
	 * Like the two-argument form, but isSave goes to the loader and the caller's callback runs
	 * after the spinner hides; a null callback is allowed.
	 */
	public void startLoadImage(String urlString, final int position,boolean isSave,final ImageCallback imageCallback){
		stopLoading(false);
		imageView.setTag(new Integer(position));
		imageLoader.synImage(context, urlString, position, imageView,isSave, new ImageCallback() {
			
			public void imageLoaded(Object object, String imageUrl) {
				stopLoading(true);
				if (imageCallback!=null) {
					imageCallback.imageLoaded(object, imageUrl);
				}
				
			}
		});
	}
	
	/**
	 * Same flow as the four-argument startLoadImage, but the request goes through synWeakImage; a
	 * non-null caller callback still runs after the spinner hides.
	 */
	public void startWeakLoadImage(String urlString, final int position,boolean isSave,final ImageCallback imageCallback){
		stopLoading(false);
		imageView.setTag(new Integer(position));
		imageLoader.synWeakImage(context, urlString, position, imageView, new ImageCallback() {
			
			public void imageLoaded(Object object, String imageUrl) {
				stopLoading(true);
				if (imageCallback!=null) {
					imageCallback.imageLoaded(object, imageUrl);
				}
				
			}
		});
	}
	
	/**
	 * isSave is forwarded to the loader; on completion only the spinner is handled.
	 */
	public void startLoadImage(String urlString, final int position, boolean isSave){
		stopLoading(false);
		imageView.setTag(new Integer(position));
		
		
		
		imageLoader.synImage(context, urlString, position, imageView, isSave, new ImageCallback() {
			
			public void imageLoaded(Object object, String imageUrl) {
				stopLoading(true);
				
			}
		});
	}
	
	/**
	 * When isAutoSize is set, fitBitmap runs on the object the loader returns, after the spinner
	 * hides; a null object leaves the layout unchanged.
	 */
	public void startLoadImage(String urlString, final int position, boolean isSave, final boolean isAutoSize){
		stopLoading(false);
		imageView.setTag(new Integer(position));
		
		imageLoader.synImage(context, urlString, position, imageView, isSave, new ImageCallback() {
			
			public void imageLoaded(Object object, String imageUrl) {
				stopLoading(true);
				if(isAutoSize){
					fitBitmap(object);
				}
				
			}
		});
	}
	
	/**
	 * Passes defaultDrawableRes to synImage along with the URL; completion only hides the spinner.
	 */
	@SuppressWarnings("deprecation")
	public void startLoadImage(String urlString, final int position, int defaultDrawableRes){
		stopLoading(false);
		imageView.setTag(new Integer(position));
		
		imageLoader.synImage(context, urlString, position, imageView, defaultDrawableRes, new ImageCallback() {
			
			public void imageLoaded(Object object, String imageUrl) {
				stopLoading(true);
				
			}
		});
	}
	
	/**
	 * Adds isSave to the default-resource variant above.
	 */
	@SuppressWarnings("deprecation")
	public void startLoadImage(String urlString, final int position, int defaultDrawableRes, boolean isSave){
		stopLoading(false);
		imageView.setTag(new Integer(position));
		
		imageLoader.synImage(context, urlString, position, imageView, defaultDrawableRes, isSave, new ImageCallback() {
			
			public void imageLoaded(Object object, String imageUrl) {
				stopLoading(true);
				
			}
		});
	}
	
	/**
	 * Combines the default resource, isSave and the optional fitBitmap on completion.
	 */
	@SuppressWarnings("deprecation")
	public void startLoadImage(String urlString, final int position, int defaultDrawableRes, boolean isSave, final boolean isAutoSize){
		stopLoading(false);
		imageView.setTag(new Integer(position));
		
		imageLoader.synImage(context, urlString, position, imageView, defaultDrawableRes, isSave, new ImageCallback() {
			
			public void imageLoaded(Object object, String imageUrl) {
				stopLoading(true);
				if(isAutoSize){
					fitBitmap(object);
				}
				
			}
		});
	}
	
	
	
	/***************************************
	 * 加载状态处理
	 **************************************/
	public void stopLoading(boolean isDone){
		// true hides the spinner with GONE and false shows it; the image view is not touched.
		progressBar.setVisibility(isDone?View.GONE:View.VISIBLE);
	}
	
	
	
	
}
