/*
 * Shows one article page: a detail cache seeds the article in onCreate, each resume redraws any
 * cached copy and posts a fresh fetch, and a loading dialog shows only when nothing is cached.
 * Each response comes back through httpRequestDidFinish and is routed by the key string given to
 * request.post. The article result is parsed in AppsSynCallback's background step, then stored in
 * detailArticle, drawn by updateUI and written back to the cache. Favouriting and commenting
 * require login. Sharing first downloads the cover image, and cancelling the waiting toast clears
 * wantToShare so the share screen is skipped.
 */
package com.drareno.tabs.main.designer;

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

public class IDDesignerDynamicDetailFragment extends AppsPageFragment 
{
	/**
	 * Sent as the "types" value of the favourite request and set as the comment fragment's
	 * fragmentInfo.types.
	 */
	private static final String ARTICLE_TYPE = "article";
	private View view;
	private ScrollView contentLayout;
	private TextView titleTextView;
	private TextView timeTextView;
	private WebView contentWebView;
	private Button favouriteButton;
	private LinearLayout postCommentLayout;
	private AppsCommentListCell customCommentListView;
	/**
	 * Null until onCreate finds a cached copy or a fetched response parses; updateUI and the click
	 * handlers check for null, and requestFavourite is reached only after that check in onClick.
	 */
	private AppsArticle detailArticle = null;
	/**
	 * A single list reused across redraws: updateUI clears and refills it, then hands it to the
	 * comment list cell.
	 */
	private List<AppsComment> dataSource = new ArrayList<AppsComment>();
	/**
	 * Set true when a share starts and false by onCancelToast; the cover-image callback checks it
	 * before opening the share screen.
	 */
	private boolean wantToShare = false;
	
	public IDDesignerDynamicDetailFragment(AppsRootFragment navigationFragment,
			int rootLayoutId) 
	{
		super(navigationFragment, rootLayoutId);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		setTitle("作品展示");
		// A cached article is drawn at once, and the fetch below still runs; animated is true only
		// when nothing is cached, so the loading dialog appears only on an empty page.
		if (detailArticle != null) updateUI();		
		this.requestData(detailArticle == null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		view = inflater.inflate(R.layout.fragment_designer_dynamic_detail, container, false);
		initView();
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Map<String, String> params = this.generateParams(true);
		// Built from the same path and parameters that requestData posts, so the lookup matches
		// the entry httpRequestDidFinish saves under request.absoluteUrl. The second key part, the
		// fragment id plus a fixed suffix, is the same string used there.
		String url = this.request.toUrl("visitor/cms/article/get.htm", params);
		this.detailArticle = AppsCacheManager.defaultManager().fromDetailCache(this.getActivity(), url, this.fragmentInfo.getId() + "-" + "dddd");
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Cancels any pending post so its callback does not run once the fragment is gone.
		this.request.cancelRequest();
	}
	
	public void initView() 
	{
		this.favouriteButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.favouriteButton, this);
		this.contentLayout = AppsUIFactory.defaultFactory().findScrollViewById(view, R.id.contentLayout);
		this.titleTextView = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.titleTextView);
		this.timeTextView = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.timeTextView);
		this.contentWebView = AppsUIFactory.defaultFactory().findWebViewById(view, R.id.contentWebView);
		// The article body is HTML shown in this WebView, so its scripts are allowed to run.
		this.contentWebView.getSettings().setJavaScriptEnabled(true);
		this.postCommentLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(view, R.id.postCommentLayout, this);
		this.customCommentListView = (AppsCommentListCell)AppsUIFactory.defaultFactory().findViewById(view, R.id.containerLayout);
		// Image links open in the image browser once downloaded; other links load normally
		this.contentWebView.setWebViewClient(new WebViewClient() 
		{
			// Returns true for a link whose suffix suffixIsImage accepts, because the link is
			// handled by downloading the image. Empty and non-image URLs go to the default
			// WebViewClient behaviour.
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				boolean flag = true;
				if (!AppsCommonUtil.stringIsEmpty(url)) 
				{
					String suffix = AppsCommonUtil.getSuffix(url);
					if (AppsCommonUtil.suffixIsImage(suffix)) 
					{
						IDDesignerDynamicDetailFragment.this.showLoadingToast(AppsCommonUtil.getString(IDDesignerDynamicDetailFragment.this.getActivity(), R.string.str_app_downloading), IDDesignerDynamicDetailFragment.this);
						new AppsImageLoader().loadBitmap(IDDesignerDynamicDetailFragment.this.getActivity(), url, url, new AppsImageLoader.ImageCallback() 
						{
							@Override
							public void imageLoaded(Object obj, String imageUrl) 
							{
								// A null result means the download failed, so a failure toast
								// shows for 1500 ms instead of opening the browser.
								if (obj != null) 
								{
									try 
									{
										IDDesignerDynamicDetailFragment.this.dismissToast();
										Intent intent = new Intent(IDDesignerDynamicDetailFragment.this.getActivity(), IDBrowserActivity.class);
										// The browser activity gets the image URL, not the loaded
										// bitmap.
										intent.putExtra("imagePath", imageUrl);
										IDDesignerDynamicDetailFragment.this.getActivity().startActivity(intent);
									} 
									catch (Exception e) 
									{
										e.printStackTrace();
									}
								} 
								else 
								{
									try 
									{
										IDDesignerDynamicDetailFragment.this.showToast(AppsCommonUtil.getString(IDDesignerDynamicDetailFragment.this.getActivity(), R.string.str_app_downloading_fail), 1500);
									} 
									catch (Exception e) 
									{
										e.printStackTrace();
									}
								}
							}
						}, true);
					} 
					else 
					{
						flag = super.shouldOverrideUrlLoading(view, url);
					}
				} 
				else 
				{
					flag = super.shouldOverrideUrlLoading(view, url);
				}
				return flag;
			}

			@Override
			public void onPageFinished(WebView view, String url) 
			{
				super.onPageFinished(view, url);
				AppsLog.e("------- onPageFinished -------", "-------");
				// This is where the loading dialog from requestData closes after a successful
				// fetch. The article handler dismisses it only when parsing gives no article, so
				// the dialog stays up until the HTML has rendered.
				dismissLoading();
			}
		});
	}
	
	public Map<String, String> generateParams(boolean refresh) 
	{
		// The article id comes from fragmentInfo and the member id from the current session; both
		// are sent with every article fetch.
		String id = this.fragmentInfo.getId();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("memberId", IDSessionCenter.getCurrentMemberId(this.getActivity()));
		return params;
	}
	
	public void requestData(boolean animated) 
	{
		Map<String, String> params = this.generateParams(true);
		if (animated) this.showLoadingDialog(AppsCommonUtil.getString(this.getActivity(), R.string.str_app_loading), this);
		// The "requestData" tag is compared in httpRequestDidFinish to pick the article handler.
		this.request.post(this, "visitor/cms/article/get.htm", params, "requestData");
	}
	
	public void doPostComment() 
	{
		if (this.detailArticle != null) 
		{
			AppsFragment fragment = new IDMainCommentFragment(this.navigationFragment, R.id.fragment_content);
			fragment.fragmentInfo.setId(this.detailArticle.getId());
			fragment.fragmentInfo.types = ARTICLE_TYPE;
			// Registering this fragment as the refresh target lets the comment page call
			// appsRefreshFragment, which refetches the article with its new comments.
			fragment.setAppsRefreshFragment(this);
			this.navigationFragment.pushNext(fragment, true);
		} 
	}
	
	public void requestFavourite() 
	{
		// Requires a loaded article; onClick checks login and a non-null detailArticle before
		// calling here.
		String id = this.detailArticle.getId();
		Map<String, String> params = new HashMap<String, String>();
		params.put("articleId", id);
		params.put("memberId", IDSessionCenter.getCurrentMemberId(this.getActivity()));
		params.put("types", ARTICLE_TYPE);
		this.showLoadingDialog(AppsCommonUtil.getString(this.getActivity(), R.string.str_app_submiting), this);
		this.request.post(this, "visitor/cms/article/createam.htm", params, "requestFavourite");
	}

	@Override
	public void onClick(View v) 
	{
		// The base class handles the click first; the checks below add this page's actions.
		this.dispatchOnClick(v);
		if (v == this.postCommentLayout) 
		{
			if (this.checkLogin()) this.doPostComment();
		} 
		else if (v == this.favouriteButton) 
		{
			// Taps before the article loads are ignored, because requestFavourite needs its id.
			if (this.checkLogin() && this.detailArticle != null) this.requestFavourite();
		}
	}
	
	private void updateUI() 
	{
		if (this.detailArticle != null) 
		{
			String title = this.detailArticle.getTitle();
			String content = this.detailArticle.getContent();
			String publishDate = this.detailArticle.getPublishDate();
			int collect = this.detailArticle.getCollect();
			
			this.titleTextView.setText(title);
			this.timeTextView.setText(publishDate + " 发布");			
			// An empty base URL is used with the raw HTML; when the page finishes, onPageFinished
			// dismisses the loading dialog.
			this.contentWebView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
			
			this.contentLayout.setVisibility(View.VISIBLE);
			this.favouriteButton.setVisibility(View.VISIBLE);
			
			// A collect of 1 means already favourited, so the button is disabled. A logged-out
			// user always gets an enabled button: with collect 1 the first call disables it and
			// the second re-enables it.
			this.updateFavouriteUI(collect == 1);
			if (!IDSessionCenter.isLogin(this.getActivity())) this.updateFavouriteUI(false);

			dataSource.clear();
			dataSource.addAll(detailArticle.getComments());
			this.customCommentListView.setDataSource(dataSource, this.navigationFragment);
		}
	}
	
	public void updateFavouriteUI(boolean flag) 
	{
		// The button stays enabled only while the article is not favourited.
		this.favouriteButton.setEnabled(!flag);
	}

	@Override
	public void httpRequestDidFinish(final AppsHttpRequest request, final String action, final String responseData, final String key) 
	{
		final String json = AppsCommonUtil.replaceCallback(responseData, "null");
		// key is the tag given to request.post, which routes each response to its handler.
		if (key.equals("requestData")) 
		{
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() 
			{
				@Override
				public Object callback() 
				{
					return AppsArticle.toAppsArticle(json);
				}
			}, new AppsSynCallback.ForegroundCallback() 
			{
				@Override
				public void callback(Object obj) 
				{
					// This local shadows the field, so only a non-null parse result replaces the
					// shown article.
					AppsArticle detailArticle = null;
					try 
					{
						if (obj != null) 
						{
							detailArticle = (AppsArticle)obj;
							if (detailArticle != null) 
							{
								IDDesignerDynamicDetailFragment.this.detailArticle = detailArticle;
								IDDesignerDynamicDetailFragment.this.updateUI();
							}
							// The stale entry is cleared and the fresh JSON saved under the same
							// URL and key that onCreate reads, so the next visit starts from this
							// copy.
							AppsCacheManager.defaultManager().clearAll(IDDesignerDynamicDetailFragment.this.getActivity(), request.absoluteUrl, IDDesignerDynamicDetailFragment.this.fragmentInfo.getId() + "-" + "dddd");
							AppsCacheManager.defaultManager().save(IDDesignerDynamicDetailFragment.this.getActivity(), request.absoluteUrl, IDDesignerDynamicDetailFragment.this.fragmentInfo.getId() + "-" + "dddd", json, 0);
						}
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					// Closes the dialog only when no article came back; after a success, the
					// WebView's onPageFinished closes it.
					if (detailArticle == null) IDDesignerDynamicDetailFragment.this.dismissLoading();
				}
			});
		} 
		else if (key.equals("requestFavourite")) 
		{
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() 
			{
				@Override
				public Object callback() 
				{
					return AppsBaseDTO.filterStatusResponse(json);
				}
			}, new AppsSynCallback.ForegroundCallback() 
			{
				@Override
				public void callback(Object obj) 
				{
					boolean success = false;
					try 
					{
						if (obj != null) 
						{
							@SuppressWarnings("unchecked") 
							Map<String, Object> map = (Map<String, Object>)obj;
							Integer status = AppsCommonUtil.objToInt(map.get("status"));
							// Only status 1 counts as success; any exception while reading the map
							// leaves success false, so the failure toast shows.
							if (status == 1) success = true;
						}
					} 
					catch (Exception e)
					{
						e.printStackTrace();
					}
					IDDesignerDynamicDetailFragment.this.dismissLoading();
					IDDesignerDynamicDetailFragment.this.showToast(success ? AppsCommonUtil.getString(IDDesignerDynamicDetailFragment.this.getActivity(), R.string.str_fav_success) : AppsCommonUtil.getString(IDDesignerDynamicDetailFragment.this.getActivity(), R.string.str_fav_fail), 2000);
					if (success) 
					{
						// Disables the button at once, then refetches without a dialog so the
						// article's collect value and comments are current.
						IDDesignerDynamicDetailFragment.this.updateFavouriteUI(success);
						IDDesignerDynamicDetailFragment.this.requestData(false);
					}
				}
			});
		}
	}

	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action, String key) 
	{
		// Any failed request, article or favourite, gets the same treatment: close the dialog and
		// show an error toast for 2000 ms.
		this.dismissLoading();
		this.showToast(AppsCommonUtil.getString(this.getActivity(), R.string.str_app_loading_error), 2000);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
	}

	@Override
	public void onCancelLoadingDialog() 
	{
		this.dismissLoading();
		// Dismissing the dialog also cancels the request, so its response is never handled.
		this.request.cancelRequest();
	}

	@Override
	public void uCanShareHere() 
	{
		// Reads the cover image from detailArticle, so sharing needs a loaded article.
		String imageUrl = this.detailArticle.getCoverImg();
		this.wantToShare = true;
		this.showLoadingToast(AppsCommonUtil.getString(this.getActivity(), R.string.str_app_waiting), this);
		new AppsImageLoader().loadBitmap(this.getActivity(), imageUrl, imageUrl, new AppsImageLoader.ImageCallback()
		{
			@Override
			public void imageLoaded(Object obj, String imageUrl) 
			{
				// If the fragment has left its activity by the time the image arrives, nothing
				// else runs.
				if (IDDesignerDynamicDetailFragment.this.getActivity() == null) return;
				if (obj != null) 
				{
					// A downloaded cover is saved under "cachedImages". Sharing still goes ahead
					// after a failed download, passing the cover URL.
					AppsImageFactory.getInstance().saveImageToLocal(IDDesignerDynamicDetailFragment.this.getActivity(), (Bitmap)obj, imageUrl, "cachedImages");
				}
				if (IDDesignerDynamicDetailFragment.this.wantToShare) 
				{
					IDDesignerDynamicDetailFragment.this.dismissToast();
					Intent intent = new Intent(IDDesignerDynamicDetailFragment.this.getActivity(), AppsWeiboActivity.class);
					intent.putExtra("shareContent", IDDesignerDynamicDetailFragment.this.detailArticle.getMiniContent());
					intent.putExtra("shareImage", IDDesignerDynamicDetailFragment.this.detailArticle.getCoverImg());
					IDDesignerDynamicDetailFragment.this.getActivity().startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onCancelToast() 
	{
		// Cancelling the waiting toast clears the flag, so the pending image callback does not
		// open the share screen.
		this.wantToShare = false;
	}

	@Override
	public void appsRefreshFragment(AppsFragment targetFragment) 
	{
		// Called by the comment fragment after a post; refetches with the loading dialog shown.
		this.requestData(true);
	}
	
}
