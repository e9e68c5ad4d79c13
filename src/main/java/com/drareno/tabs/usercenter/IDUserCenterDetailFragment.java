/*
 * Shows another member's profile as a read-only page. onCreate computes the scaled sizes, and
 * initView applies them to a shared layout whose editable rows and title bar are hidden. onResume
 * fetches the profile for fragmentInfo's id the first time. After that it redraws from the cached
 * detailArticle, which is filled by parsing the reply in the background. Once data is loaded, the
 * enter button opens the designer's main page, and tapping the photo downloads the avatar and
 * opens it in IDBrowserActivity.
 */
package com.drareno.tabs.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.activity.IDBrowserActivity;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsNormalFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.tabs.main.designer.IDDesignerMainPageFragment;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsImageLoader;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.views.AppsUserCenterSmallRoundAngleImageView;
import com.drareno.vo.AppsArticle;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户资料详情
 */
public class IDUserCenterDetailFragment extends AppsNormalFragment implements View.OnClickListener {
	
	/**
	 * Made visible by updateUI once profile data has been applied.
	 */
	private ScrollView containerScrollView;	// 容器
	/**
	 * 昵称
	 * 职业
	 * 所属地区
	 * 社团
	 * 公司
	 */
	private TextView nicknameTextView;
	private TextView positionTextView;
	private TextView areaTextView;
	private TextView societyTextView;
	private TextView companyTextView;
	
	private Button enterButton;		// 进入设计师作品集
	private RelativeLayout photoLayout;	// 头像
	private AppsUserCenterSmallRoundAngleImageView photoImageView;	// 头像
	
	/**
	 * 头像尺寸
	 * Vip尺寸
	 * 点击区域尺寸
	 * 进入设计师作品集按钮尺寸
	 */
	private int[] photoSize;
	/**
	 * Each size array holds the width at index 0 and the height at index 1, as returned by fitSize
	 * and applied to layout params in initView.
	 */
	private int[] vipSize;
	private int[] touchSize;
	private int[] enterButtonSize;
	
	/**
	 * 点击区域
	 */
	private RelativeLayout touchLayout1;
	private RelativeLayout touchLayout2;
	private RelativeLayout touchLayout3;
	private RelativeLayout touchLayout4;
	private RelativeLayout touchLayout5;
	
	private ImageView vipImageView; // VIP图标
	
	/**
	 * Null until the first successful response. onResume uses it to choose between fetching and
	 * redrawing, and the enter and photo taps do nothing while it is null.
	 */
	private AppsArticle detailArticle = null;	// 详情数据
	
	public IDUserCenterDetailFragment(AppsRootFragment frag,int containerId) {
		super(frag,containerId);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Design sizes are passed through fitSize once per fragment; initView reads these arrays,
		// so onCreate must run before onCreateView.
		photoSize = AppsCommonUtil.fitSize(getActivity(), 128, 128);
		vipSize = AppsCommonUtil.fitSize(getActivity(), 28, 28);
		touchSize = AppsCommonUtil.fitSize(getActivity(), 302, 42);
		enterButtonSize = AppsCommonUtil.fitSize(getActivity(), 300, 43);
		enterButtonSize = AppsCommonUtil.fitSize(getActivity(), 300, 43);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_user_center, container, false);
		initView(v); // 初始化UI
		// 始终隐藏软键盘
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return v;
	}
	
	@Override
	public void onDestroy() {
		// Cancels any profile request still pending when the fragment is destroyed.
		request.cancelRequest();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setTitle("TA的资料");
		// Example: the first resume fetches from the server. Returning after the designer page was
		// pushed only redraws from the cached article, with no new request.
		if(detailArticle == null){
			initData();
		}else{
			updateUI();
		}
	}
	
	/**
	 * 初始化View
	 * @param view
	 */
	public void initView(View view){
		containerScrollView = AppsUIFactory.defaultFactory().findScrollViewById(view, R.id.containerScrollView);
		vipImageView = AppsUIFactory.defaultFactory().findImageViewById(view, R.id.vipImageView);
		photoImageView = (AppsUserCenterSmallRoundAngleImageView) AppsUIFactory.defaultFactory().findViewById(view, R.id.photoImageView);

		enterButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.enterButton, this);
		// The touchLayout0 row acts as the photo area, and its clicks open the full-size avatar.
		photoLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.touchLayout0, this);
		touchLayout1 = AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.touchLayout1, this);
		touchLayout2 = AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.touchLayout2, this);
		touchLayout3 = AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.touchLayout3, this);
		touchLayout4 = AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.touchLayout4, this);
		touchLayout5 = AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.touchLayout5, this);
		
		nicknameTextView = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.textView1);
		positionTextView = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.textView2);
		areaTextView = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.textView3);
		societyTextView = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.textView4);
		companyTextView = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.textView5);
		
		// The layout also holds the title bar and the rows only IDUserCenterDetailActivity reads.
		((View) view.findViewById(R.id.backButton).getParent()).setVisibility(View.GONE);
		// Hides each editText's parent row, so only the text rows for this page remain.
		for (int id : new int[] { R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5, R.id.editText6, R.id.editText7, R.id.editText8, R.id.editText9 })
			((View) view.findViewById(id).getParent()).setVisibility(View.GONE);
		
		// The casts depend on each view's parent type in the layout; a different parent would
		// throw ClassCastException here.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) photoLayout.getLayoutParams();
		params.width = photoSize[0];
		params.height= photoSize[1];
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) vipImageView.getLayoutParams();
		params2.width = vipSize[0];
		params2.height= vipSize[1];
		
		LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) touchLayout1.getLayoutParams();
		params3.width = touchSize[0];
		params3.height= touchSize[1];
		LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) touchLayout2.getLayoutParams();
		params4.width = touchSize[0];
		params4.height= touchSize[1];
		LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) touchLayout3.getLayoutParams();
		params5.width = touchSize[0];
		params5.height= touchSize[1];
		LinearLayout.LayoutParams params6 = (LinearLayout.LayoutParams) touchLayout4.getLayoutParams();
		params6.width = touchSize[0];
		params6.height= touchSize[1];
		LinearLayout.LayoutParams params7 = (LinearLayout.LayoutParams) touchLayout5.getLayoutParams();
		params7.width = touchSize[0];
		params7.height= touchSize[1];
		
		LinearLayout.LayoutParams params8 = (LinearLayout.LayoutParams) enterButton.getLayoutParams();
		params8.width = enterButtonSize[0];
		params8.height= enterButtonSize[1];
	}
	
	/**
	 * 初始化数据
	 */
	public void initData(){
		// Without an id no request is made and no dialog is shown, so the page stays as inflated.
		String memberId = fragmentInfo.getId();
		if(!AppsCommonUtil.stringIsEmpty(memberId)){
			showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading), this);
			Map<String, String> params = new HashMap<String, String>();
			// The same member id is sent under both keys.
			params.put("memberId", memberId);
	        params.put("id", memberId);
			// The loading dialog was given this as its listener, so cancelling it reaches
			// onCancelLoadingDialog and cancels this request.
			request.post(IDUserCenterDetailFragment.this, "visitor/designer/info/get.htm", params, "detail");
		}
	}
	
	/**
	 * 更新界面
	 */
	public void updateUI(){
		// Does nothing while no article has been loaded.
		if(detailArticle != null){
			containerScrollView.setVisibility(View.VISIBLE);
			String nickname = detailArticle.getName();
			String area = detailArticle.getArea();
			String society = detailArticle.getSociety();
			String company = detailArticle.getCompany();
			String photoUrl = detailArticle.getIcon();
			// The occupation row is filled from the keyword field, and the avatar comes from the
			// icon URL.
			String position = detailArticle.getKeyword();
			Integer isVip = detailArticle.getStatus();
			nicknameTextView.setText(nickname);
			positionTextView.setText(position);
			areaTextView.setText(area);
			societyTextView.setText(society);
			companyTextView.setText(company);
			// The load callback ignores its result; the image view is given the URL and handles
			// the display.
			photoImageView.startLoadImage(photoUrl, 1, true, new AppsImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Object drawableOrBitmap, String url) {
				}
			});
			// Status 2 (a certified designer) shows the VIP icon; any other value hides it. A null
			// status would throw on unboxing.
			if(isVip != 2){
				vipImageView.setVisibility(View.GONE);
			}else{
				vipImageView.setVisibility(View.VISIBLE);
			}
			// Closes the loading dialog on the success path; the failure paths close it in the
			// response callbacks.
			dismissLoading();
		}
	}
	
	@Override
	public void onClick(View v){
		super.onClick(v);
		if(v == enterButton){
			if(detailArticle != null){
				AppsFragment detailFrag = new IDDesignerMainPageFragment(navigationFragment, R.id.fragment_content);
				detailFrag.fragmentInfo.setId(detailArticle.getId());
				detailFrag.fragmentInfo.setColumnId("24");
				// Only reached when an article is loaded, so the pushed page always gets a member
				// id.
				navigationFragment.pushNext(detailFrag, true);
			}
		}else if(v == photoLayout){
			if(detailArticle != null){
				String imagePath = detailArticle.getIcon();
				if(!AppsCommonUtil.stringIsEmpty(imagePath)){
					// Only an icon path whose suffix counts as an image starts a download; any
					// other path makes the tap do nothing.
					String suffix = AppsCommonUtil.getSuffix(imagePath);
					if (AppsCommonUtil.suffixIsImage(suffix)) {
						showLoadingToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_downloading), this);
						new AppsImageLoader().loadBitmap(getActivity(), imagePath, imagePath, new AppsImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Object drawableOrBitmap, String url) {
								// A loaded bitmap closes the toast and passes the URL to
								// IDBrowserActivity as "imagePath"; a null result shows the
								// download-failed toast instead.
								if(drawableOrBitmap != null){
									dismissToast();
									Intent intent = new Intent(getActivity(), IDBrowserActivity.class);
									intent.putExtra("imagePath", url);
									getActivity().startActivity(intent);
								}else{
									showToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_downloading_fail), 1500);
								}
							}
						},true);
					}
				}
			}
		}
	}
	
	@Override
	public void httpRequestDidFinish(final AppsHttpRequest request,final String action,String responseString,String tag){
		final String json = AppsCommonUtil.replaceCallback(responseString, "null");
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			@Override
			public Object callback() {
				// Parses off the main thread; a reply that cannot be parsed is expected to come
				// back as null.
				return AppsArticle.toAppsArticle(json);	// 后台解析回调
			}
		}, new AppsSynCallback.ForegroundCallback() {
			@Override
			public void callback(Object result) {
				AppsArticle article = null;
				try{
					if(result != null){
						article = (AppsArticle) result;
						if(article != null){
							detailArticle = article;
							updateUI();
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				// When no article was produced, updateUI never ran, so the dialog is closed here
				// and detailArticle keeps its earlier value.
				if(article == null){
					dismissLoading();
				}
			}
		});
	}
	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action,String tag) {
		// Only closes the dialog. detailArticle stays unchanged, so if it is still null the next
		// onResume fetches again.
		dismissLoading();
	}
	
	@Override
	public void onCancelLoadingDialog(){
		request.cancelRequest();
	}
}
