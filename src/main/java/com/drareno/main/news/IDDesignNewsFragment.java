/*
 * Shows a paged, pull-to-refresh list of articles for column "69", preceded by two placeholder
 * rows: a top article and a category menu. onCreate seeds the list from cached pages. onCreateView
 * builds the list and starts the first load. httpRequestDidFinish parses each response on a
 * background callback, then on the foreground callback rebuilds dataSource and rewrites the cache.
 * Taps on article rows open a detail page, and category taps reported by the adapter open a
 * per-column list.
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

/**
 * 设计资讯
 */
public class IDDesignNewsFragment extends AppsPageFragment implements AdapterView.OnItemClickListener, IDDesignNewsFragmentAdapter.IDDesignNewsFragmentAdapterListener {
	private AppsPullToRefreshListView dataListView;			// 列表
	private IDDesignNewsFragmentAdapter adapter;
	private AppsArticle topArticle = new AppsArticle(); // 置顶文章
	private AppsArticle menuArticle = new AppsArticle(); // 栏目类型
	/**
	 * Backs the adapter: topArticle and menuArticle come first, then listDataSource, which
	 * collects articles across load-more pages.
	 */
	private List<Object> dataSource = new ArrayList<Object>();
	private List<Object> listDataSource = new ArrayList<Object>();
	private AppsHttpRequest httpRequest1 = new AppsHttpRequest();
	private AppsHttpRequest httpRequest2 = new AppsHttpRequest();
	private boolean viewDidLoad = false;
	private boolean didload1 = false;
	/**
	 * didload2 is true while the list request is in flight; clear2 records whether that request
	 * was a refresh, so the finish handler knows to drop old pages and old cache entries.
	 */
	private boolean didload2 = false;
	private boolean clear1 = false;
	private boolean clear2 = false;
	private boolean loadBySelf = false;
	private boolean isFromSearch = false;
	
	public IDDesignNewsFragment(AppsRootFragment navigationFragment, int layoutId) {
		super(navigationFragment, layoutId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.fragment_design_news, container, false);
		initView(myView); // 初始化界面
		initListeners(); // 初始化事件
		this.initData(); // 初始化数据
		return myView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Builds the first-page URL and reads every cached entry stored under it with the same tag
		// used when saving; entries without a "pageList" are skipped.
		Map<String, String> params2 = this.generateParams2(true);
		String url2 = httpRequest2.toUrl("visitor/cms/article/list.htm", params2);
		List<Map<String, Object>> cacheData2 = AppsCacheManager.defaultManager().fromListCache(this.getActivity(), url2, "bbbbb");
		listDataSource.clear();
		for(int i = 0; i < cacheData2.size(); i++){
			Map<String, Object> map =cacheData2.get(i);
			List list = 	(null == map.get("pageList"))?null:(List)map.get("pageList");
			if(null != list){
				listDataSource.addAll(list);
			}
		}
		// The cache holds no page counters, so paging restarts and the next load asks for page 1.
		currentPage = 0;
		totalPage = 0;
		this.dataSource.add(topArticle);
		this.dataSource.add(menuArticle);
		this.dataSource.addAll(listDataSource);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter is created in initView, so this relies on onCreateView having run for this
		// instance.
		adapter.destroyBitmaps();
		httpRequest1.cancelRequest();
		httpRequest2.cancelRequest();
	}

	@Override
	public void onResume() {
		super.onResume();
		this.setTitle("设计资讯");
		this.updateUI();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 初始化页面显示
	 */
	private void initView(View view){
		dataListView = (AppsPullToRefreshListView) view.findViewById(R.id.dataListView);
		dataListView.setPageInfo(currentPage, totalPage);
		dataListView.setDisableScrollingWhileRefreshing(false);
		dataListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		dataListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		// The adapter is kept across view rebuilds, so the rows bound to dataSource survive a
		// recreated view.
		if (adapter == null){
			adapter = new IDDesignNewsFragmentAdapter(getActivity(), 0, 0, this.dataSource); 
		}
		adapter.setListener(this);
		dataListView.getRefreshableView().setAdapter(adapter);
	}
	
	/**
	 * 初始化控件事件
	 */
	private void initListeners(){
		// 内容列表项点击事件
		dataListView.getRefreshableView().setOnItemClickListener(this);
		dataListView.setOnRefreshListener(new AppsPullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-down asks again for page 1 and replaces the list.
				initListData(true, false);
			}

			@Override
			public void onRefreshMore() {
				// Load-more asks for currentPage + 1 and appends to the list.
				initListData(false, false);
			}
		});
	}

	/**
	 * 初始化界面数据
	 */
	private void initData(){
		// The first view creation always loads. Later rebuilds reload only when dataSource holds
		// nothing but the two placeholders.
		if(false == this.viewDidLoad){
			this.viewDidLoad = true;
			dataListView.onRefreshStartAfterDelay(250);
			this.initListData(true, false);
		} else {
			if(this.dataSource.size() <= 2){
				dataListView.onRefreshStartAfterDelay(250);
				this.initListData(true, false);
			}
		}
	}

	public void updateUI(){
	}

	/**
	 * 构造请求参数
	 */
	public Map<String, String> generateParams2(boolean clear){
		// With clear, the counters reset so pageNum is "1"; otherwise, for example, currentPage 2
		// gives pageNum "3".
		if(clear){
			currentPage = 0;
			totalPage = 0;
		}
		int page = currentPage + 1;
		String columnId = "69";
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNum", page + "");
		params.put("columnId", columnId + "");
		return params;
	}
	
	/**
	 * 初始化内容列表数据
	 */
	public void initListData(boolean clear, boolean loadBySelf){
		this.clear2 = clear;
		this.didload2 = true;
		this.loadBySelf = loadBySelf;
		// A self-started load shows a loading dialog, which the finish handler dismisses once no
		// request is pending.
		if(this.loadBySelf){
			this.didload1 = false;
			showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading), this);
		}
		Map<String, String> params = this.generateParams2(clear);
		httpRequest2.post(this, "visitor/cms/article/list.htm", params, "ListData");
	}
	
	public void httpRequestDidFinish(final AppsHttpRequest request, String action, String responseData, String key) {
		final String json = AppsCommonUtil.replaceCallback(responseData, "null");
		if(key.equals("ListData")){
			// AppsArticle.toPageList parses the response in the background callback; the list and
			// cache are changed only in the foreground callback.
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				@Override
				public Object callback() {
					return AppsArticle.toPageList(json);
				}
			},
			new AppsSynCallback.ForegroundCallback() {
				@Override
				public void callback(Object obj) {
					if(null != obj) {
						try{
							Map<String, Object> result = (Map<String, Object>)obj;
							AppsLog.e("result", result + " | ");
							filterPageInfo(result);
							List pageList = (null == result.get("pageList"))?null:(List)result.get("pageList");
							// Called after filterPageInfo, so the list view gets the page counters
							// as that call leaves them.
							dataListView.setPageInfo(currentPage, totalPage);
							if(null != pageList) {
								// dataSource is rebuilt from scratch. A refresh also empties
								// listDataSource, while load-more keeps earlier pages; a null
								// pageList leaves both lists as they were.
								dataSource.clear();
								if(clear2){
									listDataSource.clear();
								}
								listDataSource.addAll(pageList);
								dataSource.add(topArticle);
								dataSource.add(menuArticle);
								dataSource.addAll(listDataSource);
							}
							
							// On refresh, earlier cached pages for this URL are removed first, so
							// the next onCreate does not reload pages from an older listing.
							if(clear2){
								AppsCacheManager.defaultManager().clearAll(getActivity(), request.absoluteUrl, "bbbbb");
							}
							//缓存
							AppsCacheManager.defaultManager().save(getActivity(), request.absoluteUrl, "bbbbb", json, currentPage);
						}catch(Exception ex) {
							ex.printStackTrace();
						}
					}
					// The adapter is notified and the refresh view closed only when neither flag
					// is pending. The 500 ms delay lets the pull header collapse after the rows
					// update.
					didload2 = false;
					if(false == didload1 && false == didload2){
						adapter.notifyDataSetChanged();
						//加载结束，并且500ms后收起视图
						dataListView.onRefreshCompleteAfterDelay(500);
						if(loadBySelf){
							dismissLoading();
						}
					}
				}
			});
		}
	}

	public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
		if(key.equals("DetailData")){
			didload1 = false;
		}
		else if(key.equals("ListData")){
			didload2 = false;
		}
		// When nothing is pending, the refresh view closes. Otherwise a failed load-more (clear2
		// false) still notifies the adapter and closes the view.
		if(false == didload1 && false == didload2){
			adapter.notifyDataSetChanged();
			//加载结束，并且500ms后收起视图
			dataListView.onRefreshCompleteAfterDelay(500);
		}else{
			if(false == clear2){
				adapter.notifyDataSetChanged();
				//加载结束，并且500ms后收起视图
				dataListView.onRefreshCompleteAfterDelay(500);
			}
		}
	}

	public void onCancelLoadingDialog() {
		
	}		

	public void onClick(View sender){
		super.onClick(sender);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
		// 前两项为置顶文章和栏目菜单
		if(position > 1){
			AppsArticle article = (AppsArticle)this.dataSource.get(position);
			String contentType = article.getContentType();
			// An "article" or empty content type opens the detail page with the article id; the
			// magazine types do nothing.
			if(AppsCommonUtil.isEqual(contentType, "article") || AppsCommonUtil.isEqual(contentType, "")){
				IDSocietyDynamicDetailFragment f = new IDSocietyDynamicDetailFragment(this.navigationFragment, R.id.fragment_content);
				f.fragmentInfo.setId(article.getId());
				this.navigationFragment.pushNext(f, true);
			}
			else if(AppsCommonUtil.isEqual(contentType, "magzineList")){
			}
			else if(AppsCommonUtil.isEqual(contentType, "magzine")){
			}
		}
	}

	public void setIsFromSearch(boolean isFromSearch) {
		this.isFromSearch = isFromSearch;
	}

	@Override
	public void designNewsFragmentAdapterDidEnterList(IDDesignNewsFragmentAdapter adapter, int position) {
		String columnId = "";
		String columnName = "";
		// Each of positions 0 to 7 maps to a fixed column id and title. Any other position opens
		// the list with an empty id and title.
		if(0 == position){
			columnId = "17";
			columnName = "摄影艺术";
		}
		else if(1 == position){
			columnId = "16";
			columnName = "绘画插画";
		}
		else if(2 == position){
			columnId = "11";
			columnName = "广告设计";
		}
		else if(3 == position){
			columnId = "15";
			columnName = "产品包装";
		}
		else if(4 == position){
			columnId = "18";
			columnName = "其他设计";
		}
		else if(5 == position){
			columnId = "14";
			columnName = "服装设计";
		}
		else if(6 == position){
			columnId = "12";
			columnName = "平面设计";
		}
		else if(7 == position){
			columnId = "13";
			columnName = "建筑室内";
		}
		IDDesignNewsListFragment f = new IDDesignNewsListFragment(this.navigationFragment, R.id.fragment_content);
		f.fragmentInfo.setColumnId(columnId);
		f.fragmentInfo.setTitle(columnName);
		this.navigationFragment.pushNext(f, true);
	}
}
