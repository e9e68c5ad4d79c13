/*
 * A ScrollView subclass with no behaviour of its own. Its three constructors pass straight to
 * ScrollView, so it can be built in code or inflated from layout XML, with or without a default
 * style.
 */
package com.drareno.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Vertical ScrollView that magazine pages (IDMagzineView) build on.
 */
public class AppsVerticalScrollView extends ScrollView {

	public AppsVerticalScrollView(Context context) {
		super(context);
	}

	public AppsVerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppsVerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
