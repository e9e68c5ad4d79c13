/*
 * Shows a pull-to-refresh news list whose first row is a gallery and whose later rows are built
 * from articles. Both parts are filled first from cache and then by two posts to the same
 * article-list endpoint. onCreate rebuilds both lists from cache, and onCreateView wires the list
 * view and starts a refresh. Each response is parsed in a background callback and applied to the
 * shared lists in a foreground callback. The didload1 and didload2 flags mark the gallery and list
 * requests in flight, and the list only redraws and stops refreshing once both are clear.
 */
package com.drareno.main.news;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.drareno.R;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsPageFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.common.AppsCacheManager;
import com.drareno.pull.lib.AppsPullToRefreshBase;
import com.drareno.pull.lib.AppsPullToRefreshListView;
import com.drareno.tabs.main.society.IDSocietyDynamicDetailFragment;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsLog;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.vo.AppsArticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IDDesignNewsListFragment extends AppsPageFragment implements AdapterView.OnItemClickListener,
		IDDesignNewsListFragmentAdapter.IDDesignNewsListFragmentAdapterListener {
	private AppsPullToRefreshListView dataListView;
	private IDDesignNewsListFragmentAdapter adapter;

	private AppsArticle topArticle = new AppsArticle();
	private String currentJob = "";
	/**
	 * Adapter rows: index 0 is always the galleryDataSource object itself, followed by rows built
	 * from listDataSource by AppsArticle.abstractFromList; the gallery branch relies on this when
	 * it removes and reinserts index 0.
	 */
	private List<Object> dataSource = new ArrayList<Object>();
	/**
	 * Every article loaded so far, concatenated in page order; a refresh empties it and a
	 * load-more appends to it.
	 */
	private List<Object> listDataSource = new ArrayList<Object>();
	private List<Object> galleryDataSource = new ArrayList<Object>();
	/**
	 * httpRequest1 carries only the gallery request and httpRequest2 only the list request, so
	 * each can be cancelled on its own.
	 */
	private AppsHttpRequest httpRequest1 = new AppsHttpRequest();

	private AppsHttpRequest httpRequest2 = new AppsHttpRequest();

	private boolean viewDidLoad = false;

	/**
	 * True while the gallery (1) or list (2) request is in flight; each finish or failure clears
	 * its own flag.
	 */
	private boolean didload1 = false;
	private boolean didload2 = false;
	/**
	 * Whether the pending gallery or list response replaces its list instead of appending to it.
	 */
	private boolean clear1 = false;
	private boolean clear2 = false;

	/**
	 * When true, onCreate skips the cache and list responses are not cached; it must be set before
	 * onCreate runs to have any effect.
	 */
	private boolean isFromSearch = false;

	public IDDesignNewsListFragment(AppsRootFragment root, int containerId) {
		super(root, containerId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_design_news_list, container, false);
		initView(view);
		initListeners();
		initData();
		return view;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!isFromSearch) {
			Map<String, String> params1 = generateParams1(true);
			// The gallery cache key must equal the request.absoluteUrl under which the gallery
			// response is saved, or onCreate never finds it.
			String url1 = httpRequest2.toUrl("visitor/cms/article/list.htm", params1);
			List<Map<String, Object>> cacheData1 = AppsCacheManager.defaultManager()
					.fromListCache(getActivity(), url1, "eeee");

			galleryDataSource.clear();
			// Each cached entry is one saved response page, so the pageList arrays of three cached
			// pages are joined into one list in page order.
			for (int i = 0; i < cacheData1.size(); i++) {
				Map<String, Object> map = cacheData1.get(i);
				List<Map<String, Object>> list = map.get("pageList") != null ? (List<Map<String, Object>>) map.get("pageList")
						: null;
				if (list != null) {
					galleryDataSource.addAll(list);
				}
			}

			List<Map<String, Object>> cacheData2 = AppsCacheManager.defaultManager()
					.fromListCache(getActivity(), fragmentInfo.getColumnId(), fragmentInfo.getColumnId());
			listDataSource.clear();
			for (int i = 0; i < cacheData2.size(); i++) {
				Map<String, Object> map = cacheData2.get(i);
				List<Map<String, Object>> list = map.get("pageList") != null ? (List<Map<String, Object>>) map.get("pageList")
						: null;
				if (list != null) {
					listDataSource.addAll(list);
				}
			}

			// Page counters start at zero; the refresh started from initData loads page 1 again.
			this.currentPage = 0;
			this.totalPage = 0;
		}
		// Runs even from search, so index 0 holds the gallery slot even when both lists are empty.
		dataSource.add(galleryDataSource);
		List<List<Object>> articles = AppsArticle.abstractFromList(listDataSource);
		dataSource.addAll(articles);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter.destroyBitmaps();
		this.httpRequest1.cancelRequest();
		this.httpRequest2.cancelRequest();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The title is set on each resume, so it is restored when returning to this page.
		setTitle(fragmentInfo.getTitle());
		this.updateUI();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void initView(View view) {
		dataListView = (AppsPullToRefreshListView) view.findViewById(R.id.dataListView);
		dataListView.setDisableScrollingWhileRefreshing(false);
		dataListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		dataListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		// 设置页数信息
		dataListView.setPageInfo(this.currentPage, this.totalPage);
		// The adapter is created once per fragment: a recreated view reuses it with the same
		// dataSource, so loaded rows survive view recreation.
		if (adapter == null) {
			adapter = new IDDesignNewsListFragmentAdapter(getActivity(), 0, 0, dataSource);
		}
		adapter.setListener(this);
		dataListView.getRefreshableView().setAdapter(adapter);
	}

	private void initListeners() {
		dataListView.getRefreshableView().setOnItemClickListener(this);

		dataListView.setOnRefreshListener(new AppsPullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				IDDesignNewsListFragment.this.initGalleryData();
				IDDesignNewsListFragment.this.initListData(true);
			}

			@Override
			public void onRefreshMore() {
				IDDesignNewsListFragment.this.initListData(false);
			}
		});
	}

	private void initData() {
		// The first view always refreshes; a recreated view refreshes only when dataSource holds
		// at most two entries, that is, the gallery slot plus one row.
		if (!viewDidLoad) {
			viewDidLoad = true;
			// Now update data
			dataListView.onRefreshStartAfterDelay(250);
			this.initGalleryData();
			this.initListData(true);

		} else if (dataSource.size() <= 2) {
			dataListView.onRefreshStartAfterDelay(250);
			this.initGalleryData();
			this.initListData(true);
		}
	}

	public void updateUI() {

	}

	// 广告栏数据
	public Map<String, String> generateParams1(boolean clear) {
		// The gallery always asks for the same fixed column with no page number, so clear has no
		// effect here.
		String columnId = "68";
		Map<String, String> params = new HashMap<String, String>();
		params.put("columnId", columnId + "");
		return params;
	}

	public void initGalleryData() {
		this.clear1 = clear;
		this.didload1 = true;
		Map<String, String> params = generateParams1(true);
		httpRequest1.post(this, "visitor/cms/article/list.htm", params, "GalleryData");
	}

	// 文章栏数据
	public Map<String, String> generateParams2(boolean clear) {
		// Requests the page after the current one: after initListData(true) resets currentPage to
		// 0 this asks for pageNum 1, and with currentPage 3 a load-more asks for pageNum 4.
		int page = currentPage + 1;
		String columnId = fragmentInfo.getColumnId();
		String keyword = fragmentInfo.getKeyword();
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNum", page + "");
		params.put("columnId", columnId + "");
		// A null keyword is sent as the text null because of the string concatenation.
		params.put("keyword", keyword + "");
		return params;
	}

	/**
	 * clear true is a pull-to-refresh that restarts at page 1 and later replaces listDataSource;
	 * false fetches the next page and appends it.
	 */
	public void initListData(boolean clear) {
		this.clear2 = clear;
		this.didload2 = true;
		if (clear) {
			this.currentPage = 0;
			this.totalPage = 0;
		}
		Map<String, String> params = generateParams2(clear);
		httpRequest2.post(this, "visitor/cms/article/list.htm", params, "ListData");
	}

	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action, String responseData, String key) {

		String json = AppsCommonUtil.replaceCallback(responseData, "null");

		// Both requests report here; the key given at post time tells which list the response
		// belongs to.
		if (key.equals("ListData")) {
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

				@Override
				public Object callback() {
					return AppsArticle.toPageList(json);
				}
			}, new AppsSynCallback.ForegroundCallback() {

				@SuppressWarnings("unchecked")
				@Override
				public void callback(Object obj) {

					if (obj != null) {
						Map<String, Object> result;
						try {
							result = (Map<String, Object>) obj;

							AppsLog.e("result", result + " |");
							// filterPageInfo reads the page counters from the response before they
							// are passed to the list view and used as the cache page number.
							filterPageInfo(result);

							List<Map<String, Object>> list = result.get("pageList") != null ? (List<Map<String, Object>>) result
									.get("pageList") : null;
							dataListView.setPageInfo(currentPage, totalPage);
							if (list != null) {
								// dataSource is rebuilt from scratch: the whole accumulated
								// listDataSource is regrouped, with the gallery put back at index
								// 0.
								dataSource.clear();
								if (clear2) {
									listDataSource.clear();
								}
								listDataSource.addAll(list);
								dataSource.add(galleryDataSource);

								List<List<Object>> articles = AppsArticle.abstractFromList(listDataSource);
								dataSource.addAll(articles);
							}
							if (!isFromSearch) {
								// A refresh drops every cached page before saving page 1, so
								// onCreate later reads only the pages of the newest sequence.
								if (clear2) {
									AppsCacheManager.defaultManager().clearAll(getActivity(), fragmentInfo.getColumnId(),
											fragmentInfo.getColumnId());
								}
								AppsCacheManager.defaultManager().save(getActivity(), fragmentInfo.getColumnId(),
										fragmentInfo.getColumnId(), json, currentPage);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The redraw and the end of the refresh animation wait for whichever request
					// finishes last; a null parse result still clears the flag.
					IDDesignNewsListFragment.this.didload2 = false;
					if (!IDDesignNewsListFragment.this.didload1 && !IDDesignNewsListFragment.this.didload2) {
						adapter.notifyDataSetChanged();
						dataListView.onRefreshCompleteAfterDelay(500);
					}

				}
			});
		} else if (key.equals("GalleryData")) {
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

				@Override
				public Object callback() {
					return AppsArticle.toPageList(json);
				}
			}, new AppsSynCallback.ForegroundCallback() {

				@SuppressWarnings("unchecked")
				@Override
				public void callback(Object obj) {
					if (obj != null) {
						Map<String, Object> result;
						try {
							result = (Map<String, Object>) obj;

							AppsLog.e("result", result + " |");
							// The page counters are the article list's: they are put back once the
							// gallery's own page has been read and saved with its cache.
							int listPage = currentPage, listTotalPage = totalPage;
							filterPageInfo(result);

							List<Map<String, Object>> list = result.get("pageList") != null ? (List<Map<String, Object>>) result
									.get("pageList") : null;
							dataListView.setPageInfo(listPage, listTotalPage);
							if (list != null) {
								// Index 0 is the gallery slot; the same list object is taken out,
								// refilled and put back.
								dataSource.remove(0);
								if (clear1) {
									galleryDataSource.clear();
								}
								galleryDataSource.addAll(list);
								dataSource.add(0, galleryDataSource);
							}
							// The gallery cache is replaced on every response, under the URL key
							// that onCreate reads, and saved with the gallery's own page number.
							AppsCacheManager.defaultManager().clearAll(getActivity(), request.absoluteUrl, "eeee");
							AppsCacheManager.defaultManager().save(getActivity(), request.absoluteUrl, "eeee", json, currentPage);
							currentPage = listPage;
							totalPage = listTotalPage;

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					IDDesignNewsListFragment.this.didload1 = false;
					if (!IDDesignNewsListFragment.this.didload1 && !IDDesignNewsListFragment.this.didload2) {
						adapter.notifyDataSetChanged();
						dataListView.onRefreshCompleteAfterDelay(500);
					}
				}
			});
		}
	}

	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {

		if (key.equals("GalleryData")) {
			this.didload1 = false;
		} else if (key.equals("ListData")) {
			this.didload2 = false;
		}

		// If the other request is still in flight, the list still stops refreshing now unless the
		// last list load was a refresh, which waits for the other callback.
		if (!IDDesignNewsListFragment.this.didload1 && !IDDesignNewsListFragment.this.didload2) {
			adapter.notifyDataSetChanged();
			dataListView.onRefreshCompleteAfterDelay(500);
		} else {
			if (!clear2) {
				adapter.notifyDataSetChanged();
				dataListView.onRefreshCompleteAfterDelay(500);
			}
		}
	}

	@Override
	public void onCancelLoadingDialog() {

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Rows hold three articles each (row 0 the gallery); their thumbnails open the articles.
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	public void setIsFromSearch(boolean isFromSearch) {
		this.isFromSearch = isFromSearch;
	}

	@Override
	public void designNewsListFragmentAdapterDidEnterDetail(IDDesignNewsListFragmentAdapter adapter, AppsArticle article) {
		String contentType = article.getContentType();
		// Only items whose content type is article or empty open a detail page; any other type is
		// ignored.
		if (AppsCommonUtil.isEqual(contentType, "article") || AppsCommonUtil.isEqual(contentType, "")) {
			// The detail page is pushed onto the navigation stack and given the article id.
			AppsFragment f = new IDSocietyDynamicDetailFragment(this.navigationFragment, R.id.fragment_content);
			f.fragmentInfo.setId(article.getId());
			this.navigationFragment.pushNext(f, true);
		}
	}

	@Override
	public void designNewsListFragmentAdapterDidEnterGalleryDetail(IDDesignNewsListFragmentAdapter adapter, AppsArticle article) {
		String contentType = article.getContentType();
		// Gallery items follow the same rule and open the same detail page as list items.
		if (AppsCommonUtil.isEqual(contentType, "article") || AppsCommonUtil.isEqual(contentType, "")) {
			AppsFragment f = new IDSocietyDynamicDetailFragment(this.navigationFragment, R.id.fragment_content);
			f.fragmentInfo.setId(article.getId());
			this.navigationFragment.pushNext(f, true);
		}
	}

}
