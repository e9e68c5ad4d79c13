/*
 * Changes the signed-in member's password. A save button is built in code and placed at the right
 * of the navigation bar. Tapping it checks the three fields in order. Valid input is posted with
 * the session member id to the update-password endpoint. AppsSynCallback parses the reply in the
 * background, then handles it on the main thread: status 1 shows the server message (or a stock
 * success string) and pops this screen, and any other outcome shows the message or a stock failure
 * string. The bar button is shown in onResume, hidden in onStop and removed in onDestroy, because
 * it lives outside this fragment's own layout.
 */
package com.drareno.tabs.usercenter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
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

public class IDUserCenterChangePasswordFragment extends AppsNormalFragment{
	private View view;			// 界面
	private Button backButton;	// 返回按钮
	/**
	 * 密码
	 */
	private EditText oldPasswordEditText;
	/**
	 * The new password is sent to the server; the confirm field is only compared with it in
	 * onClick and is never sent.
	 */
	private EditText newPasswordEditText;
	private EditText confirmPasswordEditText;
	
	/**
	 * After initView this refers to the button created in code and added to the navigation bar,
	 * not to a view inside this fragment's layout.
	 */
	private Button submitButton;	// 提交按钮
	
	public IDUserCenterChangePasswordFragment(AppsRootFragment frag,int containerId) {
		super(frag, containerId);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragement_user_center_change_password, container, false);
        initView(view);
        return view;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		setTitle("修改密码");
		// The button sits in the navigation view rather than in this fragment's view, so it has to
		// be shown again whenever the screen returns to the foreground.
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
		RelativeLayout navigationView = (RelativeLayout)getNavigationView();
		// Takes the code-built button out of the navigation view so it does not stay in the bar
		// after this screen is gone.
		navigationView.removeView(submitButton);
	}
	
	/**
	 * 初始化界面元素
	 * @param v
	 */
	public void initView(View v){
	    oldPasswordEditText = AppsUIFactory.defaultFactory().findEditTextById(v, R.id.editText1);
	    newPasswordEditText = AppsUIFactory.defaultFactory().findEditTextById(v, R.id.editText2);
	    confirmPasswordEditText = AppsUIFactory.defaultFactory().findEditTextById(v, R.id.editText3);
	    
		backButton = AppsUIFactory.defaultFactory().findButtonById(v, R.id.backButton, this);
		submitButton = AppsUIFactory.defaultFactory().findButtonById(v, R.id.submitButton, this);
		// From here on the field holds a new Button built for the navigation bar; its size, look
		// and listener are all set below.
		submitButton = new Button(getActivity());
		submitButton.setTextSize(14f);
		submitButton.setGravity(Gravity.CENTER);
		submitButton.setPadding(0, 0, 0, 0);
		submitButton.setTextColor(Color.parseColor("#ffffff"));
		// Background selector built by AppsCommonUtil.getSelector from the two drawables.
		StateListDrawable selector = AppsCommonUtil.getSelector(new Bitmap[]{
				AppsImageFactory.getInstance().getBitmap(getActivity(), R.drawable.design_c_112),
				AppsImageFactory.getInstance().getBitmap(getActivity(), R.drawable.design_c_112_2)
			});
		submitButton.setBackgroundDrawable(selector);
		submitButton.setText("保存");
		RelativeLayout navigationView = (RelativeLayout)getNavigationView();
		navigationView.removeView(submitButton);
		// 50 x 28 dp, converted to pixels by dip2px, with a 10 dp right margin, vertically centred
		// at the bar's right edge.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppsPxUtil.dip2px(getActivity(), 50), AppsPxUtil.dip2px(getActivity(), 28));
		params.rightMargin = AppsPxUtil.dip2px(getActivity(), 10);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		navigationView.addView(submitButton, params);
		submitButton.setOnClickListener(this);
	}
	
	/**
	 * 提交表单
	 */
	public void submit(){
		// Does no validation of its own, so it must only be reached through onClick's checks.
		String oldPassword = oldPasswordEditText.getText().toString();
		String newPassword = newPasswordEditText.getText().toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberId", IDSessionCenter.getCurrentMemberId(getActivity()));
		params.put("oldPassword", oldPassword);
		params.put("newPassword", newPassword);
		// Passing this as the listener means dismissing the loading toast calls onCancelToast,
		// which cancels the request below.
		this.showLoadingToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_submiting), this);
		// The reply arrives in httpRequestDidFinish or httpRequestDidFail.
		request.post(this, "visitor/designer/info/updateMemberPassword.htm", params, "submit");
	}
	
	@Override
	public void onClick(View v){
		if(v == backButton){
			navigationFragment.pop();
		}else if(v == submitButton){
			String oldPassword = oldPasswordEditText.getText().toString();
			String newPassword = newPasswordEditText.getText().toString();
			String confirmPassword = confirmPasswordEditText.getText().toString();
			// The checks run in order and stop at the first failure, which shows its own 1500 ms
			// toast. Example: old filled in, new "abc" fails the length check with bounds 6 and
			// 15; new "abcdef" with confirm "abcdeg" fails the equality check.
			if(AppsCommonUtil.stringIsEmpty(oldPassword)){
				this.showToast("请输入旧密码", 1500);
			}else if(AppsCommonUtil.stringIsEmpty(newPassword)){
				this.showToast("请输入新密码", 1500);
			}else if(!AppsCommonUtil.matchLength(newPassword, 6, 15)){
				this.showToast("密码为6到15位", 1500);
			}else if(!AppsCommonUtil.isEqual(newPassword, confirmPassword)){
				this.showToast("两次密码输入不一致", 1500);
			}else{
				// 提交表单
				submit();
			}
		}
	}
	/**
	 * 取消提示时取消请求
	 */
	@Override
	public void onCancelToast(){
		request.cancelRequest();  // 取消请求
	}
	
	@Override
	public void httpRequestDidFinish(final AppsHttpRequest request,final String action,String responseString,String tag){
		final String json = AppsCommonUtil.replaceCallback(responseString, "null");
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			@Override
			public Object callback() {
				// Runs off the main thread; the result is expected to be a map carrying "status"
				// and "message".
				return AppsBaseDTO.filterStatusResponse(json); // 后台解析回调
			}
		}, new AppsSynCallback.ForegroundCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void callback(Object result) {
				boolean success = false;
				String message = null;
				// A cast or conversion error is caught and leaves success false, so it is handled
				// like a failed change.
				try{
					if(result != null){
						Map<String, Object> dic = ((Map<String, Object>)result);
						if(dic.get("status") != null){
							Integer status = AppsCommonUtil.objToInt(dic.get("status"));
							message = AppsCommonUtil.objToString(dic.get("message"));
							// Only status 1 counts as success. Example: status 0 with a message
							// shows that message for 2000 ms, and the user stays on this screen.
							if(status == 1){
								success = true;
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				if(!success){
					dismissToast();
					showToast(message == null ? AppsCommonUtil.getString(getActivity(), R.string.str_modify_fail) : message, 2000);
				}else{
					dismissToast();
					showToast(message == null ? AppsCommonUtil.getString(getActivity(), R.string.str_modify_success) : message, 2000);
					// Leaves the screen only after a successful change; the toast is shown before
					// the pop.
					navigationFragment.pop();
				}
			}
		});
	}
	
	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action,String tag) {
		// On a network failure the loading toast is dismissed and a generic error is shown. The
		// screen stays open so the user can retry.
		dismissToast();
		showToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading_error), 2000);
	}

}
