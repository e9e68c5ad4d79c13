/*
 * Shows a paged magazine list in a pull-to-refresh list view. onCreate seeds it from cached pages
 * of the list request; onCreateView wires the list and starts a refresh; each refresh or load-more
 * posts the request with a pageNum parameter. A response is parsed on a background thread and then
 * applied on the foreground: its articles are added to listDataSource, which is cleared first on a
 * refresh. The articles are then regrouped into row lists and padded to five rows in dataSource,
 * which the adapter reads. The raw JSON is saved to the cache, and tapping a cover pushes a detail
 * fragment carrying the article id.
 */
package com.drareno.magzine;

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
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsLog;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.vo.AppsArticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IDMagzineListFragment extends AppsPageFragment implements
		AdapterView.OnItemClickListener,
		IDMagzineListFragmentAdapter.IDMagzineListFragmentAdapterListener {

	private AppsPullToRefreshListView dataListView;
	private IDMagzineListFragmentAdapter adapter;
	/**
	 * Row lists handed to the adapter: each element is the article list for one row, or an empty
	 * list used as padding.
	 */
	private List<Object> dataSource = new ArrayList<Object>();
	/**
	 * Flat list of every article loaded so far across pages; dataSource is rebuilt from it.
	 */
	private List<Object> listDataSource = new ArrayList<Object>();

	private AppsHttpRequest httpRequest1 = new AppsHttpRequest();
	private boolean viewDidLoad = false;

	public IDMagzineListFragment(AppsRootFragment rootFragment, int containerId) {
		super(rootFragment, containerId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_magzine_list, container,
				false);

		initView(view);
		initListeners();
		initData();

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Passing true resets paging, so this builds the page-1 URL that serves as the cache
		// lookup key.
		Map<String, String> params = this.generateParams2(true);
		String url = httpRequest1.toUrl("visitor/member/magzine/list.htm",
				params);

		List<Map<String, Object>> maps = AppsCacheManager.defaultManager()
				.fromListCache(getActivity(), url, "llll");
		listDataSource.clear();
		// Each cached entry is a parsed page map; a page without "pageList" adds nothing.
		for (int i = 0; i < maps.size(); i++) {
			Map<String, Object> map = maps.get(i);
			List<AppsArticle> articles = null;
			if (map.get("pageList") != null) {
				articles = (List<AppsArticle>) map.get("pageList");
			}
			if (articles != null) {
				listDataSource.addAll(articles);
			}
		}

		// If abstractFromList yields 2 rows, the loop below adds 3 empty lists to reach 5, and the
		// adapter draws those as blank rows.
		List<List<Object>> list = AppsArticle.abstractFromList(listDataSource);
		int size = list.size();
		// pad to at least five rows
		if (size < 5) {
			for (int i = 0; i < (5 - size); i++) {
				list.add(new ArrayList<Object>());
			}
		}
		dataSource.addAll(list);
		// Paging is reset after seeding from the cache, so the first network refresh starts again
		// at page 1.
		currentPage = 0;
		totalPage = 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// adapter is created in initView, so this relies on onCreateView having run.
		adapter.destroyBitmaps();

		httpRequest1.cancelRequest();
	}

	@Override
	public void onResume() {
		super.onResume();

		this.setTitle("杂志列表");
		updateUI();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void initView(View view) {
		dataListView = (AppsPullToRefreshListView) view
				.findViewById(R.id.dataListView);
		dataListView.setPageInfo(currentPage, totalPage);

		dataListView.setDisableScrollingWhileRefreshing(false);

		dataListView.getRefreshableView().setSelector(
				new ColorDrawable(Color.TRANSPARENT));
		dataListView.getRefreshableView().setCacheColorHint(
				Color.TRANSPARENT);

		 // The adapter is created once and reused if the view is recreated, so it keeps pointing
		 // at the same dataSource list.
		 if (adapter == null) {
		 adapter = new IDMagzineListFragmentAdapter(getActivity(), 0, 0,
		 dataSource);
		 }
		 adapter.setListener(this);
		 dataListView.getRefreshableView().setAdapter(adapter);
		
	}

	private void initListeners() {

		dataListView.getRefreshableView().setOnItemClickListener(this);

		dataListView
				.setOnRefreshListener(new AppsPullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Pull-to-refresh reloads from page 1; load-more asks for the page after
						// currentPage.
						initListData(true);
					}

					@Override
					public void onRefreshMore() {
						initListData(false);
					}

				});

	}

	private void initData() {
		// The first view creation always starts a refresh; a later recreation starts one only if
		// dataSource is empty.
		if (!viewDidLoad) {
			viewDidLoad = true;
			dataListView.onRefreshStartAfterDelay(250);
			initListData(true);
		} else {
			if (dataSource.size() == 0) {
				dataListView.onRefreshStartAfterDelay(250);
				initListData(true);
			}
		}
	}

	public void updateUI() {

	}

	public Map<String, String> generateParams2(boolean clear) {
		// pageNum is one past the page to start from: with clear it is "1"; without clear and
		// currentPage 2 it is "3".
		int page = currentPage;

		if (clear) {
			currentPage = 0;
			totalPage = 0;

			page = 0;
		}

		page = page + 1;

		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNum", page + "");

		return params;
	}

	public void initListData(boolean clear) {
		// Stored in a field so the response handler knows whether to replace the loaded articles
		// or append to them.
		this.clear = clear;

		Map<String, String> params = this.generateParams2(clear);

		httpRequest1.post(this, "visitor/member/magzine/list.htm", params,
				"ListData");
	}

	@Override
	public void httpRequestDidFinish(final AppsHttpRequest request, String method,
			final String responseStr, String tag) {
		final String json = AppsCommonUtil.replaceCallback(responseStr, "null");

		if (tag.equals("ListData")) {

			// Parsing JSON runs in the background callback; list and cache updates run in the
			// foreground callback.
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

				@Override
				public Object callback() {
					return AppsArticle.toPageList(json);
				}
			}, new AppsSynCallback.ForegroundCallback() {

				@Override
				public void callback(Object object) {
					if (object != null) {
						try {
							Map<String, Object> result = (Map<String, Object>) object;
							AppsLog.e("result", result + " |");
							filterPageInfo(result);
							List<AppsArticle> articles = null;
							if (result.get("pageList") != null) {
								articles = (List<AppsArticle>) result
										.get("pageList");
							}
							// This pushes whatever currentPage and totalPage hold after
							// filterPageInfo has processed the result.
							dataListView.setPageInfo(currentPage, totalPage);

							if (articles != null) {
								// dataSource is rebuilt from the whole of listDataSource on each
								// response, so a load-more regroups all articles and not just the
								// new page.
								dataSource.clear();
								if (clear) {
									listDataSource.clear();
								}
								listDataSource.addAll(articles);
								List<List<Object>> list = AppsArticle
										.abstractFromList(listDataSource);
								int size = list.size();
								if (size < 5) {
									for (int i = 0; i < (5 - size); i++) {
										list.add(new ArrayList<Object>());
									}
								}
								dataSource.addAll(list);
							}

							// On a refresh, cached pages for this URL are cleared before saving,
							// so the cache holds only pages fetched since the latest refresh.
							if (clear) {
								AppsCacheManager.defaultManager()
										.clearAll(getActivity(),
												request.absoluteUrl, "llll");
							}
							AppsCacheManager.defaultManager().save(getActivity(),
									request.absoluteUrl, "llll", json,
									currentPage);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Runs even when parsing returned null or threw, so the refresh indicator
					// stops in every case.
					adapter.notifyDataSetChanged();

					dataListView.onRefreshCompleteAfterDelay(500);
				}
			});

		}
	}

	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String method,
			String tag) {
		// The failure path also stops the refresh indicator; the loaded data is left unchanged.
		adapter.notifyDataSetChanged();
		dataListView.onRefreshCompleteAfterDelay(500);
	}

	@Override
	public void onCancelLoadingDialog() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void magzineListFragmentAdapterDidEnterDetail(
			IDMagzineListFragmentAdapter adapter, AppsArticle article) {

		// The detail fragment gets the tapped article's id and is pushed onto the navigation
		// stack.
		AppsFragment f = new IDMagzineFragment(navigationFragment,
				R.id.fragment_content);
		f.fragmentInfo.setId(article.getId());
		navigationFragment.pushNext(f, true);

	}

}
