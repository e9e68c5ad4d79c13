/*
 * Reuses the forum-topic detail screen unchanged for a design need. super.onResume runs first and
 * sets its own title, so this title replaces it.
 */
package com.drareno.tabs.main.detail;

import com.drareno.base.AppsRootFragment;

/**
 * 设计需求明细. A posted design need is read and shown like a forum topic (an article whose text
 * carries [emojN] tags, with its comments), so only the title differs.
 */
public class IDMain5Level1DetailFragment extends IDMain8Level1DetailFragment {

	public IDMain5Level1DetailFragment(AppsRootFragment navigationFragment, int layoutViewId) {
		super(navigationFragment, layoutViewId);
	}

	@Override
	public void onResume() {
		super.onResume();
		setTitle("需求正文");
	}
}
