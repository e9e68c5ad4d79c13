/*
 * Static helpers used across the app: reading loose values out of Objects, text checks and
 * validation patterns, JSONP unwrapping, pressed-state drawables, hiding the keyboard, and sizing
 * that scales layouts drawn on a 320-unit-wide design to the real screen width. The class keeps no
 * state beyond the design width constant. Each size helper reads the current display metrics on
 * every call. scaleSize ends by calling fitSize, so both share one scaling rule.
 */
package com.drareno.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import com.drareno.vo.AppsBaseDTO;

/**
 * 常用工具方法。尺寸按320宽的设计稿换算到屏幕宽度
 */
public final class AppsCommonUtil {
	/**
	 * Every design size is divided by this width, so one unit is screenWidth / 320 px. On a 480 px
	 * screen that is 1.5 px.
	 */
	private static final float DESIGN_WIDTH = 320f;

	/**
	 * Registers a receiver of the app's own broadcasts: not exported from Android 13 on, so
	 * only the app's own broadcasts reach it there.
	 */
	public static void registerOwnReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// RECEIVER_NOT_EXPORTED is only defined from Android 13 (TIRAMISU), so older versions use
		// the form without flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(receiver, filter);
	}

	public static String getString(Context context, int resId) {
		return context.getString(resId);
	}

	/**
	 * True for null, "" and text made only of spaces.
	 */
	public static boolean stringIsEmpty(String string) {
		// trim() strips every char up to U+0020, so tabs and newlines also count as empty.
		return string == null || string.trim().length() == 0;
	}

	/**
	 * -1 for null or non-integer input (AppsBaseDTO.toInt).
	 */
	public static Integer objToInt(Object obj) {
		return AppsBaseDTO.toInt(obj);
	}

	public static int objToInt(Object obj, int defaultValue) {
		try {
			// obj + "" turns null into "null", which fails to parse and yields defaultValue.
			// parseInt also rejects decimals and surrounding spaces, so "3.0" and " 3" give the
			// default too.
			return Integer.parseInt(obj + "");
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * null stays null; anything else is its toString().
	 */
	public static String objToString(Object obj) {
		return obj == null ? null : obj.toString();
	}

	/**
	 * 0 for null or non-numeric input.
	 */
	public static double objToDouble(Object obj) {
		try {
			// parseDouble trims whitespace first, so " 2.5 " parses to 2.5. Null becomes "null"
			// and falls through to 0.
			return Double.parseDouble(obj + "");
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean isEqual(String string1, String string2) {
		// Two nulls are equal; a null and any string are not.
		return string1 == null ? string2 == null : string1.equals(string2);
	}

	/**
	 * Removes a JSONP wrapper "callback(...)" (or "callback(...);") around the response, so
	 * "null({\"a\":1})" with callback "null" gives "{\"a\":1}". Text without the wrapper is
	 * returned trimmed and otherwise unchanged.
	 */
	public static String replaceCallback(String data, String callback) {
		String json = data.trim();
		// The trailing semicolon is dropped before the wrapper check, so "cb(x);" still ends with
		// the closing parenthesis.
		if (json.endsWith(";")) {
			json = json.substring(0, json.length() - 1).trim();
		}
		String prefix = callback + "(";
		if (json.startsWith(prefix) && json.endsWith(")")) {
			return json.substring(prefix.length(), json.length() - 1).trim();
		}
		// This returns the trimmed input, not json, so a trailing ";" is kept when there is no
		// wrapper.
		return data.trim();
	}

	/**
	 * Word count for the length limits: a Chinese (any non-ASCII) character is one word, two
	 * ASCII characters are one word, an odd one left over counts as a word. "ab中" gives 2.
	 */
	public static int getWordCount(String string) {
		int length = 0;
		for (int i = 0; i < string.length(); i++) {
			// Each ASCII char adds one half-word and every other char adds two. "ab中" totals 4
			// halves. A character outside the BMP is a surrogate pair, so it adds 4 halves and
			// counts as 2 words.
			length += string.charAt(i) < 128 ? 1 : 2;
		}
		// Adding 1 before the integer division rounds up: 3 halves give 2 words.
		return (length + 1) / 2;
	}

	/**
	 * Text after the last ".", e.g. "jpg" for "http://host/a/b.jpg".
	 */
	public static String getSuffix(String url) {
		// With no "." lastIndexOf gives -1, so the whole url is returned. A dot in the host with
		// none in the path returns the text after that dot, e.g. "com/a".
		return url.substring(url.lastIndexOf(".") + 1);
	}

	public static boolean suffixIsImage(String suffix) {
		// Lower-casing first lets "JPG" and "Png" match too.
		String s = suffix.toLowerCase();
		return s.equals("jpg") || s.equals("jpeg") || s.equals("png") || s.equals("gif") || s.equals("bmp");
	}

	public static void hideKeyboard(Context context, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 hides the keyboard whether it was opened explicitly or implicitly.
		imm.hideSoftInputFromWindow(windowToken, 0);
	}

	/**
	 * states[0] is the normal image, states[1] the pressed one.
	 */
	@SuppressWarnings("deprecation")
	public static StateListDrawable getSelector(Bitmap[] states) {
		StateListDrawable drawable = new StateListDrawable();
		// A StateListDrawable uses the first entry whose states match, and the empty state list
		// matches everything. The pressed entry must therefore come first, or it would never be
		// shown.
		drawable.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(states[1]));
		drawable.addState(new int[] {}, new BitmapDrawable(states[0]));
		return drawable;
	}

	/**
	 * min <= length <= max.
	 */
	public static boolean matchLength(String string, int min, int max) {
		// This counts UTF-16 chars, not the words that getWordCount counts.
		return string.length() >= min && string.length() <= max;
	}

	public static boolean matchEmail(String string) {
		return string.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/**
	 * An 11-digit mobile number starting with 1.
	 */
	public static boolean matchPhone(String string) {
		return string.matches("^1\\d{10}$");
	}

	public static boolean matchNumber(String string) {
		// \d is ASCII 0-9 here, and at least one digit is required. Empty text, signs and decimal
		// points all fail.
		return string.matches("^\\d+$");
	}

	// ------------------------------------------------------------
	// Sizes
	// ------------------------------------------------------------

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * {width, height} in px of a box given in units of the 320-wide design, scaled to the screen
	 * width: fitSize(ctx, 320, 50) is the full screen width.
	 */
	public static int[] fitSize(Context context, float width, float height) {
		float screenWidth = getScreenWidth(context);
		// Both sides scale by screenWidth / 320, so the aspect ratio is kept. On a 720 px screen,
		// 100 x 50 units give 225 x 112, because the cast truncates 112.5.
		return new int[] { (int) (width * screenWidth / DESIGN_WIDTH), (int) (height * screenWidth / DESIGN_WIDTH) };
	}

	/**
	 * Height in px of a full-screen-width box whose width / height is widthToHeight: 1.5 on a
	 * 480 px screen gives 320.
	 */
	public static int fitScreenWidth(Context context, float widthToHeight) {
		return (int) (getScreenWidth(context) / widthToHeight);
	}

	/**
	 * {width, height} in px of the largest box with width / height = widthToHeight that fits on
	 * the screen.
	 */
	public static int[] fitScreenSize(Context context, float widthToHeight) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = (int) (width / widthToHeight);
		// When the full-width box would be taller than the screen, the height is capped and the
		// width is derived from it instead. Ratio 0.5 on a 480 x 800 screen gives 960 tall, so the
		// result becomes 400 x 800.
		if (height > metrics.heightPixels) {
			height = metrics.heightPixels;
			width = (int) (height * widthToHeight);
		}
		return new int[] { width, height };
	}

	/**
	 * {width, height} in px of an image of width x height design units, shrunk (never enlarged)
	 * to fit maxWidth x maxHeight design units with its aspect ratio kept, then scaled like
	 * fitSize. A maxHeight of 9999 leaves the height unbounded.
	 */
	public static int[] scaleSize(Context context, int width, int height, int maxWidth, int maxHeight) {
		float ratio = 1f;
		// The width limit is applied first. The height test below uses the already-scaled height,
		// so both limits end up met.
		if (width > maxWidth) {
			ratio = maxWidth / (float) width;
		}
		if (height * ratio > maxHeight) {
			// Example: 640 x 480 units with limits 320 x 240. The width ratio 0.5 makes the height
			// 240, which is within bounds, so 320 x 240 goes to fitSize.
			ratio = maxHeight / (float) height;
		}
		return fitSize(context, width * ratio, height * ratio);
	}
}
