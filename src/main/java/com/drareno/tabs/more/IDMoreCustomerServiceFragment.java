/*
 * Offers two contact actions, a phone call and an e-mail, and each one fetches the current contact
 * details from the server before acting. A tap on either touch layout records its choice in
 * currentType and posts the request. When the reply arrives, the map is parsed in the background
 * callback. In the foreground callback, the phone or email field chosen by currentType becomes a
 * call or mailto intent. currentType is the only state shared between the click and the
 * asynchronous reply, so it must be set before postContactRequest runs.
 */
package com.drareno.tabs.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drareno.R;
import com.drareno.base.AppsNormalFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.vo.AppsBaseDTO;

import java.util.HashMap;
import java.util.Map;

public class IDMoreCustomerServiceFragment extends AppsNormalFragment {
	
	private Button backButton;
	private View view;
	private LinearLayout touchLayout1;
	private LinearLayout touchLayout2;
	// 0: phone call, 1: e-mail
	private Integer currentType = 0;
	
	public IDMoreCustomerServiceFragment(AppsRootFragment root, int containerId) {
		super(root, containerId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragement_more_customer_service, container, false);
        this.initView(view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// No request is made on resume. Contact data is fetched only when a touch layout is
		// tapped, so every tap uses fresh values.
		setTitle("客服中心");
	}
	
	public void initView(View view) {
		this.backButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.backButton, this);
		this.touchLayout1 = AppsUIFactory.defaultFactory().findLinearLayoutById(view, R.id.touchLayout1, this);
		this.touchLayout2 = AppsUIFactory.defaultFactory().findLinearLayoutById(view, R.id.touchLayout2, this);
	}
	
	public void postContactRequest(){
		showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_waiting), this);
		Map<String,String> params = new HashMap<String,String>();
		request.post(this, "visitor/common/property/getMailAndPhone.htm", params, "postContactRequest");
	}
	
	@Override
	public void onClick(View v) {
		if(v == this.backButton){
			this.navigationFragment.pop();
		}else if(v == this.touchLayout1){
			// Set before posting because the response handler reads currentType to choose both the
			// map key and the intent. The handler uses whatever value is current when the reply
			// arrives.
			currentType = 0;
			this.postContactRequest();
		}else if(v == this.touchLayout2){
			currentType = 1;
			this.postContactRequest();
		}
	}
	
	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action,final String responseData, String tag) {
		final String json = AppsCommonUtil.replaceCallback(responseData,"null");
		if(action.equals("visitor/common/property/getMailAndPhone.htm")){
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
					if(obj != null){
						try{
							Map<String,Object> map = (Map<String,Object>)obj;
							// Example: with currentType 1 the key is "email", so a map entry
							// email=x gives a mailto:x intent. An empty value starts no intent.
							String value = AppsCommonUtil.objToString(map.get(currentType==0?"phone":"email"));
							if(!AppsCommonUtil.stringIsEmpty(value)){
								if(currentType == 0){
									// ACTION_CALL places the call directly rather than opening the
									// dialer. This branch starts it through getActivity(), while
									// the e-mail branch uses the fragment's own startActivity.
									Intent intent = new Intent(Intent.ACTION_CALL); 
									Uri data = Uri.parse("tel:" + value); 
									intent.setData(data); 
									getActivity().startActivity(intent);
								}else if(currentType == 1){
									// ACTION_SENDTO with a mailto URI restricts the handlers to
									// apps that accept an e-mail address.
									Intent intent = new Intent(Intent.ACTION_SENDTO); 
									intent.setData(Uri.parse("mailto:" + value)); 
									startActivity(intent); 
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					dismissLoading();
				}
			});
		}
	}

	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action,String tag) {
		dismissLoading();
		showToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading_error), 1500);
	}
}
