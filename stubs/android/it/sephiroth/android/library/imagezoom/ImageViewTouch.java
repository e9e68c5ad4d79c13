// Stand-in for the ImageViewTouch library (it.sephiroth.android.library.imagezoom), which can't
// be had here in the version the code calls: only the members the browser screens use.
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView showing a bitmap rotated about its centre and centred in the view; with reset it is
 * also scaled to fit the view. The matrix is built again when the view changes size, so it can be
 * set before the first layout. No touch zoom.
 */
public class ImageViewTouch extends ImageView {

	private Bitmap bitmap;
	private int rotation;
	private boolean fit;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setImageBitmapReset(Bitmap bitmap, int rotation, boolean reset) {
		this.bitmap = bitmap;
		this.rotation = rotation;
		this.fit = reset;
		setImageBitmap(bitmap);
		updateMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	private void updateMatrix() {
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (bitmap == null || viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
		matrix.postRotate(rotation);
		if (fit) {
			RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			matrix.mapRect(bounds);
			float scale = Math.min(viewWidth / bounds.width(), viewHeight / bounds.height());
			matrix.postScale(scale, scale);
		}
		matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
		setImageMatrix(matrix);
	}
}
