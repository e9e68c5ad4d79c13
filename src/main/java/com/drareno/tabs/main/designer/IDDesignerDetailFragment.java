/*
 * Detail page for one article passed in through fragmentInfo, with no fetch of its own.
 * onCreateView inflates the layout and initView binds the views, sets up the WebView client and
 * then calls updateUI to fill name, area, keyword and HTML content. Links in the content that
 * point to images are downloaded and opened in a separate browser activity instead of being
 * navigated to. The location button pushes a map page built from the article's coordinates, name
 * and address.
 */
package com.drareno.tabs.main.designer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.activity.IDBrowserActivity;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsPageFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.tabs.main.detail.IDMain3Level2EnterpriseDetailMapFragment;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsImageLoader;
import com.drareno.utilities.AppsLog;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.views.AppsRoundAngleWebView;
import com.drareno.vo.AppsArticle;

public class IDDesignerDetailFragment extends AppsPageFragment{
	
	/**
	 * Kept as a field because initView finds every child view through it.
	 */
	private View view;
	/**
	 * Stays null when no article was supplied, in which case updateUI leaves every view as the
	 * layout defines it.
	 */
	private AppsArticle detailArticle = null;
	private ScrollView contentLayout;
	private TextView textView1, textView2, textView3, textView7;
	private LinearLayout locationButton, contentWebViewLayout;
	private AppsRoundAngleWebView contentWebView;
	
	public IDDesignerDetailFragment(AppsRootFragment navigationFragement,int layoutId) {
		super(navigationFragement, layoutId);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		super.setTitle("详细资料");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_designer_detail, container, false);
		initView();
		return view;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		request.cancelRequest();
	}
	
	public void initView(){
		// 控件相关
		detailArticle = fragmentInfo.detailArticle;
		contentLayout = AppsUIFactory.defaultFactory().findScrollViewById(view, R.id.contentLayout);
		
		locationButton = AppsUIFactory.defaultFactory().findLinearLayoutById(view, R.id.locationButton, this);
		
		textView1 = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.textView1);
		textView2 = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.textView2);
		textView3 = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.textView3);
		contentWebViewLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(view, R.id.contentWebViewLayout, this);
		textView7 = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.textView7);
		contentWebView = (AppsRoundAngleWebView)AppsUIFactory.defaultFactory().findViewById(view, R.id.contentWebView);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,final String url) {
				// A non-empty link whose suffix suffixIsImage accepts is downloaded and returns
				// true so the WebView does not navigate; every other link falls through to the
				// default handling.
				if(!AppsCommonUtil.stringIsEmpty(url)){
					String suffix = AppsCommonUtil.getSuffix(url);
					if(AppsCommonUtil.suffixIsImage(suffix)){
						showLoadingToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_downloading), IDDesignerDetailFragment.this);
						AppsImageLoader asyncImageLoader = new AppsImageLoader();
						asyncImageLoader.loadBitmap(getActivity(), url, url, new AppsImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Object bitmapOrDrawable, String imageUrl) {
								// The download can finish after the fragment is detached; with no
								// activity it returns without touching the UI.
								if(getActivity() == null) return;
								// On success the downloaded URL goes to IDBrowserActivity as the
								// imagePath extra; on failure a failure toast shows for 1500 ms.
								if(bitmapOrDrawable != null){
									dismissToast();
									Intent intent = new Intent(getActivity(), IDBrowserActivity.class);  
									intent.putExtra("imagePath", imageUrl);
									getActivity().startActivity(intent);
								}else{
									showToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_downloading_fail), 1500);
								}
							}
						}, true);
						return true;
					}
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				AppsLog.e("------- onPageFinished -------", "-------");
				// Closes the loading indicator once the content HTML has finished rendering.
				dismissLoading();
			}
		});
		updateUI();
	}
	
	@Override
	public void onClick(View v){
		// Base click handling runs before the location check.
		super.dispatchOnClick(v);
		if(v == locationButton){
			// Latitude and longitude go through objToDouble before being handed to the map page,
			// which is pushed on the navigation fragment rather than this page.
			AppsFragment f = new IDMain3Level2EnterpriseDetailMapFragment(super.navigationFragment, R.id.fragment_content);
			f.fragmentInfo.latitude = AppsCommonUtil.objToDouble(detailArticle.getLatitude());
			f.fragmentInfo.longitude = AppsCommonUtil.objToDouble(detailArticle.getLongitude());
			f.fragmentInfo.name = detailArticle.getName();
			f.fragmentInfo.address = detailArticle.getAddress();
			super.navigationFragment.pushNext(f, true);
		}
	}
	
	/**
	 * 更新界面
	 */
	private void updateUI(){
		if(detailArticle != null){
			String name = detailArticle.getName();
			String area = detailArticle.getArea();
			String content = detailArticle.getContent();
			String job = detailArticle.getKeyword();
			textView1.setText(name);
			textView2.setText(area);
			textView3.setText(job);
			// An empty content string hides both the web view container and textView7 together.
			if(AppsCommonUtil.stringIsEmpty(content) ){
				contentWebViewLayout.setVisibility(View.GONE);
				textView7.setVisibility(View.GONE);
			}else{
				contentWebViewLayout.setVisibility(View.VISIBLE);
				textView7.setVisibility(View.VISIBLE);
			}
			// The HTML is loaded even when empty; in that case its container is already hidden.
			contentWebView.loadDataWithBaseURL("",content,"text/html", "UTF-8", "");
			// The scroll area is revealed only once an article is present.
			contentLayout.setVisibility(View.VISIBLE);
		}
	}
	
}
