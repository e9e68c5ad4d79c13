/*
 * Reads and writes single typed values in a private SharedPreferences file, by default
 * "iDesign.data". The numeric type code picks both the getter or putter and the cast applied to
 * the Object passed in. A value must therefore be saved and read with the same code. Codes other
 * than 1, 2, 3 and 5 save nothing and read back the default.
 */
package com.drareno.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置，保存在SharedPreferences中。type为值的类型：1 Integer，2 Boolean，3 Float，5 String
 */
public class AppsLocalConfig {
	private static final String localDataFileName = "iDesign.data";

	/**
	 * Returns the stored value as the type given by the code, or defaultValue when the key is
	 * missing. The caller casts the result.
	 */
	public static Object readConfig(Context context, String fileName, String key, Object defaultValue, int type) {
		SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		switch (type) {
		case 1:
			// The default must be boxed as the code's type. An Integer passed for code 3 throws
			// ClassCastException, as does reading a key stored under another type. A null default
			// with codes 1 to 3 throws NullPointerException on unboxing.
			return preferences.getInt(key, (Integer) defaultValue);
		case 2:
			return preferences.getBoolean(key, (Boolean) defaultValue);
		case 3:
			return preferences.getFloat(key, (Float) defaultValue);
		case 5:
			return preferences.getString(key, (String) defaultValue);
		}
		return defaultValue;
	}

	/**
	 * Reads from the default file "iDesign.data".
	 */
	public static Object readConfig(Context context, String key, Object defaultValue, int type) {
		return readConfig(context, localDataFileName, key, defaultValue, type);
	}

	/**
	 * commit true writes the file before returning; false writes it in the background.
	 */
	public static void saveConfig(Context context, String fileName, String key, Object value, int type, boolean commit) {
		SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		// With an unknown code nothing is put, yet the empty edit is still written.
		switch (type) {
		case 1:
			editor.putInt(key, (Integer) value);
			break;
		case 2:
			editor.putBoolean(key, (Boolean) value);
			break;
		case 3:
			editor.putFloat(key, (Float) value);
			break;
		case 5:
			editor.putString(key, (String) value);
			break;
		}
		if (commit) {
			editor.commit();
		} else {
			editor.apply();
		}
	}

	/**
	 * Saves into the default file "iDesign.data".
	 */
	public static void saveConfig(Context context, String key, Object value, int type) {
		// The default-file form always commits synchronously.
		saveConfig(context, localDataFileName, key, value, type, true);
	}
}
