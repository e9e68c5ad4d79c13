/*
 * Shows an about-us text screen inside a navigation stack. Each time the fragment resumes, it
 * posts a request with no parameters. When the reply arrives, the status-filtered map is built in
 * the background callback, and its content field is written into the text view in the foreground
 * callback. The loading dialog opened in postRequest is closed in the foreground callback and in
 * httpRequestDidFail. The back button pops this fragment off navigationFragment.
 */
package com.drareno.tabs.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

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

public class IDMoreAboutusFragment extends AppsNormalFragment {

	private Button backButton;
	private TextView contentTextView;
	private View view;

	/**
	 * Passes the owning root fragment and container id to the base class unchanged.
	 */
	public IDMoreAboutusFragment(AppsRootFragment root, int containerId) {
		super(root, containerId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.fragement_more_aboutus, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		setTitle("关于我们");
		// Requesting here rather than in onCreateView means the text is fetched again each time
		// this screen returns to the front, for example after a fragment above it is popped.
		postRequest();
	}

	public void initView(View view) {
		// The fragment is passed as the third argument so that back-button taps reach onClick
		// below.
		this.backButton = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.backButton, this);
		this.contentTextView = AppsUIFactory.defaultFactory().findTextViewById(
				view, R.id.contentTextView);
	}

	public void postRequest() {
		Map<String, String> params = new HashMap<String, String>();
		showLoadingDialog(
				AppsCommonUtil.getString(getActivity(),
						R.string.str_app_waiting), this);
		request.post(this, "visitor/common/property/aboutAs.htm", params,
				"postRequest");
	}

	@Override
	public void onClick(View v) {
		if (v == this.backButton) {
			this.navigationFragment.pop();
		}
	}

	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action,
			final String responseData, String tag) {
		// The response goes through replaceCallback with "null" before parsing. json is final so
		// the anonymous background callback can capture it.
		final String json = AppsCommonUtil.replaceCallback(responseData,
				"null");
		// A response for any other action does nothing here, including leaving the loading dialog
		// open.
		if (action.equals("visitor/common/property/aboutAs.htm")) {
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				@Override
				public Object callback() {
					Map<String, Object> requestResponse = AppsBaseDTO
							.filterStatusResponse(json);
					return requestResponse;
				}
			}, new AppsSynCallback.ForegroundCallback() {
				@SuppressWarnings("unchecked")
				@Override
				public void callback(Object obj) {
					// A null result skips the text update but still reaches dismissLoading below.
					if (obj != null) {
						try {
							Map<String, Object> map = (Map<String, Object>) obj;
							String content = AppsCommonUtil.objToString(map
									.get("content"));
							// An empty content value keeps whatever text the layout already shows
							// instead of blanking it.
							if(!AppsCommonUtil.stringIsEmpty(content)){
								contentTextView.setText(content);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					dismissLoading();
				}
			});
		}
	}

	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action,
			String tag) {
		dismissLoading();
		showToast(AppsCommonUtil.getString(getActivity(),
				R.string.str_app_loading_error), 1500);
	}
}
