/*
 * A RelativeLayout that stacks a full-size ImageView over a centered 20 dp progress indicator and
 * fills the image through AppsImageLoader. The load methods show the indicator before loading and
 * hide it when the loader calls back, and the direct setters hide it at once. fitBitmap can resize
 * the image view so its longer side is at most 100 dp, centered on a point 50 dp right and down
 * from the view's top-left. setScale changes a static loader field, so it affects every loader
 * rather than only this view.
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

public class AppsImageView extends RelativeLayout {
	private Context context;
	
	/**
	 * Each view owns its own loader instance.
	 */
	private AppsImageLoader imageLoader = new AppsImageLoader();
	public ImageView imageView;
	private ProgressBar progressBar;
	
	/**
	 * Writes a static field, so the new scale holds for every AppsImageLoader in the process.
	 */
	public void setScale(int scale){
		AppsImageLoader.scaleSize = scale;
    }
	
	public AppsImageView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initView(context);
    }
	public AppsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AppsImageView(Context context) {
        super(context);
        initView(context);
    }
    
    /**
     * The indicator's layout is added before the image view, so the image, added later, draws on
     * top of it. The indicator stays hidden until a load starts.
     */
    private void initView(Context context) {
    	this.context = context;
    		LinearLayout progressBarLinearLayout = new LinearLayout(this.context);
    		LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
    		this.addView(progressBarLinearLayout, params);
    		progressBarLinearLayout.setGravity(Gravity.CENTER);
    		
    		progressBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyleSmall);
    		android.widget.LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(AppsPxUtil.dip2px(this.context, 20), AppsPxUtil.dip2px(this.context, 20));
    		progressBarLinearLayout.addView(progressBar, progressBarParams);
    		progressBar.setVisibility(View.GONE);
    		
    		imageView = new ImageView(this.context);
    		LayoutParams imageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
    		this.addView(imageView, imageViewParams);
    		
    		progressBarLinearLayout.setBackgroundColor(Color.TRANSPARENT);
    }
    
    public void setImageViewBackgroundDrawable(Drawable drawable){
    	imageView.setBackgroundDrawable(drawable);
    	this.stopLoading(true);
    }
    /**
     * A null drawable leaves no background, so fitting is skipped. With fit set, the drawable must
     * be a BitmapDrawable for the cast to succeed.
     */
    public void setImageViewBackgroundDrawable(Drawable drawable , boolean fit){
    	this.imageView.setBackgroundDrawable(drawable);
    	this.stopLoading(true);
    	if(fit && imageView.getBackground() != null){
    		BitmapDrawable bitmapDrawable=(BitmapDrawable)drawable;
			Bitmap bitmap=bitmapDrawable.getBitmap();
    		fitBitmap(bitmap);
    	}
    }
    
    public void setImageViewBitmap(Bitmap bitmap){
    	this.imageView.setImageBitmap(bitmap);
    	this.stopLoading(true);
    }
    
    /**
     * A null object is ignored, and a zero height returns before the division. The longer side is
     * capped at 100 dp, the other side is scaled by the ratio, and the margins center the result
     * on the point 50 dp in. For example, if 100 dp is 200 px, a 300x150 bitmap becomes 200x100
     * with left margin 0 and top margin 50. Smaller bitmaps keep their pixel size.
     */
    public void fitBitmap(Object object){
		if(object != null){
			Bitmap bitmap = (Bitmap) object;
			int bw = bitmap.getWidth();
			int bh = bitmap.getHeight();
			if(bh == 0){
				return;
			}
			// Width over height; the cast to int below truncates the scaled side.
			float ratio = (float)(bw * 1.0/(bh*1.0));
			int maxSide;
			// Square bitmaps take this width branch.
			if(bw >= bh){
				if(bw >AppsPxUtil.dip2px(context, 100)){
					maxSide = AppsPxUtil.dip2px(context, 100);
					bh = (int) (maxSide/ratio);
					bw = maxSide;
					// The cast holds because initView added the image view with
					// RelativeLayout.LayoutParams. Explicit sizes replace the FILL_PARENT ones
					// from initView.
					LayoutParams params = (LayoutParams) this.imageView.getLayoutParams();
					params.width = bw;
					params.height = bh;
					
					params.leftMargin = AppsPxUtil.dip2px(context, 50)-bw/2;
					params.topMargin = AppsPxUtil.dip2px(context, 50)-bh/2;
					
					this.imageView.setLayoutParams(params);
				} else {
					LayoutParams params = (LayoutParams) this.imageView.getLayoutParams();
					
					params.width = bw;
					params.height = bh;
					params.leftMargin = AppsPxUtil.dip2px(context, 50)-bw/2;
					params.topMargin = AppsPxUtil.dip2px(context, 50)-bh/2;
					
					this.imageView.setLayoutParams(params);
				}
			} else {
				if(bh >AppsPxUtil.dip2px(context, 100)){
					maxSide = AppsPxUtil.dip2px(context, 100);
					bw = (int) (maxSide*ratio);
					bh = maxSide;
					LayoutParams params = (LayoutParams) this.imageView.getLayoutParams();
					
					params.width = bw;
					params.height = bh;
					params.leftMargin = AppsPxUtil.dip2px(context, 50)-bw/2;
					params.topMargin = AppsPxUtil.dip2px(context, 50)-bh/2;
					
					this.imageView.setLayoutParams(params);
				} else {
					LayoutParams params = (LayoutParams) this.imageView.getLayoutParams();
					
					params.width = bw;
					params.height = bh;
					params.leftMargin = AppsPxUtil.dip2px(context, 50)-bw/2;
					params.topMargin = AppsPxUtil.dip2px(context, 50)-bh/2;
					
					this.imageView.setLayoutParams(params);
				}
			}
		}
	}
	
	
	/**
	 * Every load variant shows the indicator and tags the image view with position before calling
	 * the loader, and hides the indicator in the loader's callback.
	 */
	public void startLoadImage(final String picUrl, final int position){
		this.stopLoading(false);
		// The loader receives both the view and this position along with the tag.
		imageView.setTag(new Integer(position));
	    	imageLoader.synImage(context, picUrl, position, imageView, new ImageCallback() {
				public void imageLoaded(Object bitmap, String url) {
					stopLoading(true);
				}
	        });
	}
	
	/**
	 * The caller's callback, which may be null, runs after the indicator is hidden.
	 */
	public void startLoadImage(final String picUrl, final int position, boolean localFirst, final ImageCallback callback){
			this.stopLoading(false);
			imageView.setTag(new Integer(position));
			imageLoader.synImage(context, picUrl, position, imageView, localFirst, new ImageCallback() {
				public void imageLoaded(Object bitmap, String url) {
					stopLoading(true);
					if(callback != null){
						callback.imageLoaded(bitmap, url);
					}
				}
	        });
	}
	/**
	 * Loads through synWeakImage rather than synImage, and the caller's callback runs after the
	 * indicator hides.
	 */
	public void startWeakLoadImage(final String picUrl, final int position, boolean localFirst, final ImageCallback callback){
		this.stopLoading(false);
		imageView.setTag(new Integer(position));
		imageLoader.synWeakImage(context, picUrl, position, imageView, new ImageCallback() {
			public void imageLoaded(Object bitmap, String url) {
				stopLoading(true);
				if(callback != null){
					callback.imageLoaded(bitmap, url);
				}
			}
        });
	}
	
	public void startLoadImage(final String picUrl, final int position, boolean localFirst){
		this.stopLoading(false);
		imageView.setTag(new Integer(position));
		imageLoader.synImage(context, picUrl, position, imageView, localFirst, new ImageCallback() {
			public void imageLoaded(Object bitmap, String url) {
				stopLoading(true);
			}
        });
	}
	
	/**
	 * With fit set, the loaded object is passed to fitBitmap, which needs it to be a Bitmap or
	 * null.
	 */
	public void startLoadImage(final String picUrl, final int position, boolean localFirst, final boolean fit){
    		this.stopLoading(false);
    		imageView.setTag(new Integer(position));
        	imageLoader.synImage(context, picUrl, position, imageView, localFirst, new ImageCallback() {
    			public void imageLoaded(Object bitmap, String url) {
    				stopLoading(true);
    				
    				if(fit){
    					fitBitmap(bitmap);
    				}
    			}
            });
    }
    
    /**
     * defDrawable is handed to the loader unchanged.
     */
    public void startLoadImage(final String picUrl, final int position, int defDrawable){
    		this.stopLoading(false);
    		imageView.setTag(new Integer(position));
        	imageLoader.synImage(context, picUrl, position, imageView, defDrawable, new ImageCallback() {
    			public void imageLoaded(Object bitmap, String url) {
    				stopLoading(true);
    			}
            });
    }
    
    public void startLoadImage(final String picUrl, final int position, int defDrawable, boolean localFirst){
		this.stopLoading(false);
		imageView.setTag(new Integer(position));
    	imageLoader.synImage(context, picUrl, position, imageView, defDrawable, localFirst, new ImageCallback() {
			public void imageLoaded(Object bitmap, String url) {
				stopLoading(true);
			}
        });
} 
    
    /**
     * Combines the default drawable, local-first flag and fitting; fitting runs after the
     * indicator hides.
     */
    public void startLoadImage(final String picUrl, final int position, int defDrawable, boolean localFirst, final boolean fit){
    		this.stopLoading(false);
    		imageView.setTag(new Integer(position));
        	imageLoader.synImage(context, picUrl, position, imageView, defDrawable, localFirst, new ImageCallback() {
    			public void imageLoaded(Object bitmap, String url) {
    				stopLoading(true);
    				
    				if(fit){
    					fitBitmap(bitmap);
    				}
    			}
            });
    }
    
    /**
     * true hides the indicator with GONE, so it takes no space; false shows it.
     */
    public void stopLoading(boolean isStop){
    		progressBar.setVisibility(isStop ? View.GONE : View.VISIBLE);
    }
}
