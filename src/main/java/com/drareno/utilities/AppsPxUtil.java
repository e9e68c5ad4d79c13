/*
 * Converts dp to pixels from the display density, rounding half up.
 */
package com.drareno.utilities;

import android.content.Context;

/**
 * dp与px换算
 */
public class AppsPxUtil {

	/**
	 * dp to pixels, rounded to nearest: at density 2, 20 dp gives 40 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// At density 1.5, 15 dp gives 22.5 + 0.5 = 23.
		return (int) (dpValue * scale + 0.5f);
	}
}
