/*
 * Edits the member's profile description and saves it to the server. onCreateView inflates the
 * layout, and initView wires the views and adds a save button to the navigation view. updateUI
 * then fills the text box with the stored sign. The save button is shown in onResume, hidden in
 * onStop and removed in onDestroy. On click, the text is checked for length and posted with the
 * rest of the profile, and httpRequestDidFinish parses the reply off the main thread, shows a
 * toast and pops the page after a delay.
 */
package com.drareno.tabs.usercenter;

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
import android.widget.TextView;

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

public class IDUserCenterEditDescFragment extends AppsNormalFragment {

	public int editType = -1;

	public IDUserCenterEditDescFragment(AppsRootFragment navigationFragment,
			int fragmentResId) {
		super(navigationFragment, fragmentResId);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragement_user_center_desc_edit,
				container, false);

		// initView must run before updateUI, because updateUI writes into editText, which initView
		// assigns.
		initView(view);

		updateUI();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		this.setTitle("编辑简介");
		tipTextView.setText("请不要超过100个字");
		// The save button lives in the navigation view, not in this fragment's layout, so it is
		// made visible again each time this fragment resumes.
		submitButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Hiding the button here keeps it from staying visible in the navigation view while this
		// fragment is stopped.
		submitButton.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		RelativeLayout rootLayout = (RelativeLayout) this
				.getNavigationView();
		// The button is detached from the navigation view here, since destroying this fragment's
		// own layout does not remove it.
		rootLayout.removeView(submitButton);

		AppsCommonUtil.hideKeyboard(this.getActivity(), editText.getWindowToken());
	}

	public void initView(View view) {
		editText=AppsUIFactory.defaultFactory().findEditTextById(view, R.id.editText);
		tipTextView=AppsUIFactory.defaultFactory().findTextViewById(view, R.id.tipTextView);
		touchLayout=AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.touchLayout1, null);
		
		submitButton = new Button(getActivity());
		submitButton.setTextSize(14);
		submitButton.setGravity(Gravity.CENTER);
		submitButton.setPadding(0, 0, 0, 0);
		submitButton.setTextColor(Color.parseColor("#ffffff"));
		// getSelector builds the button's state-dependent background from the two bitmaps.
		StateListDrawable ret = AppsCommonUtil
				.getSelector(
						new Bitmap[] {
								AppsImageFactory.getInstance().getBitmap(
										getActivity(), R.drawable.design_c_112),
								AppsImageFactory
										.getInstance()
										.getBitmap(getActivity(),
												R.drawable.design_c_112_2) });

		submitButton.setBackgroundDrawable(ret);
		submitButton.setText("保存");

		RelativeLayout rootLayout = (RelativeLayout) this
				.getNavigationView();
		rootLayout.removeView(submitButton);
		// The button is 50 by 28 dp, right-aligned with a 10 dp margin and vertically centred in
		// the navigation view.
		RelativeLayout.LayoutParams relPa = new RelativeLayout.LayoutParams(
				AppsPxUtil.dip2px(getActivity(), 50),
				AppsPxUtil.dip2px(getActivity(), 28));
		relPa.rightMargin = AppsPxUtil.dip2px(getActivity(), 10f);
		relPa.addRule(RelativeLayout.CENTER_VERTICAL);
		relPa.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		rootLayout.addView(submitButton, relPa);

		submitButton.setOnClickListener(this);

		// fitSize scales the 291-wide design sizes to the screen and returns width at index 0 and
		// height at index 1; the edit box and touch area share the 291 by 251 size.
		int tipArray[] = AppsCommonUtil.fitSize(getActivity(), 291, 41);
		int editArray[] = AppsCommonUtil.fitSize(getActivity(), 291, 251);
		
		touchLayout.getLayoutParams().width = editArray[0];
		touchLayout.getLayoutParams().height = editArray[1];
		tipTextView.getLayoutParams().width = tipArray[0];
		tipTextView.getLayoutParams().height = tipArray[1];
		editText.getLayoutParams().width = editArray[0];
		editText.getLayoutParams().height = editArray[1];
	}

	public void updateUI() {
		// When no profile is loaded, the edit box keeps whatever text the layout gives it.
		if (fragmentInfo.detailArticle != null) {
			String sign = fragmentInfo.detailArticle.getSign();
			editText.setText(sign);
		}
	}
	
	/**
	 * Every stored profile field is sent again, with only the sign replaced by the edited text, so
	 * the update request carries the whole profile.
	 */
	public void submit(){
		String name = fragmentInfo.detailArticle.getName();
		String area = fragmentInfo.detailArticle.getArea();
		String date = fragmentInfo.detailArticle.getBirthday();
		String sex = fragmentInfo.detailArticle.getSex();
		String weibo = fragmentInfo.detailArticle.getWeibo();
		String company = fragmentInfo.detailArticle.getCompany();
		String keyword =fragmentInfo.detailArticle.getKeyword();
		String trade = fragmentInfo.detailArticle.getTrade();
		String phone = fragmentInfo.detailArticle.getPhone();
		String qq =fragmentInfo.detailArticle.getQq();
		String sign =fragmentInfo.detailArticle.getSign();
		sign=editText.getText().toString();

		Map<String,String> ht =new HashMap<String, String>();
		ht.put("memberId", IDSessionCenter.getCurrentMemberId(getActivity()));
		ht.put("sex", sex);
		ht.put("birthday", date);
		ht.put("area", area);
		ht.put("weibo", weibo);
		ht.put("sign", sign);
		ht.put("name", name);
		ht.put("phone", phone);
		ht.put("qq", qq);
		ht.put("keyword", keyword);
		ht.put("company", company);
		ht.put("trade", trade);
	
		// Passing this as the toast listener lets cancelling the loading toast call onCancelToast,
		// which cancels the request.
		showLoadingToast(AppsCommonUtil.getString(getActivity(),R.string.str_app_submiting), this);
		request.post(this,"visitor/designer/info/updateMemberInfo.htm",ht,"submit");
	}

	@Override
	public void onClick(View v) {
		if (v == submitButton) {
			String string=editText.getText().toString();
			// The limit is inclusive: a count of exactly 100 is submitted, while 101 shows a
			// warning and sends nothing.
			if(AppsCommonUtil.getWordCount(string)>100){
				showToast("请不要超过100字", 1500);
			}else{
				submit();
			}
		}

	}

	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action,
			String responseString, final String key) {
		final String json = AppsCommonUtil.replaceCallback(responseString, "null");
		// The JSON is parsed in the background callback, and the resulting map is handled in the
		// foreground callback.
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			public Object callback() {
				Map<String, Object> map = AppsBaseDTO.filterStatusResponse(json);
				return map;
			}
		}, new AppsSynCallback.ForegroundCallback() {
			public void callback(Object result) {
				boolean success = false;
				String message = null;
				try{
				if (result!= null) {	
					Map<String,Object> ht=(Map<String,Object>)result;
						if(ht.get("status")!=null){
						Integer status=AppsCommonUtil.objToInt(ht.get("status"));
						message=AppsCommonUtil.objToString(ht.get("message"));
						// Only status 1 counts as success. A missing status, a null result or an
						// exception while reading the map all fall through to the failure toast.
						if(status==1){
						success=true;
						}
					}
				}
				}catch(Exception e){
					e.printStackTrace();
				}
				if(!success){
					dismissToast();
					// A message from the server takes priority over the built-in failure or
					// success text.
					showToast((message==null?AppsCommonUtil.getString(getActivity(), R.string.str_save_fail):message), 2000);
				}else{
					dismissToast();
					showToast(message==null?AppsCommonUtil.getString(getActivity(), R.string.str_save_success):message, 2000);

					// The pop is delayed by 2000 ms, the same time the success toast is shown. The
					// isResumed check skips the pop if the user has already left this page.
					Handler handler = new Handler();  
					 handler.postDelayed(new Runnable(){  

					    @Override  
					    public void run() {  
						      if (isResumed())
							      navigationFragment.pop();
					    }},2000); 
					
				 
				
				}


			}
		});
	}
	
	public void httpRequestDidFail(AppsHttpRequest request, String action,final String key) {
		// On a network failure the loading toast is replaced by a loading-error toast, and the
		// page stays open for another try.
		dismissToast();
		showToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading_error), 2000);
	}
	
	
	public void onCancelToast() {
		request.cancelRequest();
	}

	/**
	 * This button is created in initView and attached to the navigation view, not to this
	 * fragment's own layout.
	 */
	private Button submitButton;

	private EditText editText;
	private RelativeLayout touchLayout;

	private TextView tipTextView;

	private View view;
}
