/*
 * Sets the radius of the inherited imageView to 4 dp right after the parent constructor has built
 * it.
 */
package com.drareno.views;

import android.content.Context;
import android.util.AttributeSet;

import com.drareno.utilities.AppsPxUtil;

/**
 * AppsRoundImageView with smaller corners.
 */
public class AppsSmallRoundAngleImageView extends AppsRoundImageView {

	public AppsSmallRoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageView.setRadius(AppsPxUtil.dip2px(context, 4));
	}
}
