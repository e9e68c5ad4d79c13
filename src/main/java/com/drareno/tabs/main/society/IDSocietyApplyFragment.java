/*
 * Shows a form for applying to join a society, prefills it from the member's profile, and submits
 * it. On first resume, initDetailData posts a request keyed "DetailData" through detailRequest.
 * httpRequestDidFinish routes the reply by that key, parses an AppsArticle in the background,
 * stores it in detailArticle and fills the fields through updateUI. The submit button sits in the
 * navigation title bar rather than in this fragment's view, so initView, onResume, onStop and
 * onDestroy add, show, hide and remove it along with the page. Pressing it validates the fields
 * and asks for confirmation; submit then posts with key "submit", and a status of 1 in the reply
 * pushes IDSocietyApplySuccessFragment.
 */
package com.drareno.tabs.main.society;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.drareno.R;
import com.drareno.activity.IDBrowserActivity;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsPageFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.common.IDSessionCenter;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsImageLoader;
import com.drareno.utilities.AppsImageLoader.ImageCallback;
import com.drareno.utilities.AppsLog;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsSynCallback.BackgroundCallback;
import com.drareno.utilities.AppsSynCallback.ForegroundCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.views.AppsRoundAngleWebView;
import com.drareno.vo.AppsArticle;
import com.drareno.vo.AppsBaseDTO;

import java.util.HashMap;
import java.util.Map;

public class IDSocietyApplyFragment extends AppsPageFragment {
	private View view;
	/**
	 * Container for the submit button, looked up in the title bar rather than in this fragment's
	 * own view; it is null until initView runs, which is why every lifecycle method checks it
	 * first.
	 */
	private RelativeLayout applyLayout;
	private Button applyButton;
	private ScrollView contentLayout;
	private EditText textView1;
	private EditText textView2;
	private EditText textView3;
	private EditText textView4;
	private EditText textView5;
	private EditText textView6;
	private AppsRoundAngleWebView contentWebView;

	/**
	 * Null until a detail reply parses; onResume treats that null as the sign that the profile
	 * still has to be fetched, so a failed fetch is tried again on the next resume.
	 */
	private AppsArticle detailArticle = null;
	/**
	 * Kept apart from the inherited request, which submit posts on, so the detail fetch and the
	 * submission use separate request objects and can be cancelled separately.
	 */
	private AppsHttpRequest detailRequest = new AppsHttpRequest();

	@Override
	public void onResume() {
		super.onResume();
		setTitle("申请加入");
		// Shows the title-bar button again when the page comes back to the front after onStop hid
		// it.
		if (applyLayout != null) {
			applyLayout.setVisibility(View.VISIBLE);
		}
		if (detailArticle == null) {
			initDetailData();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only hidden, not removed, so a later onResume can show the same view again; removal
		// waits for onDestroy.
		if (applyLayout != null) {
			applyLayout.setVisibility(View.GONE);
		}
	}

	public IDSocietyApplyFragment(AppsRootFragment naviFragment, int containerId) {
		super(naviFragment, containerId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_main_society_apply,
				container, false);
		initView();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The container is a child of the title bar, not of this fragment's view, so it would stay
		// there after the page is gone unless it is removed explicitly.
		RelativeLayout titleBarView = (RelativeLayout) this.getNavigationView();
		if (applyLayout != null) {
			titleBarView.removeView(applyLayout);
		}
	}

	public void initView() {
		contentLayout = AppsUIFactory.defaultFactory()
				.findScrollViewById(view, R.id.contentLayout);
		textView1 = AppsUIFactory.defaultFactory().findEditTextById(
				view, R.id.textView1);
		textView2 = AppsUIFactory.defaultFactory().findEditTextById(
				view, R.id.textView2);
		textView3 = AppsUIFactory.defaultFactory().findEditTextById(
				view, R.id.textView3);
		textView4 = AppsUIFactory.defaultFactory().findEditTextById(
				view, R.id.textView4);
		textView5 = AppsUIFactory.defaultFactory().findEditTextById(
				view, R.id.textView5);
		textView6 = AppsUIFactory.defaultFactory().findEditTextById(
				view, R.id.textView6);

		contentWebView = (AppsRoundAngleWebView) AppsUIFactory
				.defaultFactory().findViewById(view, R.id.contentWebView);
		WebSettings webSettings = contentWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		contentWebView.setWebViewClient(new WebViewClient() {
			// Image links are downloaded and shown in the image browser
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Starts true so an image link is consumed here and the WebView does not navigate
				// to it; other links and empty ones go to the base class, which lets the WebView
				// load them itself.
				boolean rs = true;
				if (!AppsCommonUtil.stringIsEmpty(url)) {
					String suffix = AppsCommonUtil.getSuffix(url);
					if (AppsCommonUtil.suffixIsImage(suffix)) {
						showLoadingToast(AppsCommonUtil.getString(getActivity(),
								R.string.str_app_downloading),
								IDSocietyApplyFragment.this);
						AppsImageLoader loader = new AppsImageLoader();
						loader.loadBitmap(getActivity(), url, url,
								new ImageCallback() {
									@Override
									public void imageLoaded(
											Object bitmapOrDrawable,
											String imagePath) {
										// The download finishes asynchronously, and the fragment
										// may have been detached by then; getActivity would return
										// null and starting the browser would fail.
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
				// Closes the loading dialog opened by initDetailData; when the detail reply
				// parses, that dialog is deliberately left up until here, so it also covers the
				// rendering of the HTML content.
				dismissLoading();
			}
		});
		RelativeLayout titleBarView = (RelativeLayout) this.getNavigationView();
		// Drops a container left over from an earlier initView, as when onCreateView runs again,
		// before setCustomLayout adds a new one.
		if (applyLayout != null) {
			titleBarView.removeView(applyLayout);
		}
		int layoutId = R.layout.view_main_society_apply_submit_button;
		this.setCustomLayout(layoutId);
		// Must come after setCustomLayout, since the container can only be found in the title bar
		// once that layout has been added to it.
		applyLayout = (RelativeLayout) titleBarView
				.findViewById(R.id.applySubmitLayout);
		applyButton = (Button) applyLayout.findViewById(R.id.applySubmitButton);
		applyButton.setText("提交");
		applyButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every click goes to the base class first; the form logic below runs only for the submit
		// button, and only when checkLogin succeeds.
		this.dispatchOnClick(v);
		if (v == applyButton && checkLogin()) {
			final String name = textView1.getText().toString();
			final String area = textView2.getText().toString();
			final String age = textView3.getText().toString();
			final String keyword = textView4.getText().toString();
			final String companyName = textView5.getText().toString();
			final String phone = textView6.getText().toString();
			// Checks run in field order and stop at the first failure, which shows one toast for
			// 1500. For example, with a name but an empty location, only the location prompt
			// appears. Age must also pass matchNumber, and company name is the only optional
			// field.
			if (AppsCommonUtil.stringIsEmpty(name)) {
				this.showToast("请输入您的名称", 1500);
			} else if (AppsCommonUtil.stringIsEmpty(area)) {
				this.showToast("请输入您的所在地", 1500);
			} else if (AppsCommonUtil.stringIsEmpty(age)) {
				this.showToast("请输入您的年龄", 1500);
			} else if (!AppsCommonUtil.matchNumber(age)) {
				this.showToast("年龄必须为数字", 1500);
			} else if (AppsCommonUtil.stringIsEmpty(keyword)) {
				this.showToast("请输入您的职业", 1500);
			} else if (AppsCommonUtil.stringIsEmpty(phone)) {
				this.showToast("请输入您的联系电话", 1500);
			} else {
				if (AppsCommonUtil.stringIsEmpty(companyName)) {
					// An empty company name is written back into the field as a placeholder,
					// because submit reads the fields again instead of using these local copies.
					textView5.setText("无");
				}
				// The negative button has no listener and only closes the dialog; only the
				// positive button calls submit.
				Builder builder = new AlertDialog.Builder(getActivity())
						.setMessage("确定提交申请?")
						.setNegativeButton("取消", null)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										submit();
									}
								});
				builder.show();
			}
		}

	}

	public void initDetailData() {
		// The society id comes from the fragmentInfo the page was opened with, and memberId comes
		// from the current session.
		String id = fragmentInfo.getId();
		String memberId = IDSessionCenter.getCurrentMemberId(getActivity());
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
        params.put("memberId", memberId);
		// The dialog stays open until the reply is handled. It is dismissed at once if parsing
		// yields nothing, by onPageFinished once the content renders, or by httpRequestDidFail.
		this.showLoadingDialog(
				AppsCommonUtil.getString(getActivity(), R.string.str_app_loading), this);
		// The key "DetailData" is what httpRequestDidFinish matches to send the reply to
		// AppsArticle parsing.
		detailRequest.post(this, "visitor/ent/info/contentAndMemberInfo.htm", params,
				"DetailData");
	}

	/**
	 * Fills name, location, occupation and phone from the profile, leaving age and company name
	 * for the member to type. The article content is loaded into the web view as HTML with empty
	 * base and history URLs, and the scroll view is made visible here.
	 */
	private void updateUI() {
		if (detailArticle != null) {
			String name = detailArticle.getName();
			String area = detailArticle.getArea();
			String content = detailArticle.getContent();
			String keyword = detailArticle.getKeyword();
			String phone = detailArticle.getPhone();
			textView1.setText(name);
			textView2.setText(area);
			textView4.setText(keyword);
			textView6.setText(phone);
			contentWebView.loadDataWithBaseURL("", content, "text/html",
					"UTF-8", "");
			contentLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The society id is the one this page was opened with, so a detail request that failed or has
	 * not returned yet does not matter here. Uses the inherited request, not detailRequest.
	 */
	public void submit() {
		String name = textView1.getText().toString();
		String area = textView2.getText().toString();
		String age = textView3.getText().toString();
		String keyword = textView4.getText().toString();
		String companyName = textView5.getText().toString();
		String phone = textView6.getText().toString();
		this.showLoadingDialog(
				AppsCommonUtil.getString(getActivity(), R.string.str_app_submiting), this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		params.put("area", area);
		params.put("age", age);
		params.put("keyword", keyword);
		params.put("phone", phone);
		params.put("companyName", companyName);
		params.put("society", fragmentInfo.getId());
		params.put("memberId",
				IDSessionCenter.getCurrentMemberId(getActivity()));
		// The key "submit" sends the reply to the status check in httpRequestDidFinish.
		request.post(this, "visitor/member/addSociety/check.htm", params,
				"submit");
	}

	@Override
	public void httpRequestDidFinish(AppsHttpRequest r, String requestUrl,
			String result, String key) {
		// The raw reply goes through replaceCallback before either parser sees it; both branches
		// parse in the background callback and touch views only in the foreground one.
		final String json = AppsCommonUtil.replaceCallback(result, "null");
		if (key.equals("submit")) {
			AppsSynCallback.call(new BackgroundCallback() {
				@Override
				public Object callback() {
					return AppsBaseDTO
							.filterStatusResponse(json);
				}
			}, new ForegroundCallback() {
				@Override
				public void callback(final Object rs) {
					// Success needs a result map whose status converts to 1. A null result, a
					// missing status, any other value, or an exception while reading leaves
					// success false. With status 0 and message m, the toast shows m; with no
					// message, it falls back to str_submit_fail.
					boolean success = false;
					String message = null;
					try {
						if (rs != null) {
							final Map<String, Object> aMap = (Map<String, Object>) rs;
							Object statObj = aMap.get("status");
							if (statObj != null) {
								int status = AppsCommonUtil.objToInt(statObj);
								message = AppsCommonUtil.objToString(aMap
										.get("message"));
								if (status == 1) {
									success = true;
								}
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					if (!success) {
						dismissLoading();
						showToast(
								message != null ? message : AppsCommonUtil.getString(getActivity(),
										R.string.str_submit_fail),
								1500);
					} else {
						dismissLoading();
						AppsFragment fragment = new IDSocietyApplySuccessFragment(
								navigationFragment, R.id.fragment_content);
						// Pushes the confirmation page on top of this form; its confirm button
						// later pops both levels.
						navigationFragment.pushNext(fragment, true);
					}
				}
			});
		} else if (key.equals("DetailData")) {
			AppsSynCallback.call(new BackgroundCallback() {
				@Override
				public Object callback() {
					return AppsArticle.toAppsArticle(json);
				}
			}, new ForegroundCallback() {
				@Override
				public void callback(final Object obj) {
					AppsArticle articleInfo = null;
					try {
						if (obj != null) {
							articleInfo = (AppsArticle) obj;
							// Storing the parsed article stops later resumes from fetching again;
							// the loading dialog is left for onPageFinished to close.
							if (articleInfo != null) {
								detailArticle = articleInfo;
								updateUI();
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// Parsing gave nothing, so no content will render and the dialog has to be
					// closed here instead.
					if (articleInfo == null) {
						dismissLoading();
					}
				}
			});
		}
	}

	@Override
	public void httpRequestDidFail(AppsHttpRequest r, String requestUrl,
			String key) {
		// Failures of the detail fetch and of the submission are handled alike; detailArticle
		// stays null, so a failed fetch is tried again on the next onResume.
		dismissLoading();
		dismissToast();
		this.showToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading_error), 1500);
	}
	
	@Override
	public void onCancelToast() {
		// Cancels the inherited request, the one submit posts on; detailRequest is left untouched.
		request.cancelRequest();
	}
}
