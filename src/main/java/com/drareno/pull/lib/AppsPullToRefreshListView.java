/*
 * Supplies AppsPullToRefreshBase with a plain ListView. The ListView is built from the same
 * context and XML attributes the wrapper itself received; the search screen uses this class as its
 * pull-to-refresh list.
 */
package com.drareno.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView.
 */
public class AppsPullToRefreshListView extends AppsPullToRefreshBase<ListView> {

	public AppsPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context, attrs);
	}
}
