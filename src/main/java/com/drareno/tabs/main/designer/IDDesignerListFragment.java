/*
 * Shows a paged list of designers with a keywords item fixed at position 0, backed by two lists:
 * listDataSource holds the loaded designer entries and dataSource is that header followed by those
 * entries, which the adapter displays. onCreate fills both from the local cache, then initData
 * fires a keywords request and a list request. The didload1 and didload2 flags mark which request
 * is still pending, and the list and pull-to-refresh indicator are finished only once neither is.
 * Keyword selection or entry in the adapter changes the job or keyword filter and reloads the list
 * from page 1.
 */
package com.drareno.tabs.main.designer;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import com.drareno.utilities.AppsUIFactory;
import com.drareno.vo.AppsArticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IDDesignerListFragment extends AppsPageFragment implements AdapterView.OnItemClickListener, IDDesignerListFragmentAdapter.IDDesignerListFragmentAdapterListener {

	/**
	 * Header object kept at index 0 of dataSource; replaced when a keywords response parses.
	 */
	private AppsArticle keywordsArticle = new AppsArticle();
	/**
	 * Job filter sent as the "job" parameter; set or cleared by the adapter's keyword selection
	 * callbacks.
	 */
	private String currentJob = "";
	
	/**
	 * Passed to the adapter as its backing list, so it is cleared and refilled in place rather
	 * than reassigned.
	 */
	private List<Object> dataSource = new ArrayList<Object>();
	private List<Object> listDataSource = new ArrayList<Object>();
	
	private RelativeLayout topMaskLayout;
	private AppsPullToRefreshListView dataListView;
	private IDDesignerListFragmentAdapter adapter;
	private ImageView noDataImageView;
	
	/**
	 * httpRequest1 carries the keywords request and httpRequest2 the designer list; both are
	 * cancelled in onDestroy.
	 */
	private AppsHttpRequest httpRequest1 = new AppsHttpRequest();
	private AppsHttpRequest httpRequest2 = new AppsHttpRequest();
	private boolean viewDidLoad = false;
	/**
	 * True while the keywords request (didload1) or list request (didload2) is outstanding.
	 */
	private boolean didload1 = false;
	private boolean didload2 = false;
	private boolean clear1 = false;
	private boolean clear2 = false;
	/**
	 * When true the list request was started by a filter change, so a loading dialog is shown and
	 * must be dismissed.
	 */
	private boolean loadBySelf = false;
	private boolean isFromSearch = false;
	
	public IDDesignerListFragment(AppsRootFragment navigationFragment, int containerId) {
		super(navigationFragment, containerId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_designer_list, container, false);
		
		initView(rootView);
		initListeners();
		initData();
		
		return rootView;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without search, the screen starts from cached data built with the same URLs and
        // parameters the live requests use, so the cache keys match what httpRequestDidFinish
        // saves.
        if (!isFromSearch) {
	        Map<String, String> params1 = generateParams1(true);
	        String absoluteUrl1 = httpRequest1.toUrl("visitor/common/property/keywords.htm", params1);
	        keywordsArticle = AppsCacheManager.defaultManager().fromDetailCache(getActivity(), absoluteUrl1, "aaaaaaaa");
	        
	    	Map<String, String> params2 = generateParams2(true);
	        String absoluteUrl2 = httpRequest2.toUrl("visitor/designer/info/list.htm", params2);
	        List<Map<String, Object>> list = AppsCacheManager.defaultManager().fromListCache(getActivity(), absoluteUrl2, fragmentInfo.getColumnId() + "-" + "77777");
	        listDataSource.clear();
			// Each cached entry is one saved page; their pageList contents are concatenated in
			// order.
			for (int i = 0; i < list.size(); i++) {
		        Map<String, Object> map = list.get(i);
		        
		        List<Object> pageList = null;
		        if (map.get("pageList") != null) {
		            pageList = (List<Object>) map.get("pageList");
		        }
		        if (pageList != null) {
			        listDataSource.addAll(pageList);
		        }
	        }
			
	        // Counters are reset so the next list request asks for page 1 regardless of how many
	        // pages were cached.
	        currentPage = 0;
	        totalPage = 0;
        }
        
    	else {
    		// A search-opened list takes its keyword from fragmentInfo and skips the cache
    		// entirely.
    		currentKeyword = fragmentInfo.getKeyword();
    	}
    	
    	dataSource.add(keywordsArticle);
		dataSource.addAll(listDataSource);
    }
	
	@Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	// Bitmaps are released and both requests cancelled so no response callback touches a
    	// destroyed view.
    	adapter.destroyBitmaps();
    	
    	httpRequest1.cancelRequest();
    	httpRequest2.cancelRequest();
    }

	@Override
	public void onResume() {
		super.onResume();
		
		setTitle("设计师");
		updateUI();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@SuppressWarnings("unused")
	private void initView(View rootView) {
		topMaskLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(rootView, R.id.topMaskLayout, null);
		dataListView = (AppsPullToRefreshListView) rootView.findViewById(R.id.dataListView);
		dataListView.setDisableScrollingWhileRefreshing(false);
		dataListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		dataListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		dataListView.setPageInfo(currentPage, totalPage);
		noDataImageView = AppsUIFactory.defaultFactory().findImageViewById(rootView, R.id.noDataImageView);
		
		// The mask height is the second element returned by fitSize for a 320 by 320 base size.
		int [] fSize = AppsCommonUtil.fitSize(getActivity(), 320, 320);
		topMaskLayout.getLayoutParams().height = fSize[1];
		
		// The adapter is reused when the view is recreated, keeping the same dataSource reference.
		if (adapter == null) {
			adapter = new IDDesignerListFragmentAdapter(getActivity(), 0, 0, dataSource);
		}
		adapter.setCurrentKeyword(currentKeyword);
		adapter.setListener(this);
		dataListView.getRefreshableView().setAdapter(adapter);
	}

	@SuppressWarnings("unused")
	private void initListeners() {
		dataListView.getRefreshableView().setOnItemClickListener(this);
		dataListView.setOnRefreshListener(new AppsPullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pull-down reloads both the keywords and page 1; pulling for more fetches only
				// the next list page.
				initKeywordsData();
				initListData(true, false);
			}

			@Override
			public void onRefreshMore() {
				initListData(false, false);
			}
		});
	}
	
	@SuppressWarnings("unused")
	private void initData() {
		// On first view creation both requests run; later the list is reloaded only if dataSource
		// holds the header plus at most one entry.
		if (!viewDidLoad) {
			viewDidLoad = true;
			dataListView.onRefreshStartAfterDelay(250);
			
			initKeywordsData();
			initListData(true, false);
		}
		else {
			if (dataSource.size() > 2) {
				
			}
			else {
				dataListView.onRefreshStartAfterDelay(250);
				
				initListData(true, false);
			}
		}
	}
	
	public void updateUI() {
		if (keywordsArticle == null) {
			
		}
		else {
			
		}
	}
	
	@SuppressWarnings("unused")
	public void refreshUI() {
		// The no-data image is shown for an empty list only while a job or keyword filter is
		// active; with neither it stays hidden.
		if (listDataSource.size() == 0) {
			noDataImageView.setVisibility(View.VISIBLE);
		}
		else {
			noDataImageView.setVisibility(View.GONE);
		}
		if (AppsCommonUtil.stringIsEmpty(currentJob) && AppsCommonUtil.stringIsEmpty(currentKeyword)) {
			noDataImageView.setVisibility(View.GONE);
		}
	}
	
	public Map<String, String> generateParams1(boolean clear) {
		Map<String, String> params = new HashMap<String, String>();
		
		return params;
	}
	
	public void initKeywordsData() {
		clear1 = true;
		didload1 = true;
		
		Map<String, String> params = generateParams1(true);
        String action = "visitor/common/property/keywords.htm";
		httpRequest1.post(this, action, params, "Keywords");
	}
	
	/**
	 * Builds the list request; with clear true the counters reset, so pageNum is 1, otherwise it
	 * is currentPage + 1, e.g. currentPage 2 gives pageNum 3.
	 */
	public Map<String, String> generateParams2(boolean clear) {
		if (clear) {
			currentPage = 0;
			totalPage = 0;
		}
		int pageNum = currentPage + 1;
		String columnId = fragmentInfo.getColumnId();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNum", "" + pageNum);
		params.put("job", "" + currentJob);
		params.put("keyword", "" + currentKeyword);
		params.put("columnId", "" + columnId);
		
		return params;
	}
	
	public void initListData(boolean clear, boolean loadBySelf) {
		clear2 = clear;
		
		didload2 = true;
		
		this.loadBySelf = loadBySelf;
		// A self-started load drops the keywords wait flag, trims dataSource down to the header at
		// index 0 and refreshes the adapter before the request goes out.
		if (this.loadBySelf) {
			didload1 = false;
			
			listDataSource.clear();
			while (dataSource.size() > 1) {
				dataSource.remove(dataSource.size() - 1);
			}
			adapter.notifyDataSetChanged();
			showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading), this);
		}
		
    	Map<String, String> params = generateParams2(clear);
        String action = "visitor/designer/info/list.htm";
        httpRequest2.post(this, action, params, "ListData");
	}

	@Override
	public void httpRequestDidFinish(final AppsHttpRequest request, String action, String responseData, String respFlag) {
		final String json = AppsCommonUtil.replaceCallback(responseData, "null");
		
		// respFlag is the tag given to post, telling the list response from the keywords response;
		// parsing runs in the first callback and the result is applied in the second.
		if (respFlag.equals("ListData")) {
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				
				@Override
				public Object callback() {
					return AppsArticle.toPageList(json);
				}
			}, new AppsSynCallback.ForegroundCallback() {

				@Override
				public void callback(Object result) {
					if (result != null) {
			        	try {
			        		Map<String, Object> map = (Map<String, Object>) result;
			        		AppsLog.e("result", map + " |");
			        		// filterPageInfo processes the response map before the page counters
			        		// are pushed to the list view.
			        		filterPageInfo(map);
				            List<Object> pageList = null;
				            if (map.get("pageList") != null) {
				                pageList = (List<Object>) map.get("pageList");
				            }
			            	
				            dataListView.setPageInfo(currentPage, totalPage);
				            if (pageList != null) {
				            	// dataSource is rebuilt as header plus listDataSource; a cleared
				            	// load replaces the entries, a load-more appends the new page.
				            	dataSource.clear();
					            
				            	if (clear2) {
				            		listDataSource.clear();
				            	}
				            	listDataSource.addAll(pageList);
				            	
				            	dataSource.add(keywordsArticle);
				            	dataSource.addAll(listDataSource);
				            }
				            
				            // Only the unfiltered, non-search list is cached; a page 1 load clears
				            // the old cache entries first so stale pages are not merged in
				            // onCreate.
				            if (!isFromSearch && AppsCommonUtil.stringIsEmpty(currentJob) && AppsCommonUtil.stringIsEmpty(currentKeyword)) {
					            if (clear2) {
					            	AppsCacheManager.defaultManager().clearAll(getActivity(), request.absoluteUrl, fragmentInfo.getColumnId() + "-" + "77777");
					            }
				            	AppsCacheManager.defaultManager().save(getActivity(), request.absoluteUrl, fragmentInfo.getColumnId() + "-" + "77777", json, currentPage);
				            }
			            }
			            catch (Exception e) {
			                e.printStackTrace();
			            }
					}
					
					didload2 = false;
					
					// The adapter and refresh indicator are updated only when neither request is
					// still pending.
					if (didload1 || didload2) {
						
					}
					else {
						adapter.notifyDataSetChanged();
						dataListView.onRefreshCompleteAfterDelay(500);
						
						if (loadBySelf) {
							dismissLoading();
						}
					}
					
					refreshUI();
				}
			});
		}
		else if (respFlag.equals("Keywords")) {
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				
				@Override
				public Object callback() {
					return AppsArticle.toAppsArticle(json);
				}
			}, new AppsSynCallback.ForegroundCallback() {

				@Override
				public void callback(Object result) {
					if (result != null) {
			        	try {
			        		AppsArticle article = (AppsArticle) result;
							if (article != null) {
								// A new header replaces index 0 while keeping the already loaded
								// designer entries after it.
								keywordsArticle = article;
								dataSource.clear();
				            	dataSource.add(keywordsArticle);
				            	dataSource.addAll(listDataSource);
								updateUI();
							}
							
							// The keywords cache holds a single entry, cleared and saved with page
							// 0 each time.
							AppsCacheManager.defaultManager().clearAll(getActivity(), request.absoluteUrl, "aaaaaaaa");
							AppsCacheManager.defaultManager().save(getActivity(), request.absoluteUrl, "aaaaaaaa", json, 0);
			            }
			            catch (Exception e) {
			                e.printStackTrace();
			            }
					}
					
					didload1 = false;
					
					if (didload1 || didload2) {
						
					}
					else {
						adapter.notifyDataSetChanged();
						dataListView.onRefreshCompleteAfterDelay(500);
					}
				}
			});
		}
		
	}

	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action, String respFlag) {
		// A failure clears only the flag of the failed request.
		if (respFlag.equals("Keywords")) {
			didload1 = false;
		}
		else if (respFlag.equals("ListData")) {
			didload2 = false;
		}
		
		if (didload1 || didload2) {
			// If the other request is still pending and this was a load-more, the indicator is
			// finished now; a cleared load waits for the remaining request.
			if (clear2) {
				
			}
			else {
				adapter.notifyDataSetChanged();
				dataListView.onRefreshCompleteAfterDelay(500);
			}
		}
		else {
			adapter.notifyDataSetChanged();
			dataListView.onRefreshCompleteAfterDelay(500);
		}
		
		if (loadBySelf) {
			dismissLoading();
		}
		refreshUI();
	}
	
	@Override
	public void onCancelLoadingDialog() {
		refreshUI();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// dataSource index matches the list position, so the entry at that index is opened in a
		// designer page pushed onto the navigation fragment.
		if (position > 0) { // position 0 is the keywords header
			AppsArticle article = (AppsArticle) dataSource.get(position);
			AppsFragment f = new IDDesignerMainPageFragment(navigationFragment, R.id.fragment_content);
			f.fragmentInfo.setId(article.getId());
			navigationFragment.pushNext(f, true);
		}
	}
	
	@Override
	public void onClick(View view) {
        super.onClick(view);
		
	}
	
	public void setIsFromSearch(boolean isFromSearch) {
		this.isFromSearch = isFromSearch;
	}
	
	@Override
	public void designerListFragmentAdapterDidSelectKeyword(
			IDDesignerListFragmentAdapter adapter, String keyword) {
		// Selecting a keyword sets it as the job filter, unselecting clears it; both reload page 1
		// with the loading dialog.
		currentJob = keyword;
		
		this.adapter.setCurrentKeyword(currentJob);
		initListData(true, true);
	}
	
	@Override
	public void designerListFragmentAdapterDidUnSelectKeyword(
			IDDesignerListFragmentAdapter adapter, String keyword) {
		currentJob = "";
		
		this.adapter.setCurrentKeyword(currentJob);
		initListData(true, true);
	}
	
	@Override
	public void designerListFragmentAdapterDidEnterKeyword(
			IDDesignerListFragmentAdapter adapter, String keyword) {
		// Entered text becomes the free-text keyword, separate from the job filter, and triggers
		// the same reload.
		currentKeyword = keyword;
		
		this.adapter.setCurrentKeyword(currentKeyword);
		initListData(true, true);
	}
}
