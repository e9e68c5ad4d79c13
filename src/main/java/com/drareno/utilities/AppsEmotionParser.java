/*
 * Turns [emojN] tags in comment and post text into inline emoticon images, or strips them out. One
 * shared instance holds an application context, refreshed on every getInstance call. strToSmiley
 * uses that context to look up a drawable named after each tag. One compiled pattern serves both
 * methods.
 */
package com.drareno.utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情解析：评论和发帖界面的表情按钮N在文字中插入"[emojN]"标签（N为1到20）。
 * strToSmiley把标签换成表情图片，图片为drawable资源"emojN"；没有该资源的标签保留为文字
 */
public class AppsEmotionParser {
	private static AppsEmotionParser instance;
	private static final Pattern EMOTION_PATTERN = Pattern.compile("\\[emoj(\\d+)\\]");

	private Context context;

	private AppsEmotionParser() {
	}

	/**
	 * The shared parser, reading resources through this context's application.
	 */
	public static AppsEmotionParser getInstance(Context context) {
		// The lock is a string literal. Literals are interned, so any code locking the same
		// literal shares this lock.
		synchronized ("AppsEmotionParser") {
			if (instance == null) {
				instance = new AppsEmotionParser();
			}
			// The application context is stored rather than the caller's, so the singleton never
			// holds on to an Activity.
			instance.context = context.getApplicationContext();
			return instance;
		}
	}

	/**
	 * The text with each [emojN] tag drawn as its emoticon, imageSize px square.
	 */
	@SuppressWarnings("deprecation")
	public CharSequence strToSmiley(String text, int imageSize) {
		if (text == null) {
			return null;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = EMOTION_PATTERN.matcher(text);
		while (matcher.find()) {
			// The number is used as written, so "[emoj05]" looks up "emoj05". getIdentifier
			// returns 0 for a name with no drawable.
			int resId = context.getResources().getIdentifier("emoj" + matcher.group(1), "drawable", context.getPackageName());
			if (resId != 0) {
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, imageSize, imageSize);
				// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the tag out of the image
				// span.
				builder.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}

	/**
	 * The text without its [emojN] tags.
	 */
	public String filterAllEmotions(String text) {
		if (text == null) {
			return null;
		}
		return EMOTION_PATTERN.matcher(text).replaceAll("");
	}
}
