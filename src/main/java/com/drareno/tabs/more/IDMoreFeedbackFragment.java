/*
 * Collects free-text feedback, posts it with the current member id, and reports the server's
 * status message. Besides the send button in its own layout, it places a second send button in the
 * shared navigation bar. initView adds that button, onResume shows it, onStop hides it and
 * onDestroy removes it, so the bar carries it only while this screen is in use. Both send buttons
 * run the same empty-text check before submitRequest. On a status of 1, the text is cleared and
 * the fragment pops itself after 1500 ms if it is still resumed.
 */
package com.drareno.tabs.more;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.drareno.R;
import com.drareno.base.AppsNormalFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.common.IDSessionCenter;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsPxUtil;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.vo.AppsBaseDTO;

import java.util.HashMap;
import java.util.Map;

public class IDMoreFeedbackFragment extends AppsNormalFragment {
	
	private Button backButton;
	/**
	 * Bound to R.id.submitButton in the layout. It is not the submitButton field, which is the
	 * navigation-bar button built in code.
	 */
	private Button sendButton;
	private View view;
	private EditText contentEditText;
	/**
	 * Built in initView and added to the navigation view rather than this fragment's layout, so
	 * its visibility and removal are handled by the lifecycle methods below.
	 */
	private Button submitButton;
	
	public IDMoreFeedbackFragment(AppsRootFragment root, int containerId) {
		super(root, containerId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragement_more_feedback, container, false);
        this.initView(view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setTitle("意见反馈");
		// Visibility is toggled rather than re-adding the button, because the button is added once
		// in initView and must reappear whenever the screen resumes.
		submitButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		submitButton.setVisibility(View.GONE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The button sits in the navigation view, not in this fragment's view, so it has to be
		// removed explicitly or it would remain in the bar after this screen is gone.
		RelativeLayout navigationView = (RelativeLayout)this.getNavigationView();
		navigationView.removeView(submitButton);
	}
	
	public void initView(View view) {
		this.backButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.backButton, this);
		this.sendButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.submitButton, this);
		this.contentEditText = AppsUIFactory.defaultFactory().findEditTextById(view, R.id.contentEditText);
		// Send button shown on the right side of the navigation bar
		submitButton = new Button(this.getActivity());
		submitButton.setTextSize(14);
		submitButton.setGravity(Gravity.CENTER);
		submitButton.setPadding(0, 0, 0, 0);
		submitButton.setTextColor(Color.parseColor("#ffffff"));
		// getSelector combines the two bitmaps into one state-dependent background for the
		// navigation-bar button.
		StateListDrawable d = AppsCommonUtil.getSelector(new Bitmap[]{AppsImageFactory.getInstance().getBitmap(getActivity(), R.drawable.design_c_112),AppsImageFactory.getInstance().getBitmap(getActivity(), R.drawable.design_c_112_2)});
		submitButton.setBackgroundDrawable(d);
		submitButton.setText("发送");
		RelativeLayout navigationView = (RelativeLayout)this.getNavigationView();
		navigationView.removeView(submitButton);
		// The button is sized 50 by 28 dp through dip2px, with a 10 dp right margin, and is
		// centred vertically against the bar's right edge.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(AppsPxUtil.dip2px(getActivity(), 50), AppsPxUtil.dip2px(getActivity(), 28));
		p.rightMargin = AppsPxUtil.dip2px(getActivity(), 10);
		p.addRule(RelativeLayout.CENTER_VERTICAL);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		navigationView.addView(submitButton, p);
		submitButton.setOnClickListener(this);
	}
	
	public void submitRequest(){
		String content = this.contentEditText.getText().toString();
		Map<String,String> params = new HashMap<String,String>();
		// memberId comes from the session, and the content is sent exactly as typed, with no
		// trimming.
		params.put("memberId", IDSessionCenter.getCurrentMemberId(getActivity()));
		params.put("content", content);
		showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_submiting), this);
		request.post(this, "visitor/common/property/feedback.htm", params, "submitRequest");
	}
	
	@Override
	public void onClick(View v) {
		if(v == this.backButton){
			this.navigationFragment.pop();
		}else if(v == this.sendButton) {
			// An empty box shows a toast and returns before any request or loading dialog is
			// started.
			String content = this.contentEditText.getText().toString();
			if(AppsCommonUtil.stringIsEmpty(content)){
				showToast("请输入反馈内容", 1500);
				return;
			}
			this.submitRequest();
		}else if(v == this.submitButton) {
			String content = this.contentEditText.getText().toString();
			if(AppsCommonUtil.stringIsEmpty(content)){
				showToast("请输入反馈内容", 1500);
				return;
			}
			this.submitRequest();
		}
	}
	
	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action,final String responseData, String tag) {
		final String json = AppsCommonUtil.replaceCallback(responseData,"null");
		if(action.equals("visitor/common/property/feedback.htm")){
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				@Override
				public Object callback() {
					Map<String,Object> requestResponse = AppsBaseDTO.filterStatusResponse(json);
					return requestResponse;
				}
			}, new AppsSynCallback.ForegroundCallback() {
				@SuppressWarnings("unchecked")
				@Override
				public void callback(Object obj) {
					// isSucc becomes true only when a status field is present and equals 1. A null
					// result, a missing status or an exception all lead to the failure toast.
					boolean isSucc = false;
					String message = null;
					if(obj != null){
						try{
							Map<String,Object> map = (Map<String,Object>)obj;
							if(map.get("status") != null){
								Integer status = AppsCommonUtil.objToInt(map.get("status"));
								// When the server sends a message, it replaces the default success
								// or failure string in the toast.
								message = AppsCommonUtil.objToString(map.get("message"));
								if(status.intValue() == 1){
									isSucc = true;
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					if(!isSucc){
						dismissLoading();
						showToast(message==null?AppsCommonUtil.getString(getActivity(), R.string.str_submit_fail):message, 1500);
					}else{
						dismissLoading();
						showToast(message==null?AppsCommonUtil.getString(getActivity(), R.string.str_submit_success):message, 1500);
						// Clearing the text before the delayed pop means another tap during the
						// delay fails the empty check instead of sending the same feedback again.
						contentEditText.setText("");
						new Handler().postDelayed(new Runnable() {
		    				@Override
		    				public void run() {
		    					// The 1500 ms delay equals the toast duration. isResumed prevents
		    					// the pop if the user has already left or covered this screen.
		    					if (isResumed())
		    						navigationFragment.pop();
		    				}
		    			}, 1500);
					}
				}
			});
		}
	}
	
	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action,String tag) {
		// A failed request only closes the dialog and shows a toast. The typed text stays in place
		// so the user can send it again.
		dismissLoading();
		showToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading_error), 1500);
	}
}
