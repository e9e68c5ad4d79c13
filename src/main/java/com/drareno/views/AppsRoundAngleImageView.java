/*
 * An ImageView that clips all of its drawing, background included, to a rounded rectangle. It also
 * provides clipRoundAngle, which the other rounded views in this package reuse. draw saves the
 * canvas, clips, draws normally and restores. The clip therefore ends with this view and does not
 * reach views drawn afterwards.
 */
package com.drareno.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import com.drareno.utilities.AppsPxUtil;

/**
 * ImageView drawn with rounded corners. The clip covers the background too, because the image
 * loader puts the image in the background.
 */
public class AppsRoundAngleImageView extends ImageView {

	private float radius;

	public AppsRoundAngleImageView(Context context) {
		super(context);
		radius = AppsPxUtil.dip2px(context, 8);
	}

	/**
	 * Corner radius in px.
	 */
	void setRadius(float radius) {
		this.radius = radius;
		// invalidate schedules a redraw so the new radius takes effect.
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		clipRoundAngle(this, canvas, radius);
		super.draw(canvas);
		canvas.restore();
	}

	/**
	 * Clips the canvas to the view's bounds with rounded corners. The canvas is in the view's
	 * scrolled coordinates, so the bounds start at the scroll offset.
	 */
	static void clipRoundAngle(View view, Canvas canvas, float radius) {
		Path path = new Path();
		// For a 100 x 50 view scrolled down 20 px, the rect runs from (0,20) to (100,70).
		RectF rect = new RectF(view.getScrollX(), view.getScrollY(),
				view.getScrollX() + view.getWidth(), view.getScrollY() + view.getHeight());
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		canvas.clipPath(path);
	}
}
