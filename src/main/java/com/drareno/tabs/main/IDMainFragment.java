/*
 * Shows a home list that mixes one gallery entry, one blank article entry and paged articles,
 * filled by two requests to the same list endpoint with different column parameters. onCreate
 * seeds the lists from cached responses. onCreateView sets up the pull-to-refresh list, puts logo
 * and menu layouts into the shared navigation view, and starts both requests. Each response is
 * parsed in the background, then on the foreground callback the combined dataSource is rebuilt and
 * the raw JSON is cached. The didload1 and didload2 flags track outstanding requests, so a full
 * refresh updates the adapter and ends the refresh indicator only after both requests are done.
 */
package com.drareno.tabs.main;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drareno.R;
import com.drareno.adapters.IDMainFragmentAdapter;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.common.AppsCacheManager;
import com.drareno.magzine.IDMagzineListFragment;
import com.drareno.main.department.IDEnterPriseListFragment;
import com.drareno.main.department.IDEnterPriseMainPageFragment;
import com.drareno.main.knowledge.IDKnowledgeListFragment;
import com.drareno.main.news.IDDesignNewsFragment;
import com.drareno.pull.lib.AppsPullToRefreshBase;
import com.drareno.pull.lib.AppsPullToRefreshListView;
import com.drareno.tabs.main.designer.IDDesignerListFragment;
import com.drareno.tabs.main.designer.IDDesignerMainPageFragment;
import com.drareno.tabs.main.society.IDSocietyDynamicDetailFragment;
import com.drareno.tabs.main.society.IDSocietyListFragment;
import com.drareno.tabs.main.society.IDSocietyMainPageFragment;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsLog;
import com.drareno.utilities.AppsPxUtil;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.vo.AppsArticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the adapter's listener for menu and gallery taps, handles list item clicks, and receives
 * scroll callbacks that move topMaskLayout.
 */
public class IDMainFragment extends AppsRootFragment implements IDMainFragmentAdapter.IDMainFragmentAdapterListener, AdapterView.OnItemClickListener, AppsPullToRefreshBase.AppsPullToRefreshAdapterViewBaseListener{
	
	/**
	 * These views live in the navigation view, not in this fragment's layout, so they are removed
	 * in initView and onDestroy, hidden in onStop and shown in onResume.
	 */
	private LinearLayout logoView = null;
	private RelativeLayout menuView = null;
	
	private ImageView logoImageView = null;
	private Button menuButton1 = null;
	private Button menuButton2 = null;
	
	private RelativeLayout navView = null;
	
	private AppsPullToRefreshListView dataListView = null;
	
	private IDMainFragmentAdapter adapter = null;
	
	/**
	 * galleryDataSource is itself stored as element 0 of dataSource, so dataSource holds mixed
	 * types.
	 */
	private List<AppsArticle> galleryDataSource = new ArrayList<AppsArticle>();
	private List<AppsArticle> listDataSource = new ArrayList<AppsArticle>();
	/**
	 * dataSource layout is: index 0 the gallery list, index 1 an empty AppsArticle, then the list
	 * articles from index 2. The adapter holds this same list, so it is cleared and refilled in
	 * place rather than replaced.
	 */
	private List<Object> dataSource = new ArrayList<Object>();
	
	/**
	 * A separate request object for each source lets both requests be in flight at once; each
	 * request's absoluteUrl becomes its cache key when the response is saved.
	 */
	private AppsHttpRequest httpRequest1 = new AppsHttpRequest();
	private AppsHttpRequest httpRequest2 = new AppsHttpRequest();
	
	
	
	/**
	 * Fields outlive the view, so on a later onCreateView of the same instance this stays true,
	 * and initData reloads only if no list articles are present.
	 */
	private boolean viewDidLoad = false;
	
	/**
	 * didload flags are true while a request is outstanding; clear flags record whether the last
	 * request was a full reload rather than a next page.
	 */
	private boolean didload1 = false;
	private boolean didload2 = false;
	private boolean clear1 = false;
	private boolean clear2 = false;
	
	/**
	 * Its top margin follows the list's scroll position in the two scroll callbacks.
	 */
	private RelativeLayout topMaskLayout = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragement_main, container, false);
		
		// initView must run first because initListeners and initData use dataListView and
		// menuButton2, which it assigns.
		initView(view);
		
		initListeners();
		
		initData();
		
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The URL is built with the same parameters the gallery request will send, so the cache
		// lookup matches the key the response handler saves under.
		Map<String, String> params = generateParams1(true);
		
		String absoluteUrl = httpRequest1.toUrl("visitor/cms/article/list.htm", params);
		Map<String, Object> data = AppsCacheManager.defaultManager().fromMapCache(getActivity(), absoluteUrl, "11111111");
		
		if(data != null) {
			
			List<AppsArticle> articles = null;
			
			if(data.get("pageList") != null) {
				articles = (List<AppsArticle>) data.get("pageList");
			}
			
			galleryDataSource.clear();
			if(articles != null) galleryDataSource.addAll(articles);
		}
		
		
		params = generateParams2(true);
		
		absoluteUrl = httpRequest2.toUrl("visitor/cms/article/list.htm", params);
		// The list cache returns one map per saved page; each page's articles are appended in
		// order, and an empty list gives no articles.
		List<Map<String, Object>> data2 = AppsCacheManager.defaultManager().fromListCache(getActivity(), absoluteUrl, "22222222");
		
		listDataSource.clear();
		
		for(int i = 0; i < data2.size(); i++){
			
			Map<String, Object> page = data2.get(i);
			
			List<AppsArticle> articles = null;
			
			if(page.get("pageList") != null) {
				articles = (List<AppsArticle>) page.get("pageList");
			}
			
			if(articles != null) listDataSource.addAll(articles);
		}
		
		
		// Counters are reset even when cached pages were loaded, so the list view starts with
		// empty page info and the next list request asks for page 1.
		currentPage = 0; totalPage = 0;
		
		// Built before the adapter exists; initView passes this same list to the adapter.
		dataSource.add(galleryDataSource);
		dataSource.add(new AppsArticle());
		dataSource.addAll(listDataSource);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The navigation view comes from the base class, so the custom layouts added to it are
		// removed explicitly here.
		RelativeLayout navView = (RelativeLayout) getNavigationView();
		
		if(logoView != null) navView.removeView(logoView);
		
		if(menuView != null) navView.removeView(menuView);
		
		adapter.destroyBitmaps();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Together with onStop, this shows the logo and menu layouts only while this fragment is
		// in the foreground.
		setTitle("");
		
		logoView.setVisibility(View.VISIBLE);
		
		menuView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		logoView.setVisibility(View.GONE);
		
		menuView.setVisibility(View.GONE);
	}
	
	private void initView(View view){
		
		topMaskLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.topMaskLayout, null);
		
		dataListView = (AppsPullToRefreshListView) view.findViewById(R.id.dataListView);
		// Scrolling stays enabled during a refresh; the transparent selector and cache hint remove
		// the default tap highlight and scroll background.
		dataListView.setDisableScrollingWhileRefreshing(false);
		dataListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		dataListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		dataListView.setPageInfo(currentPage, totalPage);
		dataListView.setRefreshViewListener(this);
		
		// The adapter is created once per instance; a recreated view reattaches it with the same
		// dataSource.
		if(adapter == null) {
			adapter = new IDMainFragmentAdapter(getActivity(), 0, 0, dataSource);
			adapter.setLiserner(this);
		}
		
		dataListView.getRefreshableView().setAdapter(adapter);
		
		
		navView = (RelativeLayout) getNavigationView();
		
		// Old layouts from an earlier onCreateView are removed first; otherwise duplicates with
		// the same ids would stack in navView and findViewById could return the old ones.
		if(logoView != null) navView.removeView(logoView);
		
		if(menuView != null) navView.removeView(menuView);
		
		setCustomLayout(R.layout.view_main_navigation_bar_logo);
		
		setCustomLayout(R.layout.view_main_navigation_menu);
		
		// The lookups depend on setCustomLayout having placed both layouts inside navView.
		logoView = (LinearLayout) navView.findViewById(R.id.logoLayout);
		
		menuView = (RelativeLayout) navView.findViewById(R.id.menuLayout);
		
		logoImageView = (ImageView) logoView.findViewById(R.id.navLogoImageView);
		
		menuButton1 = (Button) menuView.findViewById(R.id.menuButton1);
		menuButton2 = (Button) menuView.findViewById(R.id.menuButton2);
	}
	
	private void initListeners(){
		
		dataListView.getRefreshableView().setOnItemClickListener(this);
		
		// Pulling down reloads both sources from page 1; pulling up loads only the next list page.
		dataListView.setOnRefreshListener(new AppsPullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				requestGalleryData(true);
				requestListData(true);
			}

			@Override
			public void onRefreshMore() {
				requestListData(false);
			}
		});
		
		
		// Only menuButton2 is wired here; onClick compares the clicked view against it.
		menuButton2.setOnClickListener(this);
	}
	
	private void initData(){
		
		// The first view load always refreshes; later loads refresh only when dataSource has just
		// its two fixed entries. The 250 ms delay shows the refresh indicator before the requests
		// start.
		if(!viewDidLoad) {
			viewDidLoad = true;
			
			dataListView.onRefreshStartAfterDelay(250);
			requestGalleryData(true);
			requestListData(true);
		} else if(dataSource.size() <= 2) {
			dataListView.onRefreshStartAfterDelay(250);
			requestGalleryData(true);
			requestListData(true);
		}
	}
	
	/**
	 * The clear argument is not read; the gallery always asks for page 1 of column 9.
	 */
	public Map<String, String> generateParams1(boolean clear) {
		
		String columnId = "9";
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("columnId", columnId);
		params.put("pageNum", "" + 1);
		
		return params;
	}
	
	/**
	 * Example: with currentPage 2 and clear false, pageNum is "3"; with clear true, the counters
	 * reset and pageNum is "1". currentPage changes only when a response is handled.
	 */
	public Map<String, String> generateParams2(boolean clear) {
		
		String columnId = "67";
		
		if(clear) {
			currentPage = 0;
			totalPage = 0;
		}
		
		int pageNum = currentPage+1;
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("columnId", columnId);
		params.put("pageNum", "" + pageNum);
		
		return params;
	}
	
	public void requestGalleryData(boolean clear){
		
		// The flags are set before posting, so the completion check in the response handler sees
		// this request as outstanding.
		clear1 = clear;
		didload1 = true;
		Map<String, String> params = generateParams1(clear);
		
		httpRequest1.post(this, "visitor/cms/article/list.htm", params, "GalleryData");
	}
	
	public void requestListData(boolean clear){
		
		clear2 = clear;
		didload2 = true;
		Map<String, String> params = generateParams2(clear);
		
		httpRequest2.post(this, "visitor/cms/article/list.htm", params, "ListData");
	}

	@Override
	public void httpRequestDidFinish(final AppsHttpRequest request, final String action, final String responseData, String key) {
		
		// The cleaned string is used both for parsing and as the cached payload.
		final String json = AppsCommonUtil.replaceCallback(responseData, "null");
		
		if(key.equals("GalleryData")){
			
			// Parsing runs in the background callback; dataSource and the adapter are touched only
			// in the foreground callback.
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				
				@Override
				public Object callback() {
					return AppsArticle.toPageList(json);
				}
			}, new AppsSynCallback.ForegroundCallback() {
				
				@Override
				public void callback(Object obj) {
					
					if(obj != null) {
						try {
							Map<String, Object> data = (Map<String, Object>)obj;
							
							List<AppsArticle> articles = null;
							
							if(data.get("pageList") != null) {
								articles = (List<AppsArticle>) data.get("pageList");
							}
							
							// dataSource is rebuilt only when the response has a pageList;
							// otherwise the previous gallery and list stay. The gallery cache is
							// cleared, then saved with page 0.
							if(articles != null){
								
								dataSource.clear();
								
								galleryDataSource.clear();
								galleryDataSource.addAll(articles);
								
								dataSource.add(galleryDataSource);
								dataSource.add(new AppsArticle());
								dataSource.addAll(listDataSource);
								
								AppsCacheManager.defaultManager().clearAll(getActivity(), request.absoluteUrl, "11111111");
								AppsCacheManager.defaultManager().save(getActivity(), request.absoluteUrl, "11111111", json, 0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// If the list request is still pending, the adapter update waits for it, so a
					// full refresh shows both sources together.
					didload1 = false;
					
					if(!didload1 && !didload2){
						adapter.notifyDataSetChanged();
						dataListView.onRefreshCompleteAfterDelay(500);
					}
				}
			});
		} else if(key.equals("ListData")){
			
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				
				@Override
				public Object callback() {
					return AppsArticle.toPageList(json);
				}
			}, new AppsSynCallback.ForegroundCallback() {
				
				@Override
				public void callback(Object obj) {
					
					if(obj != null) {
						
						try {
							Map<String, Object> data = (Map<String, Object>)obj;
							
							// Called before setPageInfo, so the list view receives the page
							// counters as updated by this response.
							filterPageInfo(data);
							
							List<AppsArticle> articles = null;
							
							if(data.get("pageList") != null) {
								articles = (List<AppsArticle>) data.get("pageList");
							}
							
							dataListView.setPageInfo(currentPage, totalPage);

							if(articles != null){
								
								dataSource.clear();
								
								// A full reload replaces the list articles; a next-page response
								// appends to them.
								if(clear2)
									listDataSource.clear();
								
								listDataSource.addAll(articles);
								
								dataSource.add(galleryDataSource);
								dataSource.add(new AppsArticle());
								dataSource.addAll(listDataSource);
								
								if(clear2)
									AppsCacheManager.defaultManager().clearAll(getActivity(), request.absoluteUrl, "22222222");
								
								// Each page is saved with currentPage as its index, which lets
								// onCreate restore several pages from fromListCache.
								AppsCacheManager.defaultManager().save(getActivity(), request.absoluteUrl, "22222222", json, currentPage);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// A next-page load (clear2 false) completes at once even while a gallery
					// request is pending; a full reload waits until both flags are false.
					didload2 = false;
					if(!didload1 && !didload2){
						adapter.notifyDataSetChanged();
						dataListView.onRefreshCompleteAfterDelay(500);
					} else if(!clear2){
						adapter.notifyDataSetChanged();
						dataListView.onRefreshCompleteAfterDelay(500);
					}
				}
			});
		}
	}

	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
		// The failure path clears the flag for its key and uses the same completion rule as
		// success, so the refresh indicator still ends; the data stays unchanged.
		if(key.equals("GalleryData")){
			didload1 = false;
		} else if(key.equals("ListData")){
			didload2 = false;
		}
		if(!didload1 && !didload2){
			adapter.notifyDataSetChanged();
			dataListView.onRefreshCompleteAfterDelay(500);
		} else if(!clear2){
			adapter.notifyDataSetChanged();
			dataListView.onRefreshCompleteAfterDelay(500);
		}
	}
	
	
	@Override
	public void onCancelLoadingDialog() {
		
	}
	
	@Override
	public void mainFragmentAdapterDidSelectMenu(
			IDMainFragmentAdapter adapter, int selectIndex) {
		
		// Indexes 0 to 4 open five list fragments, each with a fixed column id; any other index
		// does nothing.
		if(selectIndex == 0){
			String columnId = "2";
			AppsFragment newFragment = new IDDesignNewsFragment(navigationFragment, R.id.fragment_content);
			newFragment.fragmentInfo.columnId = columnId;
			navigationFragment.pushNext(newFragment, true);
		} else if(selectIndex == 1){
			String columnId = "23";
			AppsFragment newFragment = new IDSocietyListFragment(navigationFragment, R.id.fragment_content);
			newFragment.fragmentInfo.columnId = columnId;
			navigationFragment.pushNext(newFragment, true);
		} else if(selectIndex == 2){
			String columnId = "24";
			AppsFragment newFragment = new IDDesignerListFragment(navigationFragment, R.id.fragment_content);
			newFragment.fragmentInfo.columnId = columnId;
			navigationFragment.pushNext(newFragment, true);
		} else if(selectIndex == 3){
			String columnId = "3";
			AppsFragment newFragment = new IDEnterPriseListFragment(navigationFragment, R.id.fragment_content);
			newFragment.fragmentInfo.columnId = columnId;
			navigationFragment.pushNext(newFragment, true);
		} else if(selectIndex == 4){
			String columnId = "6";
			AppsFragment newFragment = new IDKnowledgeListFragment(navigationFragment, R.id.fragment_content);
			newFragment.fragmentInfo.setColumnId(columnId);
			navigationFragment.pushNext(newFragment, true);
		}
	}

	@Override
	public void mainFragmentAdapterDidSelectGalleryItem(
			IDMainFragmentAdapter adapter, int selectIndex) {
		
		// selectIndex indexes galleryDataSource directly; only the "article" or empty content type
		// opens a detail page.
		AppsArticle article = galleryDataSource.get(selectIndex);
		
		String contentType = article.getContentType();
		
		if(AppsCommonUtil.isEqual(contentType, "article") 
				|| AppsCommonUtil.isEqual(contentType, "")){// 设计头条
			
			AppsFragment newFragment = new IDSocietyDynamicDetailFragment(navigationFragment, R.id.fragment_content);
			newFragment.fragmentInfo.setId(article.getId());
			navigationFragment.pushNext(newFragment, true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The content type picks the destination: "ent" passes id, column and name, "society" uses
		// the fixed column 23, and unknown types do nothing.
		if(parent == dataListView.getRefreshableView()){
			
			AppsArticle article = (AppsArticle) dataSource.get(position);
			
			String contentType = article.getContentType();
			
			if(AppsCommonUtil.isEqual(contentType, "article") 
					|| AppsCommonUtil.isEqual(contentType, "")){// 设计新闻
				
				AppsFragment newFragment = new IDSocietyDynamicDetailFragment(navigationFragment, R.id.fragment_content);
				newFragment.fragmentInfo.setId(article.getId());
				navigationFragment.pushNext(newFragment, true);
			} else if(AppsCommonUtil.isEqual(contentType, "magzineList")){// 杂志列表
				
				AppsFragment newFragment = new IDMagzineListFragment(navigationFragment, R.id.fragment_content);
				
				navigationFragment.pushNext(newFragment, true);
			} else if(AppsCommonUtil.isEqual(contentType, "magzine")){// 杂志详情
				
				// magazine items open nothing from here
			} else if(AppsCommonUtil.isEqual(contentType, "ent")){// 企业详情
				
				AppsFragment newFragment = new IDEnterPriseMainPageFragment(navigationFragment, R.id.fragment_content);
				newFragment.fragmentInfo.setId(article.getId());
				newFragment.fragmentInfo.setColumnId(article.getColumnId());
				newFragment.fragmentInfo.setTitle(article.getName());
				navigationFragment.pushNext(newFragment, true);
			} else if(AppsCommonUtil.isEqual(contentType, "society")){// 社团详情
				
				AppsFragment newFragment = new IDSocietyMainPageFragment(navigationFragment, R.id.fragment_content);
				newFragment.fragmentInfo.setId(article.getId());
				newFragment.fragmentInfo.setColumnId("23");
				navigationFragment.pushNext(newFragment, true);
			} else if(AppsCommonUtil.isEqual(contentType, "designer")){// 设计师详情
				
				AppsFragment newFragment = new IDDesignerMainPageFragment(navigationFragment, R.id.fragment_content);
				newFragment.fragmentInfo.setId(article.getId());
				navigationFragment.pushNext(newFragment, true);
			}
			
		}
	}
	
	@Override
	public void onClick(View v) {
		// The base class handles the click first; this fragment then pushes the menu fragment for
		// menuButton2.
		super.onClick(v);
		
		if(v == menuButton2){
			
			AppsFragment newFragment = new IDMainMenuFragment(navigationFragment, R.id.fragment_content);
			navigationFragment.pushNext(newFragment, true);
		}
	}
	
	@Override
	public void appsPullToRefreshAdapterViewBase(View view, int scrollY) {
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topMaskLayout.getLayoutParams();
		
		// Example: at a density where 200 dp is 400 px, scrollY 30 gives topMargin -430, so the
		// mask moves with the scroll offset.
		layoutParams.topMargin = - AppsPxUtil.dip2px(getActivity(), 200) - scrollY;
		
		topMaskLayout.setLayoutParams(layoutParams);
		
		AppsLog.e("====1", "" + scrollY + " | " + layoutParams.topMargin);
	}
	
	@Override
	public void appsPullToRefreshAdapterViewBase(View view, int top, int scrollY) {
		
		// Ignored while refreshing. Otherwise the margin resets only at rest, when scrollY and top
		// are both 0; top is 0 there, so the margin becomes -200 dp.
		if(dataListView.isRefreshing()) return ;
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topMaskLayout.getLayoutParams();
		
		if(scrollY == 0 && top == 0){
			layoutParams.topMargin = - AppsPxUtil.dip2px(getActivity(), 200) - top;
			topMaskLayout.setLayoutParams(layoutParams);
		}
		
		AppsLog.e("====2", "" + top + " | " + layoutParams.topMargin);
	}
}
