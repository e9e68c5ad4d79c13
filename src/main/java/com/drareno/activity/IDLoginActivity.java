/*
 * Login screen that prefills the email and password from IDSessionCenter when "remember" is set.
 * It checks the input locally and posts it to the login endpoint through the inherited request
 * object. The reply is parsed in AppsSynCallback's background callback and acted on in its
 * foreground callback. On status 1 it stores the user, member id and remember choice in
 * IDSessionCenter, broadcasts a refresh action and finishes. Any other outcome shows a toast and
 * leaves the screen open.
 */
package com.drareno.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drareno.R;
import com.drareno.common.IDSessionCenter;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsDeviceUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.vo.AppsBaseDTO;

import java.util.HashMap;
import java.util.Map;

public class IDLoginActivity extends IDRootActivity implements View.OnClickListener,AppsHttpRequest.AppsHttpRequestListener {
	
	private EditText passwordEditText;
	private Button loginButton, registerButton, backButton;
	private LinearLayout layout1;
	private ImageView imageView1;
	private ImageView logoImageView;
	/**
	 * Overwritten from IDSessionCenter in initLoginView, and persisted only after a successful
	 * login.
	 */
	private boolean isRemember = true;
	private EditText emailEditText;
	/**
	 * Copies of the submitted values, so the response handler stores exactly what was sent even if
	 * the fields change meanwhile.
	 */
	private String email,password;
	
	// ------------------------------------------------------------
	// Super Methods
	// ------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		initLoginView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// ------------------------------------------------------------
	// Init Methods
	// ------------------------------------------------------------
	public void initView() {
		emailEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.emailEditText);
		passwordEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.passwordEditText);
		layout1 = AppsUIFactory.defaultFactory().findLinearLayoutById(this,R.id.layout1, this);
		loginButton = AppsUIFactory.defaultFactory().findButtonById(this,R.id.loginButton, this);
		registerButton = AppsUIFactory.defaultFactory().findButtonById(this,R.id.registerButton, this);
		backButton = AppsUIFactory.defaultFactory().findButtonById(this,R.id.backButton, this);
		imageView1 = AppsUIFactory.defaultFactory().findImageViewById(this,R.id.imageView1);
		logoImageView = AppsUIFactory.defaultFactory().findImageViewById(this,R.id.logoImageView);
		
		// Only the second element of the returned size is used, as the logo's top margin.
		int[] logoMarginSize = AppsCommonUtil.fitSize(this, 320.0f, 90.0f);
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) logoImageView.getLayoutParams();
		p.topMargin = logoMarginSize[1];
	}
	
	public void initLoginView(){
		isRemember = IDSessionCenter.isRemember(this);
		updateRememberLayout(isRemember);
		// When remember is off, both fields are cleared so no earlier values are shown.
		if(isRemember){	
			final String password = IDSessionCenter.getRememberPassword(this);
			final String username = IDSessionCenter.getCurrentUser(this);
			passwordEditText.setText(password);
			emailEditText.setText(username);
		}else{
			emailEditText.setText("");
			passwordEditText.setText("");
		}
	}

	// ------------------------------------------------------------
	// Current Methods
	// ------------------------------------------------------------
	public void updateRememberLayout(boolean remember) {
		// The two drawables show the checked and unchecked remember states.
		imageView1.setBackgroundDrawable(remember ? 
			AppsImageFactory.getInstance().getDrawable(this, R.drawable.login_07) : 
			AppsImageFactory.getInstance().getDrawable(this, R.drawable.login_07_2));
	}

	@Override
	public void onClick(View v) {
		if(v == loginButton){
			final String email = emailEditText.getText().toString();
			final String password = passwordEditText.getText().toString();
			// Checks run in order and stop at the first failure with a 1500 ms toast: empty id,
			// then id that is neither email nor phone, then empty password, then password length
			// outside 6 to 15 as judged by matchLength. For example, "abc" fails at the format
			// check before the password is looked at.
			if(AppsCommonUtil.stringIsEmpty(email)){
				showToast(AppsCommonUtil.getString(this, R.string.str_empty_email_phone), 1500);
				return;
			}
			if(!AppsCommonUtil.matchEmail(email) && !AppsCommonUtil.matchPhone(email)){
				showToast(AppsCommonUtil.getString(this, R.string.str_email_phone_format_error), 1500);
				return;
			}
			if(AppsCommonUtil.stringIsEmpty(password)){
				showToast(AppsCommonUtil.getString(this, R.string.str_empty_password), 1500);
				return;
			}
			if(!AppsCommonUtil.matchLength(password, 6, 15)){
				showToast(AppsCommonUtil.getString(this, R.string.str_password_not_match_length), 1500);
				return;
			}
			
			submit(email, password);

		}else if(v == registerButton){
			Intent intent = new Intent(IDLoginActivity.this, IDRegisterActivity.class);
			intent.putExtra("isFromLogin", true);
			startActivity(intent);
			// The login screen is finished, so registration replaces it rather than stacking on
			// it.
			IDLoginActivity.this.finish();
		}else if(v == layout1){
			// Only the in-memory flag and icon change here; IDSessionCenter is updated after a
			// successful login.
			isRemember = isRemember ? false : true;
			updateRememberLayout(isRemember);
		}else if(v == backButton){
			finish();
		}
	}
	
	// ------------------------------------------------------------
	// Others
	// ------------------------------------------------------------
	public void submit(String email,String password){
		this.email = email;
		this.password = password;
		// This activity is passed as the toast listener, so cancelling the toast reaches
		// onCancelToast and cancels the request.
		showLoadingToast(AppsCommonUtil.getString(this, R.string.str_app_validating),this);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("email",email);
		params.put("password",password);
		// The device IMEI is sent as the token.
		params.put("token",AppsDeviceUtil.getInstance().getIMEI(this));
		params.put("platform",AppsDeviceUtil.getInstance().getPlatform());
		params.put("version",AppsCommonUtil.getString(this, R.string.app_version));
		request.post(this, "visitor/member/member/login.htm", params, "login");
	}

	// ------------------------------------------------------------
	// AppsHttpRequestListener
	// ------------------------------------------------------------
	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action,String response, String key) {
		final String json = AppsCommonUtil.replaceCallback(response, "null");
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			public Object callback() {
				return AppsBaseDTO.filterStatusResponse(json);
			}
		}, new AppsSynCallback.ForegroundCallback() {
			public void callback(Object data) {
				boolean isSuccess = false;
				String error = null,memberId = null;
				
				// A null result, a map without "status", or any exception while reading it leaves
				// isSuccess false. An exception is caught and treated as a failed login.
				if (data != null) {
					try {
						Map<String,Object> map = (Map<String, Object>) data;
						if (map.get("status") != null) {
							Integer status = AppsCommonUtil.objToInt(map.get("status"));
							error = AppsCommonUtil.objToString(map.get("message"));
							memberId = AppsCommonUtil.objToString(map.get("memberId"));
							// Only status 1 counts as success. The server "message" is shown only
							// on failure.
							if (status == 1) {
								isSuccess = true;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if(!isSuccess){
					// With no server message, the local login-failed string is used instead.
					showToast(error == null ? AppsCommonUtil.getString(IDLoginActivity.this, R.string.str_login_fail) : error, 1500);
				}else{
					dismissToast();
					IDSessionCenter.setCurrentUser(IDLoginActivity.this, email);
					IDSessionCenter.setCurrentMemberId(IDLoginActivity.this, memberId);
					// The password is passed together with the remember flag; initLoginView reads
					// both back on the next visit.
					IDSessionCenter.setRemember(IDLoginActivity.this, password, isRemember);
					IDSessionCenter.setIsLogin(IDLoginActivity.this, email, true);
					// Broadcast so other screens listening for this action can refresh after the
					// login.
					final Intent intent1 = new Intent("RECEIVE_REFRESH_MESSAGE_NOTIFICATION");
					sendBroadcast(intent1);
					finish();
				}
			}
		});		
	}

	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action,String key) {
		// The loading toast is dismissed before the error toast appears.
		dismissToast();
		showToast(AppsCommonUtil.getString(this, R.string.str_app_loading_error), 1500);
		return;
	}
	
	@Override
	public void onCancelToast() {
		// Called when the user cancels the loading toast and stops the pending login request.
		request.cancelRequest();
	}	
}
