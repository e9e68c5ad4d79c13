/*
 * Confirms that a society application was sent, with a confirm button placed in the navigation
 * title bar. Pressing the button pops two navigation levels: this page and the application form
 * beneath it. As on the form, the title-bar button is added, shown, hidden and removed in step
 * with the page's lifecycle.
 */
package com.drareno.tabs.main.society;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.drareno.R;
import com.drareno.base.AppsPageFragment;
import com.drareno.base.AppsRootFragment;

public class IDSocietyApplySuccessFragment extends AppsPageFragment {
	private View view;
	/**
	 * Lives in the title bar, not in this fragment's view, and stays null until initView runs.
	 */
	private RelativeLayout applyLayout;
	private Button applyButton;

	@Override
	public void onResume() {
		super.onResume();
		setTitle("申请加入");
		if (applyLayout != null) {
			applyLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (applyLayout != null) {
			applyLayout.setVisibility(View.GONE);
		}
	}

	public IDSocietyApplySuccessFragment(AppsRootFragment naviFragment, int containerId) {
		super(naviFragment, containerId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_main_society_apply_success,
				container, false);
		initView();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		RelativeLayout titleBarView = (RelativeLayout) this.getNavigationView();
		if (applyLayout != null) {
			titleBarView.removeView(applyLayout);
		}
	}

	public void initView() {
		RelativeLayout titleBarView = (RelativeLayout) this.getNavigationView();
		// Removes a container from an earlier initView before setCustomLayout adds a fresh one;
		// the lookup after it only works once that layout is in the title bar.
		if (applyLayout != null) {
			titleBarView.removeView(applyLayout);
		}
		int layoutId = R.layout.view_main_society_apply_submit_success_button;
		this.setCustomLayout(layoutId);
		applyLayout = (RelativeLayout) titleBarView
				.findViewById(R.id.applySubmitSuccessLayout);
		applyButton = (Button) applyLayout
				.findViewById(R.id.applySubmitSuccessButton);
		applyButton.setText("确认");
		applyButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		this.dispatchOnClick(v);
		if (v == applyButton) {
			// Two levels are this page and the form that pushed it, leaving the page the form was
			// opened from on top.
			navigationFragment.popLevel(2);
		}
	}

	/**
	 * The activity has already popped this page; popping the form too, through the root so its
	 * count stays in step, goes back to the society page as the confirm button does.
	 */
	@Override
	public void onBackPressed() {
		navigationFragment.pop();
	}
}
