/*
 * Shows the signed-in member's personal profile as seven tappable rows, and opens an edit screen
 * for the row that is tapped. Every onResume calls initData, which posts a profile request for the
 * current member id. httpRequestDidFinish parses the reply into detailArticle and calls updateUI
 * to fill the labels. onClick hands that same object to IDUserCenterEditFragment with a
 * row-specific editType. The loading dialog opened by initData is closed by updateUI, by the
 * parse-failure branch, or after a delay in httpRequestDidFail.
 */
package com.drareno.tabs.usercenter;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.base.AppsNormalFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.common.IDSessionCenter;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.vo.AppsArticle;

import java.util.HashMap;
import java.util.Map;

public class IDUserCenterPersonalInfoFragment  extends AppsNormalFragment implements View.OnClickListener {
	
	private View view;
	
    private ScrollView containerScrollView;
    
    /**
     * Tappable rows; onClick tells them apart only by reference comparison against these fields.
     */
    private RelativeLayout touchLayout1;
    private RelativeLayout touchLayout2;
    private RelativeLayout touchLayout3;
    private RelativeLayout touchLayout4;
    private RelativeLayout touchLayout5;
    private RelativeLayout touchLayout6;
    private RelativeLayout touchLayout7;
    
    /**
     * Labels filled by updateUI: 1 name, 2 sex, 3 area, 4 birthday, 5 weibo, 6 phone, 7 qq.
     */
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private TextView textView5;
    private TextView textView6;
    private TextView textView7;
	
    /**
     * Last successfully parsed profile; it is null until the first reply parses, and a later
     * failed parse leaves the previous value in place.
     */
    private AppsArticle detailArticle = null; 
    /**
     * One request object is reused for every load, so initData and onCancelLoadingDialog can
     * cancel whatever call is still pending.
     */
    private AppsHttpRequest request1 = new AppsHttpRequest();
    
    
    public IDUserCenterPersonalInfoFragment(AppsRootFragment rootFragment, int containerViewId) {
		super(rootFragment, containerViewId);
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.fragement_user_center_personal_info, container, false);  	
        initView(view);
        return view;
    }  
    
    @Override
    public void onResume() {
        super.onResume();
		// Reloads on every resume, including the return from the edit screen, so the rows show the
		// server's current values and the dialog appears each time.
		initData(true);
		setTitle("个人资料");
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    public void initView(View view) {
    	containerScrollView = AppsUIFactory.defaultFactory().findScrollViewById(view, R.id.containerScrollView);
	
    	// This fragment is passed with each lookup; onClick depends on these fields holding the
    	// exact row instances it receives.
    	touchLayout1 = AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.touchLayout1, this);
    	touchLayout2 = AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.touchLayout2, this);
    	touchLayout3 = AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.touchLayout3, this);
    	touchLayout4 = AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.touchLayout4, this);
    	touchLayout5 = AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.touchLayout5, this);
    	touchLayout6 = AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.touchLayout6, this);
    	touchLayout7 = AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.touchLayout7, this);
    	
    	textView1 = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.textView1);
    	textView2 = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.textView2);
    	textView3 = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.textView3);
    	textView4 = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.textView4);
    	textView5 = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.textView5);
    	textView6 = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.textView6);
    	textView7 = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.textView7);
    	
    	// fitSize returns width at index 0 and height at index 1, and all seven rows get that same
    	// pair. The params are changed in place before the view is returned, so the first layout
    	// pass already uses them.
    	int[] resultSize = AppsCommonUtil.fitSize(getActivity(), 302, 42);
		touchLayout1.getLayoutParams().width = resultSize[0];
		touchLayout1.getLayoutParams().height = resultSize[1];
		touchLayout2.getLayoutParams().width = resultSize[0];
		touchLayout2.getLayoutParams().height = resultSize[1];
		touchLayout3.getLayoutParams().width = resultSize[0];
		touchLayout3.getLayoutParams().height = resultSize[1];
		touchLayout4.getLayoutParams().width = resultSize[0];
		touchLayout4.getLayoutParams().height = resultSize[1];
		touchLayout5.getLayoutParams().width = resultSize[0];
		touchLayout5.getLayoutParams().height = resultSize[1];
		touchLayout6.getLayoutParams().width = resultSize[0];
		touchLayout6.getLayoutParams().height = resultSize[1];
		touchLayout7.getLayoutParams().width = resultSize[0];
		touchLayout7.getLayoutParams().height = resultSize[1];
    }
    
	public void initData(boolean showDialog) {
		if (showDialog) {
            // The fragment is passed in with the message, which matches its onCancelLoadingDialog
            // override that aborts request1.
            showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading), this);
        }
        
        Map<String, String> parameters = new HashMap<String, String>();
    	// Both keys carry the signed-in member's id, so the request asks for the caller's own
    	// record.
    	parameters.put("memberId", IDSessionCenter.getCurrentMemberId(getActivity()));
    	parameters.put("id", IDSessionCenter.getCurrentMemberId(getActivity()));
    	// Cancelling first means a resume while a load is still pending leaves one live call, not
    	// two overlapping ones.
    	request1.cancelRequest();
    	// The "DetailData" tag comes back as customData and is the only tag httpRequestDidFinish
    	// acts on.
    	request1.post(this, "visitor/designer/info/get.htm", parameters, "DetailData");
        
    }
    
    public void updateUI() {
    	// The finish callback only calls this with a non-null profile, but the guard keeps an
    	// earlier call from touching the widgets.
    	if(detailArticle != null) {
    		// 赋值
    		containerScrollView.setVisibility(View.VISIBLE);
    		String name = detailArticle.getName();
    		String sex = detailArticle.getSex();
    		String birthday = detailArticle.getBirthday();
    		String area = detailArticle.getArea();
    		String weibo = detailArticle.getWeibo();
    		String phone = detailArticle.getPhone();
    		String qq = detailArticle.getQq();
    		
    		textView1.setText(name);
    		// Only the exact value "F" gives the female label; every other sex value falls through
    		// to the male label.
    		textView2.setText(AppsCommonUtil.isEqual(sex, "F")?"女":"男");
    		textView3.setText(area);
    		textView4.setText(birthday);
    		textView5.setText(weibo);
    		textView6.setText(phone);
    		textView7.setText(qq);
    		
    		// This closes the dialog on the success path; the failure paths close it elsewhere.
    		dismissLoading();
    	}
    }
    
    @Override
    public void onClick(View v) {
    	// 跳转
    	if(v == touchLayout1) {
    		// Row n opens the editor with editType n−1, so rows 1 to 7 map to types 0 to 6. The
    		// editor gets the same detailArticle reference, which is still null if a row is tapped
    		// before the first load finishes.
    		IDUserCenterEditFragment nextFragment = new IDUserCenterEditFragment(navigationFragment, R.id.fragment_content);
    		nextFragment.editType = 0;
    		nextFragment.fragmentInfo.detailArticle = this.detailArticle;
    		navigationFragment.pushNext(nextFragment, true);
    	}
    	
    	else if(v == touchLayout2) {
    		IDUserCenterEditFragment nextFragment = new IDUserCenterEditFragment(navigationFragment, R.id.fragment_content);
    		nextFragment.editType = 1;
    		nextFragment.fragmentInfo.detailArticle = this.detailArticle;
    		navigationFragment.pushNext(nextFragment, true);
    	}
    	
    	else if(v == touchLayout3) {
    		IDUserCenterEditFragment nextFragment = new IDUserCenterEditFragment(navigationFragment, R.id.fragment_content);
    		nextFragment.editType = 2;
    		nextFragment.fragmentInfo.detailArticle = this.detailArticle;
    		navigationFragment.pushNext(nextFragment, true);
    	}
    	
    	else if(v == touchLayout4) {
    		IDUserCenterEditFragment nextFragment = new IDUserCenterEditFragment(navigationFragment, R.id.fragment_content);
    		nextFragment.editType = 3;
    		nextFragment.fragmentInfo.detailArticle = this.detailArticle;
    		navigationFragment.pushNext(nextFragment, true);
    	}
    	
    	else if(v == touchLayout5) {
    		IDUserCenterEditFragment nextFragment = new IDUserCenterEditFragment(navigationFragment, R.id.fragment_content);
    		nextFragment.editType = 4;
    		nextFragment.fragmentInfo.detailArticle = this.detailArticle;
    		navigationFragment.pushNext(nextFragment, true);
    	}
    	
    	else if(v == touchLayout6) {
    		IDUserCenterEditFragment nextFragment = new IDUserCenterEditFragment(navigationFragment, R.id.fragment_content);
    		nextFragment.editType = 5;
    		nextFragment.fragmentInfo.detailArticle = this.detailArticle;
    		navigationFragment.pushNext(nextFragment, true);
    	}
    	
    	else if(v == touchLayout7) {
    		IDUserCenterEditFragment nextFragment = new IDUserCenterEditFragment(navigationFragment, R.id.fragment_content);
    		nextFragment.editType = 6;
    		nextFragment.fragmentInfo.detailArticle = this.detailArticle;
    		navigationFragment.pushNext(nextFragment, true);
    	}
    }
    
    @Override
    public void httpRequestDidFinish(AppsHttpRequest request, String action, String resultArrayJson, String customData) {
        final String json = AppsCommonUtil.replaceCallback(resultArrayJson, "null");
        if(customData.equals("DetailData")){
            // Parsing runs in the background callback, and its return value becomes the data given
            // to the foreground callback that updates the widgets.
            AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
                public Object callback() {
                	return AppsArticle.toAppsArticle(json);
                }
            }, new AppsSynCallback.ForegroundCallback() {
                public void callback(Object data) {
                	// This local shadows the field, and the field is overwritten only once the
                	// cast yields a non-null article; a failed cast is caught and leaves the local
                	// null.
                	AppsArticle detailArticle = null;
                	try {
                		if(data != null) {
                			detailArticle = (AppsArticle)data;
                			if(detailArticle != null) {
                				IDUserCenterPersonalInfoFragment.this.detailArticle = detailArticle;
                        		updateUI();
                        	}
                		}
                	}
                	catch(Exception e) {
                		e.printStackTrace();
                	}
                	
                	// Null here means updateUI never ran and never dismissed the dialog, so it is
                	// closed here instead.
                	if(detailArticle == null) {
                		dismissLoading();
                	}
                }
            });
            
        }
    }
    
    @Override
    public void httpRequestDidFail(AppsHttpRequest request, String action, String customData) {
        // dismiss dialog
        new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 500 ms after the failure on the Looper of the thread that created the
				// Handler, so httpRequestDidFail must be called on a thread that has one.
				dismissLoading();
			}}, 500);
    }
    
	@Override
	public void onCancelLoadingDialog() {
		// Aborts the pending load when the user cancels the loading dialog.
		request1.cancelRequest();
	}
    
}
