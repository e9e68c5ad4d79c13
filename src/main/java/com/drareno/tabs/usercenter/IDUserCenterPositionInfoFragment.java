/*
 * Shows the signed-in member's work details (company, keyword and trade) as three tappable rows,
 * each of which opens an edit screen. It posts the same endpoint with the same parameters as
 * IDUserCenterPersonalInfoFragment, and initData reloads it on every onResume.
 * httpRequestDidFinish parses the reply into detailArticle and calls updateUI, which fills the
 * labels and closes the loading dialog. onClick passes that object to IDUserCenterEditFragment
 * with editType 7, 8 or 9.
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

public class IDUserCenterPositionInfoFragment  extends AppsNormalFragment implements View.OnClickListener {
	
	private View view;
	
    private ScrollView containerScrollView;
    
    /**
     * Tappable rows; onClick identifies each one by reference, and its position picks the editType
     * passed on.
     */
    private RelativeLayout touchLayout1;
    private RelativeLayout touchLayout2;
    private RelativeLayout touchLayout3;
    
    /**
     * Labels filled by updateUI: 1 company, 2 keyword, 3 trade.
     */
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    
    /**
     * Last parsed profile; it is null until the first reply parses, and a failed parse keeps the
     * previous value.
     */
    private AppsArticle detailArticle = null; 
    /**
     * A single reused request object, cancelled both before each new load and when the loading
     * dialog is cancelled.
     */
    private AppsHttpRequest request1 = new AppsHttpRequest();
    
    
    public IDUserCenterPositionInfoFragment(AppsRootFragment rootFragment, int containerViewId) {
		super(rootFragment, containerViewId);
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.fragement_user_center_position_info, container, false);  	
        initView(view);
        return view;
    }  
    
    @Override
    public void onResume() {
        super.onResume();
		// Reloads on each resume, so values changed in the edit screen appear on return.
		initData(true);
		setTitle("职业信息");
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
	
    	touchLayout1 = AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.touchLayout1, this);
    	touchLayout2 = AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.touchLayout2, this);
    	touchLayout3 = AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.touchLayout3, this);
    	
    	textView1 = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.textView1);
    	textView2 = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.textView2);
    	textView3 = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.textView3);
    	
    	// Width comes from index 0 and height from index 1, and both are applied to all three rows
    	// before the view is returned.
    	int[] resultSize = AppsCommonUtil.fitSize(getActivity(), 302, 42);
		touchLayout1.getLayoutParams().width = resultSize[0];
		touchLayout1.getLayoutParams().height = resultSize[1];
		touchLayout2.getLayoutParams().width = resultSize[0];
		touchLayout2.getLayoutParams().height = resultSize[1];
		touchLayout3.getLayoutParams().width = resultSize[0];
		touchLayout3.getLayoutParams().height = resultSize[1];
    }
    
	public void initData(boolean showDialog) {
		if (showDialog) {
            // Passing the fragment here matches its onCancelLoadingDialog override, which aborts
            // request1.
            showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading), this);
        }
        
        Map<String, String> parameters = new HashMap<String, String>();
    	parameters.put("memberId", IDSessionCenter.getCurrentMemberId(getActivity()));
    	// Both keys carry the member's own id, the same as on the personal profile page.
    	parameters.put("id", IDSessionCenter.getCurrentMemberId(getActivity()));
    	// Cancelling first keeps a quick resume from leaving two overlapping loads.
    	request1.cancelRequest();
    	// Only the "DetailData" tag is handled in httpRequestDidFinish.
    	request1.post(this, "visitor/designer/info/get.htm", parameters, "DetailData");
        
    }
    
    public void updateUI() {
    	// Without parsed data, the widgets are left as they are.
    	if(detailArticle != null) {
    		// 赋值
    		containerScrollView.setVisibility(View.VISIBLE);
    		String company = detailArticle.getCompany();
    		String keyword = detailArticle.getKeyword();
    		String trade = detailArticle.getTrade();
    		
    		textView1.setText(company);
    		textView2.setText(keyword);
    		textView3.setText(trade);
    		
    		dismissLoading();
    	}
    }
    
    @Override
    public void onClick(View v) {
    	// 跳转
    	if(v == touchLayout1) {
    		// Rows 1 to 3 map to editTypes 7 to 9, continuing after the 0 to 6 used by the
    		// personal profile page. The reference passed on is null if a row is tapped before the
    		// first load finishes.
    		IDUserCenterEditFragment nextFragment = new IDUserCenterEditFragment(navigationFragment, R.id.fragment_content);
    		nextFragment.editType = 7;
    		nextFragment.fragmentInfo.detailArticle = this.detailArticle;
    		navigationFragment.pushNext(nextFragment, true);
    	}
    	
    	else if(v == touchLayout2) {
    		IDUserCenterEditFragment nextFragment = new IDUserCenterEditFragment(navigationFragment, R.id.fragment_content);
    		nextFragment.editType = 8;
    		nextFragment.fragmentInfo.detailArticle = this.detailArticle;
    		navigationFragment.pushNext(nextFragment, true);
    	}
    	
    	else if(v == touchLayout3) {
    		IDUserCenterEditFragment nextFragment = new IDUserCenterEditFragment(navigationFragment, R.id.fragment_content);
    		nextFragment.editType = 9;
    		nextFragment.fragmentInfo.detailArticle = this.detailArticle;
    		navigationFragment.pushNext(nextFragment, true);
    	}
    }
    
    @Override
    public void httpRequestDidFinish(AppsHttpRequest request, String action, String resultArrayJson, String customData) {
        final String json = AppsCommonUtil.replaceCallback(resultArrayJson, "null");
        if(customData.equals("DetailData")){
            // The background callback parses, and its result is handed to the foreground callback.
            AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
                public Object callback() {
                	return AppsArticle.toAppsArticle(json);
                }
            }, new AppsSynCallback.ForegroundCallback() {
                public void callback(Object data) {
                	// This local shadows the field, which is replaced only by a non-null article;
                	// a failed cast is caught and leaves the local null.
                	AppsArticle detailArticle = null;
                	try {
                		if(data != null) {
                			detailArticle = (AppsArticle)data;
                			if(detailArticle != null) {
                				IDUserCenterPositionInfoFragment.this.detailArticle = detailArticle;
                        		updateUI();
                        	}
                		}
                	}
                	catch(Exception e) {
                		e.printStackTrace();
                	}
                	
                	// When nothing was rendered, updateUI never closed the dialog, so it is closed
                	// here.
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
				// Runs 500 ms after the failure on the creating thread's Looper, which must exist
				// when httpRequestDidFail is called.
				dismissLoading();
			}}, 500);
    }
    
	@Override
	public void onCancelLoadingDialog() {
		// Cancelling the loading dialog aborts the pending load.
		request1.cancelRequest();
	}
    
}
