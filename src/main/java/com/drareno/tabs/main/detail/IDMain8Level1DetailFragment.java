/*
 * Shows one forum topic by fragmentInfo.id. onCreate loads a cached copy keyed by the get URL and
 * the topic id. onResume draws that copy at once, then posts visitor/cms/article/get.htm.
 * httpRequestDidFinish parses the reply in a background callback, redraws and overwrites the
 * cache. detailArticle is the shared state: updateUI and doPostComment do nothing while it is
 * null. The comment entry needs a login and comes back through appsRefreshFragment, which reloads
 * with the dialog.
 */
package com.drareno.tabs.main.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsPageFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.common.AppsCacheManager;
import com.drareno.common.IDSessionCenter;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsEmotionParser;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsPxUtil;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.views.AppsCommentListCell;
import com.drareno.views.AppsImageView;
import com.drareno.vo.AppsArticle;
import com.drareno.vo.AppsComment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 论坛-话题明细. One forum topic by fragmentInfo.id: title, picture, and the text with its [emojN]
 * tags shown as emoticons, then the comments and the comment entry. The text is plain text, not
 * HTML, so it goes to a TextView instead of a WebView.
 */
public class IDMain8Level1DetailFragment extends AppsPageFragment {

	/**
	 * Handed to the comment screen as fragmentInfo.types for every comment started from this page.
	 */
	private static final String TYPES_TAG = "article";

	private View view;
	private ScrollView contentLayout;
	private TextView titleTextView;
	private TextView timeTextView;
	private AppsImageView coverImageView;
	private TextView contentTextView;
	private LinearLayout postCommentLayout;
	private AppsCommentListCell customCommentListView;

	// 从服务端获取到的原始数据
	private AppsArticle detailArticle = null;
	// 页面加载的数据源
	private List<AppsComment> dataSource = new ArrayList<AppsComment>();

	public IDMain8Level1DetailFragment(AppsRootFragment navigationFragment, int layoutViewId) {
		super(navigationFragment, layoutViewId);
	}

	@Override
	public void onResume() {
		super.onResume();
		setTitle("话题正文");
		// A topic found in the cache in onCreate is drawn before any network reply arrives.
		if(detailArticle != null) {
			updateUI();
		}
		// A cached topic is already drawn, so the reload then runs without the dialog.
		requestData(detailArticle == null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_main8_level1_detail, container, false);
		initView();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		request.cancelRequest();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在这里从缓存中获取数据
		Map<String, String> params = generateParams();
		// Built from the same path and parameter map that requestData posts.
		String urlString = request.toUrl("visitor/cms/article/get.htm", params);
		// The key must stay identical to the one used in clearAll and save below.
		detailArticle = AppsCacheManager.defaultManager().fromDetailCache(getActivity(), urlString, fragmentInfo.getId() + "-" + "888888");
	}

	public void initView() {
		contentLayout = AppsUIFactory.defaultFactory().findScrollViewById(view, R.id.contentLayout);
		titleTextView = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.titleTextView);
		timeTextView = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.timeTextView);
		coverImageView = (AppsImageView) AppsUIFactory.defaultFactory().findViewById(view, R.id.coverImageView);
		contentTextView = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.contentTextView);
		postCommentLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(view, R.id.postCommentLayout, this);
		customCommentListView = (AppsCommentListCell) AppsUIFactory.defaultFactory().findViewById(view, R.id.containerLayout);
	}

	/**
	 * 生成请求参数
	 */
	public Map<String, String> generateParams() {
		Map<String, String> requestParams = new HashMap<String, String>();
		// The same map feeds both the cache URL in onCreate and the POST, so a parameter added
		// here also changes the cache lookup URL.
		requestParams.put("id", fragmentInfo.getId());
		requestParams.put("memberId", IDSessionCenter.getCurrentMemberId(getActivity()));
		return requestParams;
	}

	/**
	 * 发起请求从服务端获取正文数据
	 */
	public void requestData(boolean mask) {
		Map<String, String> params = generateParams();
		if(mask) {
			// This fragment is the dialog's cancel listener, so cancelling the dialog reaches
			// onCancelLoadingDialog. With mask false, the request runs with no dialog.
			showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading), this);
		}
		// httpRequestDidFinish only acts on the tag requestData. Any other tag would leave the
		// reply unhandled and the dialog open.
		request.post(this, "visitor/cms/article/get.htm", params, "requestData");
	}

	@Override
	public void onClick(View v) {
		// dispatchOnClick gets every click first. Only the comment entry is then handled here.
		dispatchOnClick(v);
		if(v == postCommentLayout) {
			if(checkLogin()) {
				doPostComment();
			}
		}
	}

	/**
	 * 执行评论操作
	 */
	public void doPostComment() {
		// Until a topic is loaded there is no article id to pass on, so a tap on the comment entry
		// does nothing.
		if(detailArticle != null) {
			// The comment screen calls appsRefreshFragment after posting, which reloads this page.
			IDMainCommentFragment fragment = new IDMainCommentFragment(navigationFragment, R.id.fragment_content);
			fragment.fragmentInfo.setId(detailArticle.getId());
			fragment.fragmentInfo.types = TYPES_TAG;
			fragment.setAppsRefreshFragment(this);
			navigationFragment.pushNext(fragment, true);
		}
	}

	/**
	 * 数据加载完成以后更新UI
	 */
	private void updateUI() {
		if(detailArticle != null) {
			String imageUrl = detailArticle.getCoverImg();
			titleTextView.setText(detailArticle.getTitle());
			timeTextView.setText(detailArticle.getPublishDate() + " 发布");
			// A topic may have been posted without a picture.
			if(AppsCommonUtil.stringIsEmpty(imageUrl)) {
				coverImageView.setVisibility(View.GONE);
			} else {
				coverImageView.setVisibility(View.VISIBLE);
				coverImageView.startLoadImage(imageUrl, 0, true);
			}
			// 将表情标签转换成表情
			contentTextView.setText(AppsEmotionParser.getInstance(getActivity()).strToSmiley(detailArticle.getContent(), AppsPxUtil.dip2px(getActivity(), 17.0f)));
			contentLayout.setVisibility(View.VISIBLE);
			// load comment
			dataSource.clear();
			dataSource.addAll(detailArticle.getComments());
			customCommentListView.setDataSource(dataSource, navigationFragment);
		}
	}

	@Override
	public void appsRefreshFragment(AppsFragment sourceFragment) {
		requestData(true);
	}

	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String requestURL, String responseStr, String tag) {
		final String json = AppsCommonUtil.replaceCallback(responseStr, "null");
		if(tag.equals("requestData")) {
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				@Override
				public Object callback() {
					// Parsing runs in the background callback. A null result is treated as a
					// failed parse in the foreground callback.
					return AppsArticle.toAppsArticle(json);
				}
			}, new AppsSynCallback.ForegroundCallback() {
				@Override
				public void callback(Object result) {
					// On a null result, detailArticle keeps the cached or earlier topic, the
					// screen is left as drawn and the cache is untouched.
					if(result != null) {
						try {
							detailArticle = (AppsArticle) result;
							updateUI();
							// The cache is replaced only after a successful parse.
							AppsCacheManager.defaultManager().clearAll(getActivity(), request.absoluteUrl, fragmentInfo.getId() + "-" + "888888");
							AppsCacheManager.defaultManager().save(getActivity(), request.absoluteUrl, fragmentInfo.getId() + "-" + "888888", json, 0);
						} catch (Exception e) { e.printStackTrace(); }
					}
					// Runs after a success, a null parse or a caught exception, so the dialog
					// closes in each of those cases.
					dismissLoading();
				}
			});
		}
	}

	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String requestURL, String tag) {
		// A failed load leaves whatever was drawn from the cache on screen.
		dismissLoading();
	}

	@Override
	public void onCancelLoadingDialog() {
		dismissLoading();
		// Closing the dialog also abandons the request.
		request.cancelRequest();
	}
}
