/*
 * Shows a confirmation screen for a designer application, with a tip image sized at view creation
 * and a button that pushes the application form for the same article. The article travels forward
 * by copying fragmentInfo.detailArticle into each new fragment. A finished request is parsed in a
 * background step, and the result goes to a foreground step. That step either shows a toast or
 * moves on to the success screen. A failed request closes the loading indicator and shows a
 * general error toast.
 */
package com.drareno.tabs.usercenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.drareno.R;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsNormalFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.vo.AppsBaseDTO;

import java.util.Map;

public class IDUserCenterApplyDesignerConfirmFragment extends AppsNormalFragment implements View.OnClickListener {
	
	/*
	 * control initiate
	 */
	private ImageView tipImageView = null;
	private ImageView bottomMaskImageView;

	/*
	 * control function
	 */
	private Button applyButton = null;
	
	/*
	 * other variable
	 */
	public String desc = "";
	
	public String url1 = "";
	public String url2 = "";
	public String url3 = "";
	public String url4 = "";
	
	public IDUserCenterApplyDesignerConfirmFragment(AppsRootFragment navigationFragment, int containerViewId) {
		super(navigationFragment, containerViewId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragement_user_center_apply_designer_confirm, container, false);
		initView(view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		this.setTitle("申请认证");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onCancelLoadingDialog() {
	}
	
	public void initView(View view) {
		tipImageView=AppsUIFactory.defaultFactory().findImageViewById(view, R.id.tipImageView);
		
		applyButton=AppsUIFactory.defaultFactory().findButtonById(view, R.id.applyButton, this);
		
		bottomMaskImageView=AppsUIFactory.defaultFactory().findImageViewById(view, R.id.bottomMaskLayout);
		// Alpha runs from 0 to 255, so 30 leaves the mask background only faintly visible.
		bottomMaskImageView.getBackground().setAlpha(30);
		
		// fitSize gives a pair built from the 320 by 395 values: index 0 becomes the image width
		// and index 1 its height.
		int[] size=AppsCommonUtil.fitSize(getActivity(), 320, 395);
		tipImageView.getLayoutParams().width=size[0];
		tipImageView.getLayoutParams().height=size[1];
	}
	
	@Override
	public void onClick(View v) {
		if (v==applyButton) {
			IDUserCenterApplyDesignerFragment f=new IDUserCenterApplyDesignerFragment(navigationFragment, R.id.fragment_content);
			// The form works on the same article reference that this screen received.
			f.fragmentInfo.detailArticle=fragmentInfo.detailArticle;
			navigationFragment.pushNext(f, true);
		}
	}
	
	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action, String responseData, String key) {
		final String json=AppsCommonUtil.replaceCallback(responseData, "null");
		
		// The map returned by the background step arrives as obj in the foreground step, or null
		// if parsing gave nothing.
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			@Override
			public Object callback() {
				Map<String, Object> map=AppsBaseDTO.filterStatusResponse(json);
				return map;
			}
		}, new AppsSynCallback.ForegroundCallback() {
			@Override
			public void callback(Object obj) {
				Integer status=0;
				String message=null;
				boolean success=false;
				
				// A failed cast or conversion is caught here and leaves success false, so a
				// malformed response shows the failure toast.
				try {
					if (obj!=null) {
						Map<String, Object> map=(Map<String, Object>)obj;
						if (map.get("status")!=null) {
							status=AppsCommonUtil.objToInt(map.get("status"));
							message=AppsCommonUtil.objToString(map.get("message"));
							// Only a status of exactly 1 counts as success; 0, 2 or a missing
							// status key all take the failure branch.
							if (status==1) {
								success=true;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(!success) {
					dismissLoading();
					// The server's message is preferred, and str_submit_fail is used only when no
					// message came back.
					showToast(message!=null?message:AppsCommonUtil.getString(getActivity(), R.string.str_submit_fail),1500);
				}
				else {
					dismissLoading();
					
					// The success screen also gets the article, and it is pushed only after the
					// loading indicator is gone.
					AppsFragment f = new IDUserCenterApplyDesignerSuccessFragment(navigationFragment, R.id.fragment_content);
					f.fragmentInfo.detailArticle=fragmentInfo.detailArticle;
					navigationFragment.pushNext(f, true);
				}
			}
		});
	}
	
	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action,String key) {
		dismissLoading();
		showToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading_error),2000);
	}
}
