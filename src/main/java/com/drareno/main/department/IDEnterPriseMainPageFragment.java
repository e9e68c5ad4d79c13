/*
 * Shows an enterprise's page as two pull-to-refresh lists. The main list puts the enterprise
 * detail article first, followed by its hot articles. The case list shows articles for the column
 * picked in the column view. onCreate fills the detail and main list from cache, then onCreateView
 * requests fresh data. Three separate AppsHttpRequest objects are tagged "DetailData", "ListData"
 * and "CaseListData", and httpRequestDidFinish and httpRequestDidFail route results by that tag.
 * Parsing runs in a background callback and list and cache updates in a foreground one; the
 * detail's category map keeps each column's loaded pages so switching columns can reuse them.
 */
package com.drareno.main.department;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.drareno.R;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsPageFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.common.AppsCacheManager;
import com.drareno.pull.lib.AppsPullToRefreshBase;
import com.drareno.pull.lib.AppsPullToRefreshListView;
import com.drareno.tabs.main.detail.IDMain3Level2EnterpriseDetailMapFragment;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsLog;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.vo.AppsArticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IDEnterPriseMainPageFragment extends AppsPageFragment 
	implements AdapterView.OnItemClickListener
	, IDEnterPriseMainPageFragmentAdapter.IDEnterPriseMainPageFragmentAdapterListener
	, AppsEnterPriseColumnView.AppsEnterPriseColumnViewListener
	, IDEnterPriseMainPageCaseListFragmentAdapter.IDEnterPriseMainPageCaseListFragmentAdapterListener
	{
	
	private RelativeLayout containerLayout;
	
	private AppsPullToRefreshListView dataListView;
	/**
	 * First row of the main list and owner of the per-column category map; onCreate replaces it
	 * with the cache lookup result, which may be null, so most handlers check it before use.
	 */
	private AppsArticle detailArticle = new AppsArticle();
	
	/**
	 * Rows bound to the main adapter: the detail article followed by every article in
	 * listDataSource; rebuilt in place whenever either part changes, since the adapter keeps this
	 * same list.
	 */
	private List<Object> dataSource = new ArrayList<Object>();
	/**
	 * Column names taken from the cached detail in onCreate.
	 */
	private List<String> columnSource = new ArrayList<String>();
	/**
	 * Hot articles accumulated across loaded pages; cleared only when a refresh (clear2) response
	 * arrives.
	 */
	private List<Object> listDataSource = new ArrayList<Object>();
	/**
	 * Case-list rows, each a group of articles built from the current column's entry; bound to
	 * caseAdapter and refilled in place.
	 */
	private List<Object> caseListDataSource = new ArrayList<Object>();
	
	private IDEnterPriseMainPageFragmentAdapter adapter;
	private IDEnterPriseMainPageCaseListFragmentAdapter caseAdapter;
	private AppsPullToRefreshListView caseDataListView;
	private AppsEnterPriseColumnView columnView;
	
	/**
	 * One request object per data set, so cancelling the case-list request on a column switch
	 * leaves the detail and main list requests running.
	 */
	private AppsHttpRequest httpRequest1 = new AppsHttpRequest();
	private AppsHttpRequest httpRequest2 = new AppsHttpRequest();
	private AppsHttpRequest httpRequest3 = new AppsHttpRequest();
	
	/**
	 * Kept on the fragment instance, so it stays true when the view is recreated and initData can
	 * tell a first load from a return.
	 */
	private boolean viewDidLoad = false;
	/**
	 * Each didload flag is true while its request is outstanding; httpRequestDidFail uses didload1
	 * and didload2 to decide whether the main list's refresh indicator can stop.
	 */
	private boolean didload1 = false;
	private boolean didload2 = false;
	private boolean didload3 = false;
	/**
	 * Each clear flag records whether the pending request began from page 1 (true) or appends a
	 * page; the finish handlers read clear2 and clear3.
	 */
	private boolean clear1 = false;
	private boolean clear2 = false;
	private boolean clear3 = false;
	
	/**
	 * Paging state for the case list, kept apart from the inherited currentPage and totalPage that
	 * the main list uses.
	 */
	private int currentPage3 = 0;
	private int totalPage3 = 0;
	
	/**
	 * Empty before any selection; both "" and "主页" mean the main list is shown.
	 */
	private String currentColumn = "";
	private boolean isFromSearch = false;
	
	
	
	public IDEnterPriseMainPageFragment(AppsRootFragment navigationFragment, int containerId) {
		super(navigationFragment, containerId);
	}
	
	/**
	 * initView must run first: it creates the list views and adapters that initListeners attaches
	 * to and that initData starts refreshing.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_enterprise_main_page, container, false);
		initView(view);
		initListeners();
		initData();
		return view;
	}
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    
	    
	    // Builds the same URL initDetailData posts so the lookup, together with the id-plus-suffix
	    // key, finds the response the DetailData handler saves.
	    Map<String,String> params = generateParams1(true);
	    
	    String absoluteUrl = httpRequest1.toUrl("visitor/ent/info/get.htm", params);
	    detailArticle = AppsCacheManager.defaultManager().fromDetailCache(getActivity(), absoluteUrl, fragmentInfo.getId()+"-"+"lllll");
	    if(detailArticle != null){
	    	List<String> columns = detailArticle.toCategories();
	    	columnSource .addAll(columns);
	    }
	    
	    
	    // With clear true, currentPage and totalPage are reset and pageNum is "1", matching the
	    // key of the first cached list page; each cached entry's pageList is appended in order.
	    Map<String,String> param = generateParams2(true);
	    String url = httpRequest2.toUrl("visitor/cms/article/list.htm", param);
	    List<Map<String, Object>> cacheData = AppsCacheManager.defaultManager().fromListCache(getActivity(), url, fragmentInfo.getId()+"-"+"kkkkk");
	    listDataSource.clear();
	    for(int i=0; i<cacheData.size(); i++){
	    	Map<String,Object> item = cacheData.get(i);
	    	List<AppsArticle> pageList = null;
	    	if(item.get("pageList") != null){
	    		pageList = (List<AppsArticle>) item.get("pageList");
	    	}
	    	
	    	if(pageList!=null){
	    		listDataSource.addAll(pageList);
	    	}
	    }
	    
	    // Page info starts at zero until a network response supplies real values.
	    currentPage = 0;
	    totalPage = 0;
	    
	    // As in the finish handlers, the detail article precedes the list articles in dataSource.
	    dataSource.add(detailArticle);
	    dataSource.addAll(listDataSource);
	    
	}
	
	/**
	 * Releases both adapters' bitmaps and cancels all three requests.
	 */
	public void onDestroy() {
		super.onDestroy();
		adapter.destroyBitmaps();
		caseAdapter.destroyBitmaps();
		httpRequest1.cancelRequest();
		httpRequest2.cancelRequest();
		httpRequest3.cancelRequest();
	}
	
	/**
	 * Passes false so a column picked before the fragment was paused stays selected and its list
	 * stays visible.
	 */
	public void onResume(){
		super.onResume();
		setTitle(fragmentInfo.getTitle());
		updateUI(false);
	}
	
	public void onStop() {
		super.onStop();
	}
	
	private void initView(View view) {
		containerLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.containerLayout, null);
		dataListView = (AppsPullToRefreshListView) view.findViewById(R.id.dataListView);
		// The transparent selector and cache colour hint let the layout background show
		// through while tapping and scrolling.
		dataListView.setDisableScrollingWhileRefreshing(false);
		dataListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		dataListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		// Uses the zeroed page info set in onCreate.
		dataListView.setPageInfo(currentPage, totalPage);
		
		
		
		
		caseDataListView = (AppsPullToRefreshListView) view.findViewById(R.id.caseDataListView);
		caseDataListView.setDisableScrollingWhileRefreshing(false);
		caseDataListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		caseDataListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		caseDataListView.setPageInfo(currentPage3, totalPage3);
	    
	    
	    
	    
	   
		// Adapters are created only once and keep references to the data lists, which is why every
		// handler mutates those lists rather than reassigning them.
		if(adapter==null){
			adapter = new IDEnterPriseMainPageFragmentAdapter(getActivity(), 0, 0, dataSource);
		}
		adapter.setListener(this);
		dataListView.getRefreshableView().setAdapter(adapter);
		
		if(caseAdapter==null){
			caseAdapter = new IDEnterPriseMainPageCaseListFragmentAdapter(getActivity(), 0, 0, caseListDataSource);
		}
		caseAdapter.setListener(this);
		caseDataListView.getRefreshableView().setAdapter(caseAdapter);
		
		
		
		
		// The fragment listens for column taps; see enterPriseColumnViewDidSelectColumn.
		columnView = (AppsEnterPriseColumnView)AppsUIFactory.defaultFactory().findViewById(view, R.id.columnView);
		columnView.setListener(this);
		
		
		
		
		
	}
	
	private void initListeners() {
		dataListView.getRefreshableView().setOnItemClickListener(this);

		// Pulling down reloads the detail and page 1 of the main list; pulling up requests only
		// the next page.
		dataListView.setOnRefreshListener(new AppsPullToRefreshBase.OnRefreshListener(){
			@Override
			public void onRefresh() {
			    initDetailData();
				initListData(true);
			}

			@Override
			public void onRefreshMore() {
				initListData(false);
			}
		});
		
		
		
		
		// Both lists share onItemClick, which acts only on taps in dataListView; case rows open
		// details through the case adapter's listener.
		caseDataListView.getRefreshableView().setOnItemClickListener(this);
		// For the case list, pulling down restarts the current column at page 1 and pulling up
		// appends the next page.
		caseDataListView.setOnRefreshListener(new AppsPullToRefreshBase.OnRefreshListener(){
			@Override
			public void onRefresh() {
				initCaseListData(true);
			}

			@Override
			public void onRefreshMore() {
				initCaseListData(false);
			}
		});
		
		
		

	}
	
	/**
	 * The first view creation loads both detail and list. A later recreation loads both again,
	 * but only if the detail never arrived. The 250 ms delay shows the refresh indicator
	 * before the requests go out.
	 */
	private void initData() {
		if(viewDidLoad == false){
			viewDidLoad = true;
			dataListView.onRefreshStartAfterDelay(250);
			initDetailData();
			initListData(true);
			
		}else if(detailArticle == null){
			dataListView.onRefreshStartAfterDelay(250);
			initDetailData();
			initListData(true);
		}
	}
	
	
	/**
	 * Does nothing until a detail article exists. clear true forces the "主页" column and the main
	 * list. clear false keeps currentColumn, so with a column "X" selected the case list takes
	 * full height and the main list gets height 0.
	 */
	public void updateUI(boolean clear) {
		if(detailArticle != null){
			List<String> columns = detailArticle.toCategories();
			columnView.setDataSource(columns);
			// Column data is reset from the detail's categories and the current column
			// re-highlighted without animation.
			columnView.setCurrentColumn(currentColumn, false);
			
			// Only one of the two lists is visible: the main page list or the selected column's case list
			if(clear){
				currentColumn = "主页";
				columnView.setCurrentColumn("主页", false);
				
				dataListView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
				caseDataListView.getLayoutParams().height = 0;
			}else if(currentColumn.equals("") || currentColumn.equals("主页")){
				dataListView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
				caseDataListView.getLayoutParams().height = 0;
			}else{
				dataListView.getLayoutParams().height = 0;
				caseDataListView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			
		}
	}
	
	
	/**
	 * The detail request needs only the enterprise id from fragmentInfo.
	 */
	public Map<String,String> generateParams1(boolean clear) {
		String entId = fragmentInfo.getId();
		
		Map<String,String> params = new HashMap<String,String>(); 
		params.put("id", entId );
		return params;
	}
	
	/**
	 * Sets its flags before posting; the response comes back through httpRequestDidFinish under
	 * the key "DetailData".
	 */
	public void initDetailData() {
		clear1 = true;
		didload1 = true;
		Map<String,String> params = generateParams1(true);
		
	    
		httpRequest1.post(IDEnterPriseMainPageFragment.this, "visitor/ent/info/get.htm", params, "DetailData");
	}
	
	
	/**
	 * Requests the page after currentPage. With currentPage 2 and clear false, pageNum is "3";
	 * with clear true, paging is reset first, so pageNum is "1".
	 */
	public Map<String,String> generateParams2(boolean clear) {
	    
	    
	    if(clear){
	    	currentPage = 0;
	    	totalPage = 0; 
	    }
	    
	    int page = currentPage + 1;
	    
		String columnId = fragmentInfo.getColumnId();
		String entId = fragmentInfo.getId();
		
		Map<String,String> params = new HashMap<String,String>(); 
		params.put("pageNum", page+"" );
		params.put("columnId", columnId+"" );
		params.put("entId", entId+"" );
		
		
		params.put("articleType", "ent" );
		params.put("isHot", "1" );
		
		
		return params;
	}
	
	/**
	 * clear2 is read later by the ListData handler to decide between replacing and appending
	 * articles.
	 */
	public void initListData(boolean clear) {
		clear2 = clear;
		didload2 = true;
		Map<String,String> params = generateParams2(clear);
			    
		httpRequest2.post(IDEnterPriseMainPageFragment.this, "visitor/cms/article/list.htm", params, "ListData");
	
	}
	
	/**
	 * Same endpoint as the main list but with its own page counters, no isHot, and the current
	 * column as keyword. With currentColumn "主页" the keyword is ""; with a column "X" it is "X".
	 */
	public void initCaseListData(boolean clear) {
		
		clear3 = clear;
		didload3 = true;
		if(clear){
			currentPage3 = 0;
			totalPage3 = 0;
		}
		int page = currentPage3 + 1;
		String columnId = fragmentInfo.getColumnId();
		String entId = fragmentInfo.getId();
		
		Map<String,String> params = new HashMap<String,String>(); 
		params.put("pageNum", page+"" );
		params.put("columnId", columnId+"" );
		params.put("entId", entId+"" );
		
		
		params.put("articleType", "ent" );
		params.put("keyword", currentColumn.equals("主页")?"":currentColumn);
		
		
		httpRequest3.post(IDEnterPriseMainPageFragment.this, "visitor/cms/article/list.htm", params, "CaseListData");
	
	}
	
	public void httpRequestDidFinish(final AppsHttpRequest request, String action, String responseObject, String key){
		final String json = AppsCommonUtil.replaceCallback(responseObject, "null");
		// Each branch parses on a background callback and then updates lists, page info and cache
		// on the foreground callback.
		if(key.equals("ListData")){
			AppsSynCallback.call(
				new AppsSynCallback.BackgroundCallback(){
					public Object callback() {
						return AppsArticle.toPageList(json);
					}},
				new AppsSynCallback.ForegroundCallback() {
					public void callback(Object obj) {
						if(obj!=null){
							try{
								Map<String,Object> articles = (Map<String,Object>)obj;
								
								// filterPageInfo runs before currentPage and totalPage are handed
								// to dataListView below.
								filterPageInfo(articles);
								
								List<AppsArticle> pageList = null;
								if(articles.get("pageList") != null){
									pageList = (List<AppsArticle>) articles.get("pageList");
								}
								
								dataListView.setPageInfo(currentPage, totalPage);

								// Without a pageList the shown rows are kept. A refresh drops
								// earlier pages, while a page append keeps them, so after loading
								// page 2 listDataSource holds pages 1 and 2.
								if(pageList!=null){
									dataSource.clear();
									if(clear2){
										listDataSource.clear();
									}
								    listDataSource.addAll(pageList);
								    dataSource.add(detailArticle);
								    dataSource.addAll(listDataSource);
								}
								
								
								// A refresh first clears the cached list pages, then each response
								// is saved under its page number, so the cache holds the pages
								// onCreate reloads.
								if(clear2){
									AppsCacheManager.defaultManager().clearAll(getActivity(), request.absoluteUrl, fragmentInfo.getId()+"-"+"kkkkk");
								}
								AppsCacheManager.defaultManager().save(getActivity(), request.absoluteUrl, fragmentInfo.getId()+"-"+"kkkkk", json, currentPage);
								
							}catch(Exception ex){ex.printStackTrace();}
						} 

						// The refresh indicator is stopped here only when a detail exists;
						// otherwise the DetailData handler stops it when it finishes.
						didload2 = false;
						if(detailArticle != null){
							adapter.notifyDataSetChanged();
							dataListView.onRefreshCompleteAfterDelay(500);
						}
					}
				}
			);
		}else if(key.equals("DetailData")){
			AppsSynCallback.call(
				new AppsSynCallback.BackgroundCallback(){
					public Object callback() {
						return AppsArticle.toCategoryAppsArticle(json);
					}},
				new AppsSynCallback.ForegroundCallback() {
					public void callback(Object obj) {
						if(obj!=null){
							try{
								AppsArticle article = (AppsArticle)obj;
								if(article != null){
									// The list articles already loaded are kept behind the new
									// detail. updateUI(true) then switches back to the main list
									// with the new columns.
									detailArticle = article;
								    dataSource.clear();
								    dataSource.add(detailArticle);
								    dataSource.addAll(listDataSource);
								    updateUI(true);
								    
								}
								
								
								// The detail cache keeps only the latest response, stored at page
								// 0.
								AppsCacheManager.defaultManager().clearAll(getActivity(), request.absoluteUrl, fragmentInfo.getId()+"-"+"lllll");
								AppsCacheManager.defaultManager().save(getActivity(), request.absoluteUrl, fragmentInfo.getId()+"-"+"lllll", json, 0);
							}catch(Exception ex){ex.printStackTrace();}
						} 

						
						// Stops the main list's indicator even if the list request is still
						// pending.
						didload1 = false;
						adapter.notifyDataSetChanged();
						dataListView.onRefreshCompleteAfterDelay(500);
					}
				}
			);
		}else if(key.equals("CaseListData")){
			AppsSynCallback.call(
				new AppsSynCallback.BackgroundCallback(){
					public Object callback() {
						return AppsArticle.toPageList(json);
					}},
				new AppsSynCallback.ForegroundCallback() {
					public void callback(Object obj) {
						if(obj!=null){
							try{
								// Page counts from the response are written as strings into the
								// column entry, and filterCurrentPageInfo and filterTotalPageInfo
								// read them back from there.
								Map<String,Object> articles = (Map<String,Object>)obj;
								// This is the selected column's entry in detailArticle's category
								// map. Its page info is overwritten with the values from the
								// response. A column without an entry starts from an empty one.
								Map<String,Object> columnEntry = (Map<String,Object>)detailArticle.getCategoryMap().get(currentColumn);
								if(columnEntry == null){
									columnEntry = new HashMap<String,Object>();
									columnEntry.put("pageList", new ArrayList<AppsArticle>());
								}
								
								
								columnEntry.put("pageNum", AppsCommonUtil.objToInt(articles.get("pageNum"))+"");
								columnEntry.put("totalRecord", AppsCommonUtil.objToInt(articles.get("totalRecord"))+"");
								columnEntry.put("pageSize", AppsCommonUtil.objToInt(articles.get("pageSize"))+"");
								currentPage3 = filterCurrentPageInfo(columnEntry);
								totalPage3 = filterTotalPageInfo(columnEntry);
								
								
								List<AppsArticle> pageList = null;
								if(articles.get("pageList") != null){
									pageList = (List<AppsArticle>) articles.get("pageList");
								}
								
								caseDataListView.setPageInfo(currentPage3, totalPage3);
								
								// On a refresh, the column's page list and the shown case rows are
								// emptied and the response map is stored in the category map for
								// this column.
								if(pageList!=null){
									List<AppsArticle> columnPageList = (List<AppsArticle>)columnEntry.get("pageList");
									if(clear3){
										columnPageList.clear();
										caseListDataSource.clear();
										detailArticle.getCategoryMap().put(currentColumn, articles);
									}
									columnPageList.addAll(pageList);
									
								    // Rows in the case list are groups of articles built from the
								    // column entry, not single articles. They hold every page loaded
								    // so far, so they replace the rows shown.
								    List<List<AppsArticle>> rows = detailArticle.getListFromCategoryMap(currentColumn);
								    caseListDataSource.clear();
								    caseListDataSource.addAll(rows);
								    caseAdapter.notifyDataSetChanged();
								    caseDataListView.onRefreshCompleteAfterDelay(500);
						  		}
								
							}catch(Exception ex){ex.printStackTrace();}
						}
						
						// Cleared whatever the parse outcome. The case list's refresh indicator is
						// stopped above only when the response had a pageList.
						didload3 = false;
						
					}
				}
			);
		}
		
	}

	/**
	 * First clears the pending flag for the failed key. The main list's indicator stops once
	 * neither detail nor list is pending, or when the last list request appended a page. For
	 * example, a detail failure while a page-1 list request is pending leaves the indicator
	 * running until the list finishes.
	 */
	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String aMethod, String key) {
		
		if(key.equals("DetailData")){
			didload1 = false;
		}else if(key.equals("ListData")){
			didload2 = false;
		}else if(key.equals("CaseListData")){
			didload3 = false;
		}
		
		if((key.equals("DetailData") || key.equals("ListData")) && (didload1 == false && didload2 == false)){
			adapter.notifyDataSetChanged();
			dataListView.onRefreshCompleteAfterDelay(500);
		}else if((key.equals("DetailData") || key.equals("ListData")) && clear2 == false){
			adapter.notifyDataSetChanged();
			dataListView.onRefreshCompleteAfterDelay(500);
		}
		
		if(key.equals("CaseListData") && (didload3 == false)){
			adapter.notifyDataSetChanged();
			caseDataListView.onRefreshCompleteAfterDelay(500);
		}
		
	}

	@Override
	public void onCancelLoadingDialog() {

	}
	
	/**
	 * Opens the product detail for the tapped main-list row, passing the enterprise detail along.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if(adapterView == dataListView.getRefreshableView()){
			AppsArticle article = (AppsArticle)dataSource.get(position);
			
			
			AppsFragment fragment = new IDEnterPriseProductDetailFragment(navigationFragment, R.id.fragment_content);
			fragment.fragmentInfo.setId(article.getId());
			fragment.fragmentInfo.detailArticle = detailArticle;
			navigationFragment.pushNext(fragment, true);
		}
		
		
	}
	
	public void onClick(View v) {
		super.onClick(v);
	}

	public void setIsFromSearch(boolean b) {
		isFromSearch = b;
	}


	/**
	 * Each main-adapter action ignores taps until a detail article has loaded.
	 */
	@Override
	public void enterPriseMainPageFragmentAdapterDidEnterDetail(
			IDEnterPriseMainPageFragmentAdapter adapter) {
		if(detailArticle != null){
			AppsFragment fragment = new IDEnterPriseDetailFragment(navigationFragment, R.id.fragment_content);
			fragment.fragmentInfo.detailArticle = detailArticle;
			navigationFragment.pushNext(fragment, true);
		}
	}
	
	@Override
	public void enterPriseMainPageFragmentAdapterDidMakeCall(
			IDEnterPriseMainPageFragmentAdapter adapter) {
		if(detailArticle != null){
			// ACTION_CALL dials the detail's phone number directly instead of opening the dialer,
			// which on Android requires the CALL_PHONE permission.
			String mobile = detailArticle.getPhone();
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
			startActivity(intent);
		}
	}


	@Override
	public void enterPriseMainPageFragmentAdapterDidEnterMap(
			IDEnterPriseMainPageFragmentAdapter adapter) {
		if(detailArticle != null){
			IDMain3Level2EnterpriseDetailMapFragment mapFragment = new IDMain3Level2EnterpriseDetailMapFragment(navigationFragment, R.id.fragment_content);
			// Coordinates are converted with objToDouble before being handed to the map fragment
			// along with the name and address.
			mapFragment.fragmentInfo.latitude = AppsCommonUtil.objToDouble(detailArticle.getLatitude());
			mapFragment.fragmentInfo.longitude = AppsCommonUtil.objToDouble(detailArticle.getLongitude());
			mapFragment.fragmentInfo.name = detailArticle.getName();
			mapFragment.fragmentInfo.address = detailArticle.getAddress();
			navigationFragment.pushNext(mapFragment, true);
			
		}
	}

	/**
	 * Switches the visible list. For any column other than "" or "主页", it cancels the case-list
	 * request for the previous column, then either reloads page 1 or rebuilds the rows from pages
	 * already stored in the category map.
	 */
	@Override
	public void enterPriseColumnViewDidSelectColumn(
			AppsEnterPriseColumnView enterPriseColumnView,
			String columnName, int index) {
		currentColumn = columnName;
		columnView.setCurrentColumn(currentColumn, true);
		if(currentColumn.equals("") || currentColumn.equals("主页")){
			dataListView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			caseDataListView.getLayoutParams().height = 0;
		}else{
			dataListView.getLayoutParams().height = 0;
			caseDataListView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			
			Map<String,Object> columnEntry = (Map<String,Object>)detailArticle.getCategoryMap().get(currentColumn);
			
			AppsLog.e("temp", columnEntry + " |");
			httpRequest3.cancelRequest();
			// Reuse the column's cached page if it has articles, otherwise load it
			if(columnEntry == null){
				caseDataListView.onRefreshStartAfterDelay(250);
				initCaseListData(true);
			}else{
				List<AppsArticle> pageList = null;
				if(columnEntry.get("pageList")!=null){
					pageList = (List<AppsArticle>)columnEntry.get("pageList");
				}
				if(pageList == null || pageList.size()==0){
					caseDataListView.onRefreshStartAfterDelay(250);
					initCaseListData(true);
				}else{
					// The paging counters are restored from the stored entry, so pulling up
					// continues after the last page already loaded for this column.
					currentPage3 = filterCurrentPageInfo(columnEntry);
					totalPage3 = filterTotalPageInfo(columnEntry);
					
					List<List<AppsArticle>> rows = detailArticle.getListFromCategoryMap(currentColumn);
					 
					caseDataListView.setPageInfo(currentPage3, totalPage3);
					
					caseListDataSource.clear();
					caseListDataSource.addAll(rows);
					caseAdapter.notifyDataSetChanged();
				}
			}
		}
	}


	/**
	 * Case rows hold groups of articles, so the adapter passes the specific article tapped; it
	 * opens the product detail with the enterprise detail attached.
	 */
	@Override
	public void enterPriseMainPageCaseListFragmentAdapterDidEnterDetail(
			IDEnterPriseMainPageCaseListFragmentAdapter adapter, 
			AppsArticle article)  {
		
		AppsFragment fragment = new IDEnterPriseProductDetailFragment(navigationFragment, R.id.fragment_content);
		fragment.fragmentInfo.setId(article.getId());
		fragment.fragmentInfo.detailArticle = detailArticle;
		navigationFragment.pushNext(fragment, true);
	}
	
	
	
}
