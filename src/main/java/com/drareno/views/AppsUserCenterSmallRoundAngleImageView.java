/*
 * Clips the children that AppsImageView draws to 4 dp rounded corners, using the shared
 * clipRoundAngle routine.
 */
package com.drareno.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.drareno.utilities.AppsPxUtil;

/**
 * AppsImageView whose image and loading indicator are clipped to small rounded corners. It is an
 * AppsImageView because the user center layout's photo view is cast to both classes.
 */
public class AppsUserCenterSmallRoundAngleImageView extends AppsImageView {

	private float radius;

	public AppsUserCenterSmallRoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = AppsPxUtil.dip2px(context, 4);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		// Clipping in dispatchDraw covers only the children, not this view's own background.
		// View.draw paints the background before dispatchDraw runs.
		AppsRoundAngleImageView.clipRoundAngle(this, canvas, radius);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
