/*
 * Shows a paged, pull-to-refresh list of society articles for one column. onCreate seeds
 * dataSource from the list cache unless the fragment was opened from search, and onCreateView then
 * builds the list, attaches listeners and starts a refresh when the view loads the first time or
 * the list is empty. Pull-down and load-more both go through initListData, whose reply is parsed
 * in the background, merged into dataSource (replacing it on a pull-down) and, outside search,
 * cached page by page. Tapping a row pushes IDSocietyMainPageFragment for that article.
 */
package com.drareno.tabs.main.society;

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
import com.drareno.utilities.AppsSynCallback;
import com.drareno.vo.AppsArticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 设计协会列表
public class IDSocietyListFragment extends AppsPageFragment implements AdapterView.OnItemClickListener {
	
	private AppsPullToRefreshListView dataListView;
	
	private IDSocietyListFragmentAdapter adapter;
	private List<Object> dataSource = new ArrayList<Object>();
	/**
	 * isFromSearch has to be set through setIsFromSearch before onCreate runs, since onCreate and
	 * the cache writes read it.
	 */
	private boolean viewDidLoad = false, isFromSearch = false;
	
	/**
	 * class methods
	 */
	public IDSocietyListFragment(AppsRootFragment navigationFragment, int layoutViewId) {
		super(navigationFragment, layoutViewId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {		
		View view = inflater.inflate(R.layout.fragment_society_list, container, false);
		initView(view);
		initListeners();
		initData();
		return view;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!isFromSearch) {
			// 在这里从缓存中获取数据
			Map<String, String> params = generateParams(true);
			String urlString = request.toUrl("visitor/society/info/list.htm", params);
			// The key combines the column id with a fixed suffix; each returned entry is one
			// cached page map.
			List<Map<String, Object>> result = AppsCacheManager.defaultManager().fromListCache(getActivity(), urlString, fragmentInfo.getColumnId() + "-" + "3333333");
			dataSource.clear();
			// Each cached page's pageList is appended in stored order, e.g. two cached pages of 10
			// rows give 20 rows.
			for(int i = 0; i < result.size(); i++) {
				List<Object> pageList = null;
				Map<String, Object> page = result.get(i);
				if(page.get("pageList") != null) pageList = (List<Object>) page.get("pageList"); 
				if(pageList != null) dataSource.addAll(pageList);
			}
			// The page counters are reset, so the first request asks for page 1 whatever the cache
			// held.
			currentPage = 0;
			totalPage = 0;
		}
	}

	public void onDestroy() {
		super.onDestroy();
		request.cancelRequest();
		// Frees bitmaps held by the adapter, which initView creates, so this expects the view to
		// have been built.
		adapter.destroyBitmaps();
	}
	
	/**
	 * override methods
	 */
	@Override
	public void onResume() {
		super.onResume();
		setTitle("设计协会");
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * initialize
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	private void initView(View view) {
		dataListView = (AppsPullToRefreshListView) view.findViewById(R.id.dataListView);
		dataListView.setDisableScrollingWhileRefreshing(false);
		dataListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		dataListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		dataListView.setHeaderLayoutBackground(Color.parseColor("#55A9A9A9"));
		// fit page info
		dataListView.setPageInfo(currentPage, totalPage);
		// fit adapter data
		if(adapter == null) {
			// The adapter is created once and reused when the view is recreated, always backed by
			// the same dataSource list.
			adapter = new IDSocietyListFragmentAdapter(getActivity(), 0, 0, dataSource);			
		}
		dataListView.getRefreshableView().setAdapter(adapter);
	}

	private void initListeners() {
		dataListView.getRefreshableView().setOnItemClickListener(this);
		dataListView.setOnRefreshListener(new AppsPullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initListData(true);
			}
			@Override
			public void onRefreshMore() {
				initListData(false);
			}
		});
	}

	private void initData() {
		// On the first load, or later with an empty list, the refresh header shows after 250 ms
		// and page 1 is requested; otherwise the existing rows stay without a request.
		if(!viewDidLoad) {
			viewDidLoad = true;
			dataListView.onRefreshStartAfterDelay(250);
			initListData(true);
		} else {
			if(dataSource.size() == 0) {
				dataListView.onRefreshStartAfterDelay(250);
				initListData(true);
			}
		}
	}
	
	/**
	 * 生成请求参数
	 * @param clear
	 * @return
	 */
	public Map<String, String> generateParams(boolean clear) {
		if(clear) {
			// A clearing request resets paging so pageNum is 1; otherwise pageNum is currentPage +
			// 1, e.g. currentPage 2 asks for page 3.
			this.currentPage = 0;
			this.totalPage = 0;
		}
		int pageIndex = currentPage + 1;
		String keyword = fragmentInfo.getKeyword();
		String columnId = fragmentInfo.getColumnId();
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("pageNum", pageIndex + "");
		requestParams.put("columnId", columnId + "");
		// A null keyword or column id is sent as the text "null" through string concatenation.
		requestParams.put("keyword", keyword + "");
		return requestParams;
	}
	
	public void initListData(boolean isClear) {
		// Kept in the shared clear field because the reply callback reads it later to choose
		// between replacing and appending.
		this.clear = isClear;
		Map<String, String> params = generateParams(clear);
		request.post(this, "visitor/society/info/list.htm", params, "ListData");
	}

	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String requestURL,String responseStr, String tag) {
		final String json = AppsCommonUtil.replaceCallback(responseStr, "null");
		if(tag.equals("ListData")) {
			
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				@Override
				public Object callback() {
					return AppsArticle.toPageList(json);
				}
			}, new AppsSynCallback.ForegroundCallback() {
				@Override
				public void callback(Object result) {
					if(result != null) {
						try {
							// 处理页码
							@SuppressWarnings("unchecked")
							Map<String, Object> realResult = (Map<String, Object>) result;
							// Runs before setPageInfo, which reads currentPage and totalPage.
							filterPageInfo(realResult);
							// 处理分页数据
							List<Object> list = null;
							if(realResult.get("pageList") != null) list = (List<Object>) realResult.get("pageList");
							dataListView.setPageInfo(currentPage, totalPage);
							if(list != null) {
								// A pull-down replaces the rows; load-more appends to them.
								if(clear) dataSource.clear();
								dataSource.addAll(list);
							}
							// 加入缓存
							if(!isFromSearch) {
								// Outside search, a pull-down clears the column's cached pages
								// first, and each page's JSON is saved with currentPage so
								// onCreate can rebuild every loaded page.
								if(clear) AppsCacheManager.defaultManager().clearAll(getActivity(), request.absoluteUrl, fragmentInfo.getColumnId() + "-" + "3333333");
								AppsCacheManager.defaultManager().save(getActivity(), request.absoluteUrl, fragmentInfo.getColumnId() + "-" + "3333333", json, currentPage);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Runs even when parsing fails, so the refresh header always closes after 500
					// ms.
					adapter.notifyDataSetChanged();
					dataListView.onRefreshCompleteAfterDelay(500);
				}
			});
		}
	}

	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String requestURL, String tag) {
		// A failed request closes the refresh header after the same 500 ms delay, leaving the rows
		// unchanged.
		dataListView.onRefreshCompleteAfterDelay(500);
	}
	
	/**
	 * 取消进度框
	 */
	@Override
	public void onCancelLoadingDialog() { }
	
	/**
	 * OnItemClickListener methods
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if(adapterView == dataListView.getRefreshableView()) {
			// 进入正文详情
			IDSocietyMainPageFragment fragment = null;
			AppsArticle article = (AppsArticle) dataSource.get(position);
			fragment = new IDSocietyMainPageFragment(navigationFragment, R.id.fragment_content);
			// The row's article id and this list's column id are passed on to the next page.
			fragment.fragmentInfo.setId(article.getId());
			fragment.fragmentInfo.setColumnId(fragmentInfo.getColumnId());
			navigationFragment.pushNext(fragment, true);
		}
	}
	
	/**
	 * Set Functions
	 */
	public void setIsFromSearch(boolean isFromSearch) {
		this.isFromSearch = isFromSearch;
	}
}
