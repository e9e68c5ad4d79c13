/*
 * Shows a society's details from the AppsArticle that the opener stores in
 * fragmentInfo.detailArticle; no fetch is made for it here. initView binds the views, sets up the
 * web view, then calls updateUI to fill name, location, web link and HTML content. The location
 * button opens a map page with the society's coordinates, name and address.
 */
package com.drareno.tabs.main.society;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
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
import com.drareno.utilities.AppsImageLoader.ImageCallback;
import com.drareno.utilities.AppsLog;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.views.AppsRoundAngleWebView;
import com.drareno.vo.AppsArticle;

public class IDSocietyDetailFragment extends AppsPageFragment {
	private View view;
	private ScrollView contentLayout;
	private LinearLayout locationButton;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private LinearLayout contentWebViewLayout;
	private TextView textView7;
	private AppsRoundAngleWebView contentWebView;

	/**
	 * Copied from fragmentInfo in initView; updateUI and the location button depend on the creator
	 * of this page having set it.
	 */
	private AppsArticle detailArticle = null;

	public IDSocietyDetailFragment(AppsRootFragment naviFragment, int containerId) {
		super(naviFragment, containerId);
	}

	@Override
	public void onResume() {
		super.onResume();
		setTitle("详细资料");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_main_society_detail,
				container, false);
		initView();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		request.cancelRequest();
	}

	public void initView() {
		// Read before the views are bound; if it is null, the updateUI call at the end of this
		// method does nothing and the views keep their layout defaults.
		detailArticle = fragmentInfo.detailArticle;
		contentLayout = AppsUIFactory.defaultFactory()
				.findScrollViewById(view, R.id.contentLayout);
		locationButton = AppsUIFactory.defaultFactory()
				.findLinearLayoutById(view, R.id.locationButton, this);
		textView1 = AppsUIFactory.defaultFactory().findTextViewById(
				view, R.id.textView1);
		textView2 = AppsUIFactory.defaultFactory().findTextViewById(
				view, R.id.textView2);
		textView3 = AppsUIFactory.defaultFactory().findTextViewById(
				view, R.id.textView3);
		contentWebViewLayout = AppsUIFactory.defaultFactory()
				.findLinearLayoutById(view, R.id.contentWebViewLayout, this);
		textView7 = AppsUIFactory.defaultFactory().findTextViewById(
				view, R.id.textView7);

		contentWebView = (AppsRoundAngleWebView) AppsUIFactory
				.defaultFactory().findViewById(view, R.id.contentWebView);
		WebSettings webSettings = contentWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		contentWebView.setWebViewClient(new WebViewClient() {
			// Image links are downloaded and shown in the image browser
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// An image link returns true so the WebView stays on the page while the picture
				// downloads; other links and empty ones go to the base class, which lets the
				// WebView load them.
				boolean rs = true;
				if (!AppsCommonUtil.stringIsEmpty(url)) {
					String suffix = AppsCommonUtil.getSuffix(url);
					if (AppsCommonUtil.suffixIsImage(suffix)) {
						showLoadingToast(AppsCommonUtil.getString(getActivity(),
								R.string.str_app_downloading),
								IDSocietyDetailFragment.this);
						AppsImageLoader loader = new AppsImageLoader();
						loader.loadBitmap(getActivity(), url, url,
								new ImageCallback() {
									@Override
									public void imageLoaded(
											Object bitmapOrDrawable,
											String imagePath) {
										// The image callback can arrive after the fragment has
										// been detached, when getActivity is null and no activity
										// can be started.
										if (getActivity() == null) return;
										if (bitmapOrDrawable != null) {
											dismissToast();
											Intent mIntent = new Intent(
													getActivity(),
													IDBrowserActivity.class);
											mIntent.putExtra("imagePath",
													imagePath);
											getActivity().startActivity(mIntent);
										} else {
											showToast(
													AppsCommonUtil
															.getString(
																	getActivity(),
																	R.string.str_app_downloading_fail),
													1500);
										}
									}
								}, true);
					} else {
						rs = super.shouldOverrideUrlLoading(view, url);
					}
				} else {
					rs = super.shouldOverrideUrlLoading(view, url);
				}
				return rs;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				AppsLog.e("------- onPageFinished -------", "-------");
				// Closes the inherited loading indicator once the HTML has finished rendering.
				dismissLoading();
			}
		});
		updateUI();
	}

	@Override
	public void onClick(View v) {
		// Base click handling runs first; only the location button leads to another page from
		// here.
		this.dispatchOnClick(v);
		if (v == locationButton) {
			AppsFragment fragment = new IDMain3Level2EnterpriseDetailMapFragment(
					navigationFragment, R.id.fragment_content);
			// Coordinates are converted with objToDouble, and detailArticle is read without a null
			// check, so this path requires the article to have been supplied.
			fragment.fragmentInfo.latitude = AppsCommonUtil
					.objToDouble(detailArticle.getLatitude());
			fragment.fragmentInfo.longitude = AppsCommonUtil
					.objToDouble(detailArticle.getLongitude());
			fragment.fragmentInfo.name = detailArticle.getName();
			fragment.fragmentInfo.address = detailArticle.getAddress();
			// The map page is pushed on top of this one into the same content container.
			navigationFragment.pushNext(fragment, true);
		}
	}

	private void updateUI() {
		if (detailArticle != null) {
			String name = detailArticle.getName();
			String area = detailArticle.getArea();
			String content = detailArticle.getContent();
			String webLink = detailArticle.getWebLink();
			textView1.setText(name);
			textView2.setText(area);
			textView3.setText(webLink);
			// Empty content hides both the web view's container and its label textView7, so the
			// whole section disappears; the content is still passed to the web view either way.
			if (AppsCommonUtil.stringIsEmpty(content)) {
				contentWebViewLayout.setVisibility(View.GONE);
				textView7.setVisibility(View.GONE);
			} else {
				contentWebViewLayout.setVisibility(View.VISIBLE);
				textView7.setVisibility(View.VISIBLE);
			}
			contentWebView.loadDataWithBaseURL("", content, "text/html",
					"UTF-8", "");
			contentLayout.setVisibility(View.VISIBLE);
		}
	}
}
