/*
 * Shows one article's detail page: onCreate tries to read a cached copy of the article, and
 * onResume renders any cached copy and then posts a request to the server, showing a blocking
 * loading dialog only when nothing was cached. The server reply is parsed off the main thread
 * through AppsSynCallback, stored in detailArticle, rendered by updateUI and written back to the
 * cache under an id-based key. Taps on the comment bar and the favourite button first pass
 * checkLogin; a successful favourite disables the button and quietly requests the detail again.
 * The WebView intercepts image links, downloads them and opens them in IDBrowserActivity, and
 * sharing loads the cover image before opening the Weibo share screen.
 */
package com.drareno.tabs.main.society;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.activity.IDBrowserActivity;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsPageFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.common.AppsCacheManager;
import com.drareno.common.IDSessionCenter;
import com.drareno.tabs.main.detail.IDMainCommentFragment;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsImageLoader;
import com.drareno.utilities.AppsLog;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.views.AppsCommentListCell;
import com.drareno.vo.AppsArticle;
import com.drareno.vo.AppsBaseDTO;
import com.drareno.vo.AppsComment;
import com.drareno.weibo.AppsWeiboActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 首页-文章明细
public class IDSocietyDynamicDetailFragment extends AppsPageFragment {
	
	/**
	 * Sent as the "types" value with favourite requests and set on the comment fragment, so both
	 * tag the target as an article.
	 */
	private static final String TYPES_TAG = "article";

	private View view;
	private Button favouriteButton;
	private ScrollView contentLayout;	
	private TextView titleTextView;
	private TextView timeTextView;
	private WebView contentWebView;
	private LinearLayout postCommentLayout;
	/**
	 * Found under the containerLayout id and cast to AppsCommentListCell; updateUI hands it
	 * dataSource each time the article is rendered.
	 */
	private AppsCommentListCell customCommentListView;

	// 从服务端获取到的原始数据
	private AppsArticle detailArticle = null; 
	// 页面加载的数据源
	private List<AppsComment> dataSource = new ArrayList<AppsComment>();
	// 图片加载完成后是否转发微博
	private boolean wantToShare = false;

	
	/**
	 * class methods
	 */
	public IDSocietyDynamicDetailFragment(AppsRootFragment navigationFragment, int layoutViewId) {
		super(navigationFragment, layoutViewId);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setTitle("动态正文");
		// A cached article read in onCreate is shown at once, so the page has content before the
		// network reply arrives.
		if(detailArticle != null) {
			updateUI();
		}
		// The server is always asked again; the loading dialog appears only when no cached article
		// exists, e.g. a first visit with an empty cache passes true.
		requestData(detailArticle == null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {	
		view = inflater.inflate(R.layout.fragment_society_dynamic_detail, container, false);
		initView();
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the pending call on the shared request object when the fragment is destroyed.
		request.cancelRequest();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在这里从缓存中获取数据
		Map<String, String> params = generateParams(true);
		// The cache lookup key is this URL (endpoint plus id and memberId params) together with
		// the article id and a fixed suffix; httpRequestDidFinish saves under request.absoluteUrl
		// and the same id-based key.
		String urlString = request.toUrl("visitor/cms/article/get.htm", params);
		// Leaves detailArticle null when nothing is cached, which onResume uses to choose whether
		// to show the loading dialog.
		detailArticle = AppsCacheManager.defaultManager().fromDetailCache(getActivity(), urlString, fragmentInfo.getId() + "-" + "666666");
	}
	
	public void initView() {
		// find view by id
		favouriteButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.favouriteButton, this);
		contentLayout = AppsUIFactory.defaultFactory().findScrollViewById(view, R.id.contentLayout);
		titleTextView = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.titleTextView);
		timeTextView = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.timeTextView);
		contentWebView = AppsUIFactory.defaultFactory().findWebViewById(view, R.id.contentWebView);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		// Passing this lets taps on the layout reach onClick, which compares the view against this
		// field.
		postCommentLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(view, R.id.postCommentLayout, this);
		customCommentListView = (AppsCommentListCell) AppsUIFactory.defaultFactory().findViewById(view, R.id.containerLayout);

		contentWebView.setWebViewClient(new WebViewClient(){
			/**
			 * 拦截图片链接
			 */
			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// Defaults to true, meaning the WebView does not load the URL itself; only image
				// links keep this value, and other links fall back to the default WebViewClient
				// behaviour.
				boolean result = true;
				if(!AppsCommonUtil.stringIsEmpty(url)) {
					String suffix = AppsCommonUtil.getSuffix(url);
					// Image links, judged only by the URL's suffix, are downloaded behind a toast
					// instead of being navigated to.
					if(AppsCommonUtil.suffixIsImage(suffix)) {
						showLoadingToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_downloading), IDSocietyDynamicDetailFragment.this);
						AppsImageLoader imageLoader = new AppsImageLoader();
						imageLoader.loadBitmap(getActivity(), url, url, new AppsImageLoader.ImageCallback(){
							@Override
							public void imageLoaded(Object obj, String imageUrl) {
								// A non-null result means the download succeeded; the URL, not the
								// bitmap, is passed to IDBrowserActivity as imagePath.
								if(obj != null) {
									// If the fragment has detached before the download finishes,
									// getActivity() returns null and the resulting exception is
									// caught here.
									try {
										dismissToast();
										Intent intent = new Intent(getActivity(), IDBrowserActivity.class);
										intent.putExtra("imagePath", imageUrl);
										getActivity().startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									try {
										showToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_downloading_fail), 1500);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, true);
					} else {
						result = super.shouldOverrideUrlLoading(view, url);
					}
				} else {
					result = super.shouldOverrideUrlLoading(view, url);
				}
				return result;
			}
			
			/**
			 * 完成页面加载
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				AppsLog.e("------- onPageFinished -------", "-------");
				// The loading dialog closes only once the HTML has rendered, which is why the
				// successful detail branch in httpRequestDidFinish never dismisses it itself.
				dismissLoading();
			}
		});
	}
	
	/**
	 * 生成请求参数
	 * @param clear
	 * @return
	 */
	public Map<String, String> generateParams(boolean clear) {
		// The same id and current member id map serves both the cache lookup in onCreate and
		// requestData.
		String articleId = fragmentInfo.getId();
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("id", articleId);
		requestParams.put("memberId", IDSessionCenter.getCurrentMemberId(getActivity()));
		return requestParams;
	}

	/**
	 * 发起请求从服务端获取正文数据
	 */
	public void requestData(boolean mask) {
		Map<String, String> params = generateParams(true);
		if(mask) {
			showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading), this);
		}
		// The tag "requestData" selects the article-parsing branch in httpRequestDidFinish.
		request.post(this, "visitor/cms/article/get.htm", params, "requestData");
	}
	
	/**
	 * 发送请求收藏
	 */
	public void requestFavourite() {
		// Reads detailArticle without a null check; onClick calls this only after confirming the
		// article is loaded.
		String articleId = detailArticle.getId();
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("articleId", articleId);
		requestParams.put("memberId", IDSessionCenter.getCurrentMemberId(getActivity()));
		requestParams.put("types", TYPES_TAG);
		showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_submiting), this);
		// The tag "requestFavourite" routes the reply to the status-checking branch in
		// httpRequestDidFinish.
		request.post(this, "visitor/cms/article/createam.htm", requestParams, "requestFavourite");
	}
	
	/**
	 * 单击
	 */
	@Override
	public void onClick(View v) {
		// Base-class click handling runs first, before the view comparisons below.
		dispatchOnClick(v);
		if(v == postCommentLayout) {
			// checkLogin gates both actions; doPostComment checks for a loaded article itself,
			// while the favourite branch checks it here.
			if (checkLogin()) {
				doPostComment();
			}
		} else if(v == favouriteButton) {
			if(checkLogin()) {
				if(detailArticle != null) {
					requestFavourite();
				}
			}
		}
	}
	
	/**
	 * 执行评论操作
	 */
	public void doPostComment() {
		if(detailArticle != null) {
			// Registering this fragment as the refresh target lets the comment page call
			// appsRefreshFragment, which reloads the article with the dialog.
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
			String title = detailArticle.getTitle();
			String content = detailArticle.getContent();
			String dateStr = detailArticle.getPublishDate();
			// Only a collect value of 1 marks the article as favourited and disables the button;
			// any other value leaves it enabled.
			int isFavourite = detailArticle.getCollect();
			// set text 
			titleTextView.setText(title);
			timeTextView.setText(dateStr + " 发布");
			// load html data
			contentWebView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
			// show ui
			contentLayout.setVisibility(View.VISIBLE);
			favouriteButton.setVisibility(View.VISIBLE);
			// update favourite ui
			updateFavouriteUI(isFavourite == 1 ? true : false);
			// Logged-out users always get an enabled button regardless of the collect flag, so
			// tapping it leads to checkLogin.
			if(!IDSessionCenter.isLogin(getActivity())) {
				updateFavouriteUI(false);
			}
			// load comment
			dataSource.clear();
			// Clearing first keeps comments from doubling when updateUI runs twice, e.g. the
			// cached render and then the server render started by onResume.
			dataSource.addAll(detailArticle.getComments());
			customCommentListView.setDataSource(dataSource, navigationFragment);
		}
	}
	
	/**
	 * 根据是否收藏更新收藏按钮状态
	 * @param isFavourite
	 */
	public void updateFavouriteUI(boolean isFavourite) {
		// true disables the button so an already favourited article cannot be submitted again;
		// false enables it.
		favouriteButton.setEnabled(isFavourite ? false : true);
	}

	/**
	 * 发送转发微博请求
	 */
	@Override
	public void uCanShareHere() {
		String urlString = detailArticle.getCoverImg();
		// onCancelToast clears this flag, so cancelling the waiting toast stops the share screen
		// from opening when the image arrives later.
		wantToShare = true;
		showLoadingToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_waiting), this);
		new AppsImageLoader().loadBitmap(getActivity(), urlString, urlString, new AppsImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Object obj, String imageUrl) {
				// The fragment may have detached while the image was loading.
				if(getActivity() == null) return;
				if(obj != null) {
					// Only a successful download is saved under cachedImages; the share screen
					// still opens after a failed download if wantToShare is set.
					AppsImageFactory.getInstance().saveImageToLocal(getActivity(), (Bitmap) obj, imageUrl, "cachedImages");
				}
				if(wantToShare) {
					dismissToast();
					Intent intent = new Intent(getActivity(), AppsWeiboActivity.class);
					intent.putExtra("shareContent", detailArticle.getMiniContent());
					intent.putExtra("shareImage", detailArticle.getCoverImg());
					getActivity().startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public void onCancelToast() {
		wantToShare = false;
	}
	
	@Override
	public void appsRefreshFragment(AppsFragment sourceFragment) {
		requestData(true);
	}

	/*
	 * override methods
	 */
	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String requestURL, String responseStr, String tag) {
		// Callback wrapper text in the response is replaced before parsing; both branches parse in
		// the background callback and apply results in the foreground one.
		final String json = AppsCommonUtil.replaceCallback(responseStr, "null");
		if(tag.equals("requestData")) {
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				@Override
				public Object callback() {
					return AppsArticle.toAppsArticle(json);
				}
			}, new AppsSynCallback.ForegroundCallback() {
				@Override
				public void callback(Object result) {
					AppsArticle detail = null;
					if(result != null) {
						try {
							detail = (AppsArticle) result;
							if(detail != null) {
								detailArticle = detail;
								updateUI();
							}
							// Old cache entries for this article are cleared before the fresh JSON
							// is saved with page 0, so the next onCreate reads only the latest
							// reply.
							AppsCacheManager.defaultManager().clearAll(getActivity(), request.absoluteUrl, fragmentInfo.getId() + "-" + "666666");
							AppsCacheManager.defaultManager().save(getActivity(), request.absoluteUrl, fragmentInfo.getId() + "-" + "666666", json, 0);
						} catch (Exception e) { e.printStackTrace(); }
					}
					// When nothing was parsed no page will load to fire onPageFinished, so the
					// dialog is dismissed here instead.
					if(detail == null) {
						dismissLoading();
					}
				}
			});
		} else if(tag.equals("requestFavourite")) {
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				@Override
				public Object callback() {
					return AppsBaseDTO.filterStatusResponse(json);
				}
			}, new AppsSynCallback.ForegroundCallback() {
				@Override
				public void callback(Object result) {
					boolean success = false;
					if(result != null) {
						try {
							@SuppressWarnings("unchecked")
							Map<String, Object> m = (Map<String, Object>) result;
							Integer status = AppsCommonUtil.objToInt(m.get("status"));
							// Only status 1 counts as success; a missing status or a cast failure
							// leaves success false.
							success = (status == 1 ? true : false);
						} catch (Exception e) { e.printStackTrace(); }
					}
					dismissLoading();
					showToast(success ? AppsCommonUtil.getString(getActivity(), R.string.str_fav_success) : AppsCommonUtil.getString(getActivity(), R.string.str_fav_fail), 2000);
					if(success) {
						// Disables the button right away, before the refreshed detail arrives.
						updateFavouriteUI(success);
						requestData(false); // 收藏成功以后异步更新一下详情
					}
				}
			});
		}
	}

	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String requestURL, String tag) {
		// A failure only hides the dialog; any cached article already shown stays on screen.
		dismissLoading();
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) { }
	
	@Override
	public void onCancelLoadingDialog() {
		dismissLoading();
		// Cancelling the dialog also abandons the pending request.
		request.cancelRequest();
	}
}
