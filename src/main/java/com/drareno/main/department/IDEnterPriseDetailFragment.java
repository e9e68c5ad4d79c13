/*
 * A page that shows one enterprise's record, taken from fragmentInfo.detailArticle. onCreateView
 * inflates the layout and calls initView, which binds the views, configures the WebView and then
 * calls updateUI to fill them. Links in the HTML content that point to images are downloaded and
 * opened in IDBrowserActivity. Other links go to the default WebViewClient handling. The location
 * button pushes a map page built from the article's coordinates, name and address.
 */
package com.drareno.main.department;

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

public class IDEnterPriseDetailFragment extends AppsPageFragment {

	private View view;
	
	private AppsArticle detailArticle = null;
	
	private ScrollView contentLayout;
	
	private LinearLayout locationButton;

	private LinearLayout contentWebViewLayout;
	
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private TextView textView5;
	private TextView textView6;
	private TextView textView7;
	
	private AppsRoundAngleWebView contentWebView;
	
	public IDEnterPriseDetailFragment(AppsRootFragment _navigationFragment, int _containerId) {
		super(_navigationFragment, _containerId);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title is reset on each resume, so it is restored when this page becomes visible
		// again.
		this.setTitle("详细资料");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_enterprise_detail, container, false);
		this.initView();
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any pending request held by the base class when the fragment is destroyed.
		request.cancelRequest();
	}
	
	public void initView() {
		// The article must be set in fragmentInfo before the view is created; if it is null,
		// updateUI leaves every field empty.
		detailArticle = fragmentInfo.detailArticle;

		contentLayout = AppsUIFactory.defaultFactory().findScrollViewById(view, R.id.contentLayout);

		// Passing this registers the fragment as click handler, which is how taps reach onClick
		// below.
		locationButton = AppsUIFactory.defaultFactory().findLinearLayoutById(view, R.id.locationButton, this);

		contentWebViewLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(view, R.id.contentWebViewLayout, this);

		textView1 = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.textView1);
		textView2 = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.textView2);
		textView3 = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.textView3);
		textView4 = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.textView4);
		textView5 = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.textView5);
		textView6 = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.textView6);
		textView7 = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.textView7);

		contentWebView = (AppsRoundAngleWebView) AppsUIFactory.defaultFactory().findViewById(view, R.id.contentWebView);
		// JavaScript is switched on so that scripts inside the HTML content can run.
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, String url) {
				// Returning true means the WebView does not navigate. Image links keep that value,
				// because the image is fetched and shown in a separate activity instead.
				boolean returnValue = true;
				
				if (!AppsCommonUtil.stringIsEmpty(url)) {
					// The URL's suffix decides the case, so an image served without an image
					// extension is treated as a normal link.
					String suffix = AppsCommonUtil.getSuffix(url);
					if (AppsCommonUtil.suffixIsImage(suffix)) {
						showLoadingToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_downloading), IDEnterPriseDetailFragment.this);
						
						AppsImageLoader imageLoader = new AppsImageLoader();
						imageLoader.loadBitmap(getActivity(), url, url, new AppsImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Object obj, String imageName) {
								// The download finishes asynchronously, and the fragment may
								// already be detached by then, which would leave no activity to
								// start or toast from.
								if (getActivity() == null) return;
								if (obj != null) {
									dismissToast();
									
									Intent intent = new Intent(getActivity(), IDBrowserActivity.class);
									// The browser activity receives the name the loader reports
									// for the image, under the key imagePath.
									intent.putExtra("imagePath", imageName);
									getActivity().startActivity(intent);
								} else {
									IDEnterPriseDetailFragment.this.showToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_downloading_fail), 1500);
								}
							}
						}, true);
						
					} else {
						// Non-image and empty URLs get the default WebViewClient result, so the
						// WebView handles them itself.
						returnValue = super.shouldOverrideUrlLoading(view, url);
					}
				} else {
					returnValue = super.shouldOverrideUrlLoading(view, url);
				}
				
				return returnValue;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				AppsLog.e("------- onPageFinished -------", "-------");
				// Hides the loading indicator once the HTML content has rendered.
				IDEnterPriseDetailFragment.this.dismissLoading();
			}
		});
		
		this.updateUI();
	}

	@Override
	public void onClick(View v) {
		// Base-class click handling runs first; only the location button is handled here.
		this.dispatchOnClick(v);
		if (v == locationButton) {
			AppsFragment mapFragment = new IDMain3Level2EnterpriseDetailMapFragment(navigationFragment, R.id.fragment_content);
			// The latitude and longitude are converted from the article's raw values to doubles
			// for the map page.
			mapFragment.fragmentInfo.latitude = AppsCommonUtil.objToDouble(detailArticle.getLatitude());
			mapFragment.fragmentInfo.longitude = AppsCommonUtil.objToDouble(detailArticle.getLongitude());
			mapFragment.fragmentInfo.name = detailArticle.getName();
			mapFragment.fragmentInfo.address = detailArticle.getAddress();
			// Pushing with true goes through the navigation fragment, so the map is shown on top
			// of this page.
			navigationFragment.pushNext(mapFragment, true);
		}
	}

	private void updateUI() {
		if (detailArticle != null) {
			String name = detailArticle.getName();
			String area = detailArticle.getArea();
			String content = detailArticle.getContent();
			String phone = detailArticle.getPhone();
			String address = detailArticle.getAddress();
			String linkMan = detailArticle.getLinkMan();
			String major = detailArticle.getMajor();

			textView1.setText(name);
			textView2.setText(area);
			textView3.setText(major);
			textView4.setText(linkMan);
			textView5.setText(phone);
			textView6.setText(address);

			// With no content, both the web area and textView7 are hidden. Any other text shows
			// both.
			if (AppsCommonUtil.stringIsEmpty(content)) {
				contentWebViewLayout.setVisibility(View.GONE);
				textView7.setVisibility(View.GONE);
			} else {
				contentWebViewLayout.setVisibility(View.VISIBLE);
				textView7.setVisibility(View.VISIBLE);
			}
			// Content is loaded even when empty, so the WebView never keeps HTML from an earlier
			// article.
			contentWebView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
			// The scroll container is made visible only once an article exists and its fields are
			// filled.
			contentLayout.setVisibility(View.VISIBLE);
		}
	}
}
