/*
 * Shows the screen that follows a submitted designer application. On creation it overwrites five
 * locally stored entries (apply_designer_desc and apply_designer_url1 to url4) with empty strings.
 * It also scales a tip image and adds its own confirm and back buttons to the shared navigation
 * bar. initView creates the two buttons, onResume shows them, onStop hides them and onDestroy
 * detaches them, so they stay in the navigation bar only while this fragment lives. Both buttons
 * pop the navigation stack back to its root.
 */
package com.drareno.tabs.usercenter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drareno.R;
import com.drareno.base.AppsNormalFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsLocalConfig;
import com.drareno.utilities.AppsPxUtil;
import com.drareno.utilities.AppsUIFactory;

public class IDUserCenterApplyDesignerSuccessFragment extends AppsNormalFragment implements View.OnClickListener{

	/**
	 * Sized in initView from a 240 by 240 base scaled by fitSize.
	 */
	private ImageView tipImageView;
	private Button confirmButton;
	/**
	 * Both buttons live in the shared navigation view, not in this fragment's layout, which is why
	 * the lifecycle methods below manage their visibility and removal.
	 */
	private Button backConfirmButton;
	public IDUserCenterApplyDesignerSuccessFragment(
			AppsRootFragment rootFragment, int layoutID) {
		super(rootFragment, layoutID);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragement_user_center_apply_designer_success, container,
				false);
		initView(view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		this.setTitle("提交成功");
		// Relies on initView having already run from onCreateView, since both buttons are created
		// there; they are shown again here because onStop hides them.
		this.confirmButton.setVisibility(View.VISIBLE);
		this.backConfirmButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStop() {
		super.onStop();
		this.confirmButton.setVisibility(View.GONE);
		this.backConfirmButton.setVisibility(View.GONE);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the stored application text and four URL entries as soon as this screen is
		// created, so none of the previously saved values remain; the trailing 5 is passed to
		// saveConfig as it stands.
		AppsLocalConfig.saveConfig(getActivity(), "apply_designer_desc","",
				5);
		AppsLocalConfig.saveConfig(getActivity(), "apply_designer_url1","",
				5);
		AppsLocalConfig.saveConfig(getActivity(), "apply_designer_url2","",
				5);
		AppsLocalConfig.saveConfig(getActivity(), "apply_designer_url3","",
				5);
		AppsLocalConfig.saveConfig(getActivity(), "apply_designer_url4","",
				5);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removal is needed because the buttons were added to the shared navigation view; without
		// it they would stay in the bar after this fragment is gone.
		RelativeLayout navView = (RelativeLayout) this.getNavigationView();
		navView.removeView(confirmButton);
		navView.removeView(backConfirmButton);
	}
	/*放置各种控件*/
	public void initView(View view){
		tipImageView = AppsUIFactory.defaultFactory().findImageViewById(view,R.id.tipImageView);

		
        RelativeLayout navView = (RelativeLayout) this.getNavigationView();
        // Detaches any button left by an earlier initView call before the field is replaced, so
        // recreating the view does not stack duplicate buttons in the navigation bar.
        navView.removeView(confirmButton);
		confirmButton = new Button(getActivity());
        confirmButton.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(getActivity(), R.drawable.apps_base_navigation_bar_right_button_selector));
		confirmButton.setText("确定");
        confirmButton.setPadding(0, 0, 0, 0);
        confirmButton.setTextSize(14.0f);
        confirmButton.setTextColor(Color.parseColor("#ffffff"));
        
        // 50 by 28 dp converted to pixels, anchored right and vertically centred with a 10 dp
        // right margin; the back button mirrors this on the left side.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                AppsPxUtil.dip2px(this.getActivity(), 50.0f),
                AppsPxUtil.dip2px(this.getActivity(), 28.0f)
        );
        p.rightMargin = AppsPxUtil.dip2px(this.getActivity(), 10.0f);
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        navView.addView(confirmButton, p);

        confirmButton.setOnClickListener(this);
        
        navView.removeView(backConfirmButton);
        backConfirmButton = new Button(getActivity());
        backConfirmButton.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(getActivity(), R.drawable.apps_base_navigation_bar_back_button_selector));
        backConfirmButton.setText("  返回");
        backConfirmButton.setPadding(0, 0, 0, 0);
        backConfirmButton.setTextSize(14.0f);
        backConfirmButton.setTextColor(Color.parseColor("#ffffff"));
        
        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
                AppsPxUtil.dip2px(this.getActivity(), 50.0f),
                AppsPxUtil.dip2px(this.getActivity(), 28.0f)
        );
        p2.leftMargin = AppsPxUtil.dip2px(this.getActivity(), 10.0f);
        p2.addRule(RelativeLayout.CENTER_VERTICAL);
        p2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        navView.addView(backConfirmButton, p2);
        backConfirmButton.setOnClickListener(this);
        
        // fitSize returns the width at index 0 and the height at index 1, and both are written
        // into the image view's existing layout params.
        int[] size = AppsCommonUtil.fitSize(getActivity(), 240.0f, 240.0f);

        tipImageView.getLayoutParams().width = size[0];
        tipImageView.getLayoutParams().height = size[1];
	}
	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action,
			final String response, String requestCode) {
		// The cleaned response is not used.
		AppsCommonUtil.replaceCallback(response, "null");
	}
	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action,
			String requestCode) {
		
	}
	@Override
	public void onCancelLoadingDialog() {
		
	}

	@Override
	public void onClick(View v) {
		// Both buttons have the same effect: the navigation stack is popped straight to its root.
		if(v==this.confirmButton){
			this.navigationFragment.popToRoot();
		}else if(v==this.backConfirmButton){
			this.navigationFragment.popToRoot();
		}
	}
}
