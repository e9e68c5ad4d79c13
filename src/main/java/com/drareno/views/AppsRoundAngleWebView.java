/*
 * A WebView clipped to 8 dp rounded corners by the shared clipRoundAngle routine.
 */
package com.drareno.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.drareno.utilities.AppsPxUtil;

/**
 * WebView drawn with rounded corners.
 */
public class AppsRoundAngleWebView extends WebView {

	private float radius;

	public AppsRoundAngleWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = AppsPxUtil.dip2px(context, 8);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		// The WebView scrolls its own content, so clipRoundAngle offsets the rect by the scroll
		// position to keep the corners fixed on screen.
		AppsRoundAngleImageView.clipRoundAngle(this, canvas, radius);
		super.draw(canvas);
		canvas.restore();
	}
}
