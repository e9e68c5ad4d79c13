/*
 * Shows each list item, cast to Bitmap, as the full-size background of an image inside a
 * RelativeLayout, reusing rows by keeping the image view in the tag. The item at position 3 also
 * gets a register button, a tip line and a skip button; their clicks are reported through
 * IDSplashAdapterListener. Their final size and vertical place depend on the image's measured
 * height, so a task posted 100 ms later applies them.
 */
package com.drareno.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.base.AppsBaseAdapter;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsPxUtil;
import com.drareno.views.AppsImageView;

import java.util.List;

public class IDSplashAdapter extends AppsBaseAdapter {
	/**
	 * Receives the register and skip clicks; while it is null those clicks do nothing.
	 */
	private IDSplashAdapterListener listener;
	
	public IDSplashAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
	}

	public IDSplashAdapter(Context context, int resource, int textViewResourceId,
			List objects, View view) {
		super(context, resource, textViewResourceId, objects, view);
	}

	public IDSplashAdapter(Context context, int resource, int textViewResourceId,
			List objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The first use of a row builds a RelativeLayout whose only child is the image and stores
		// the image in the tag, so a recycled row reaches it without a search.
		if (convertView == null) {
			RelativeLayout layout = new RelativeLayout(context);
			convertView = layout;
			
			AppsImageView image = new AppsImageView(context);
			// The image fills the layout, so its measured height is the page height that the
			// delayed task scales the margins from.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			layout.addView(image,param);
			
			convertView.setTag(image);
		}    
		
		AppsImageView image = (AppsImageView) convertView.getTag();
		// Each list item must be a Bitmap, or this cast throws ClassCastException.
		Bitmap bitmap = (Bitmap) dataSource.get(position);
		image.setBackgroundDrawable(new BitmapDrawable(bitmap));
		// A reused view may still hold page 3's buttons and tip; only the image is kept.
		((RelativeLayout) convertView).removeViews(1, ((RelativeLayout) convertView).getChildCount() - 1);
		
		// Only position 3 gets the extra views, and they are built again on every call for it
		// because the step above strips them from reused rows.
		if (position == 3) {
			RelativeLayout layout = (RelativeLayout) convertView;
			
			Button register = new Button(context);
			register.setBackgroundDrawable(null);
			// Starting size is 110 by 32 dp through AppsPxUtil.dip2px, and the delayed task
			// replaces it. Until then all three views sit at the top, centred across.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(AppsPxUtil.dip2px(getContext(), 110), AppsPxUtil.dip2px(getContext(), 32));
			param.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layout.addView(register, param);
			register.setText("注册会员");
			register.setTextColor(Color.parseColor("#ffffff"));
			register.setTextSize(17);
			register.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.splash_button));
			register.setPadding(0, 0, 0, 0);
			
			// Declared final because the posted Runnable reads it.
			final TextView tipTextView = new TextView(context);
			tipTextView.setText("免费注册成会员，开始移动设计之旅!");
			// Color.parseColor reads this as #AARRGGBB, so the leading 99 makes the grey partly
			// transparent.
			tipTextView.setTextColor(Color.parseColor("#99434343"));
			tipTextView.setTextSize(16);
			tipTextView.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams tipTextView_param = new RelativeLayout.LayoutParams(AppsPxUtil.dip2px(getContext(), 320), AppsPxUtil.dip2px(getContext(), 32));
			tipTextView_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layout.addView(tipTextView, tipTextView_param);
			
			Button skip = new Button(context);
			skip.setBackgroundDrawable(null);
			RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(AppsPxUtil.dip2px(getContext(), 110), AppsPxUtil.dip2px(getContext(), 32));
			param1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layout.addView(skip,param1);
			skip.setText("游客体验");
			skip.setTextColor(Color.parseColor("#ffffff"));
			skip.setTextSize(17);
			skip.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.splash_button));
			skip.setPadding(0, 0, 0, 0);
			
			register.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.splashAdapterDidRegister(IDSplashAdapter.this);
					}
				}
			});
			
			skip.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.splashAdapterDidSkip(IDSplashAdapter.this);
					}
				}
			});
			
			// 等待图片测量完成后，按图片高度比例定位按钮和提示文字
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// The Handler was made in getView, so this body runs on that thread's looper.
					// fitSize gives the width at index 0 and the height at index 1.
					int[] buttonSize = AppsCommonUtil.fitSize(context, 110, 32);
					
					RelativeLayout.LayoutParams tipTextView_param = (android.widget.RelativeLayout.LayoutParams) tipTextView.getLayoutParams();
					RelativeLayout.LayoutParams register_param = (android.widget.RelativeLayout.LayoutParams) register.getLayoutParams();
					RelativeLayout.LayoutParams skip_param = (android.widget.RelativeLayout.LayoutParams) skip.getLayoutParams();
					
					register_param.height = buttonSize[1];
					skip_param.height = buttonSize[1];
					register_param.width = buttonSize[0];
					skip_param.width = buttonSize[0];
					
					// Margins are fractions of the image height. For 1000 px the register button
					// sits at 660, the tip at 730 and the skip button at 800, so the tip falls
					// between the buttons.
					tipTextView_param.topMargin = (int) (image.getMeasuredHeight()*0.73f);
					register_param.topMargin = (int) (image.getMeasuredHeight()*0.66f);
					skip_param.topMargin = (int) (image.getMeasuredHeight()*0.8f);
					
					register.setLayoutParams(register_param);
					skip.setLayoutParams(skip_param);
				}
			}, 100);
		}
		
		return convertView;
	}
	
	public void setListener(IDSplashAdapterListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Both callbacks pass the adapter itself, so one receiver can tell which adapter fired.
	 */
	public interface IDSplashAdapterListener {
		public void splashAdapterDidRegister(IDSplashAdapter adapter);
		public void splashAdapterDidSkip(IDSplashAdapter adapter);
	}
}
