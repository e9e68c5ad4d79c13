/*
 * Supplies AppsPullToRefreshBase with a plain GridView. The GridView is built from the same
 * context and XML attributes the wrapper itself received, so the base class wraps a grid.
 */
package com.drareno.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Pull-to-refresh around a GridView.
 */
public class AppsPullToRefreshGridView extends AppsPullToRefreshBase<GridView> {

	public AppsPullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new GridView(context, attrs);
	}
}
