/*
 * A ListView with no added behavior; its constructors pass their arguments straight to ListView so
 * it can be built in code or inflated from layout XML.
 */
package com.drareno.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AppsListView extends ListView {

	
	public AppsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AppsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppsListView(Context context) {
		super(context);
	}
}
