/*
 * Shows a designer's home page as a pull-to-refresh list whose first row is the designer's detail
 * record, followed by that designer's paged articles. onCreate seeds both parts from cache,
 * onCreateView builds the list and a favourite button in the shared navigation bar, and initData
 * then fires the detail and list requests side by side. httpRequestDidFinish parses each response
 * in a background callback, rebuilds the shown list in a foreground one and rewrites the cache.
 * The flags didload1 and didload2 track which requests are still open, so the refresh spinner
 * stops only when both have answered.
 */
package com.drareno.tabs.main.designer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.drareno.R;
import com.drareno.activity.IDBrowserActivity;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsPageFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.common.AppsCacheManager;
import com.drareno.common.IDSessionCenter;
import com.drareno.pull.lib.AppsPullToRefreshBase;
import com.drareno.pull.lib.AppsPullToRefreshListView;
import com.drareno.tabs.main.detail.IDMain3Level2EnterpriseDetailMapFragment;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsImageLoader;
import com.drareno.utilities.AppsPxUtil;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.vo.AppsArticle;
import com.drareno.vo.AppsBaseDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IDDesignerMainPageFragment extends AppsPageFragment implements AdapterView.OnItemClickListener, IDDesignerMainPageFragmentAdapter.IDDesignerMainPageFragmentAdapterListener {
	
	/**
	 * Sent as articleType in list requests and as types in the favourite request.
	 */
	private static final String TYPES_TAG = "designer";

	private AppsPullToRefreshListView dataListView;
	private IDDesignerMainPageFragmentAdapter adapter;
	
	private Button favButton;
	
	/**
	 * Replaced in onCreate by whatever the detail cache returns and later by each parsed detail
	 * response; updateUI and the adapter callbacks check it for null before use.
	 */
	private AppsArticle detailArticle = new AppsArticle();
	
	/**
	 * Rows the adapter shows: detailArticle at index 0, then every item in listDataSource; it is
	 * rebuilt in that order each time either part changes.
	 */
	private List<Object> dataSource = new ArrayList<Object>();
	/**
	 * All article pages loaded so far, concatenated in page order.
	 */
	private List<Object> listDataSource = new ArrayList<Object>();
	
	private AppsHttpRequest httpRequest1 = new AppsHttpRequest();
	private AppsHttpRequest httpRequest2 = new AppsHttpRequest();
	/**
	 * Makes the full load run only on the first onCreateView; later view rebuilds reload only when
	 * the list holds nothing but the header.
	 */
	private boolean viewDidLoad = false;
	
	/**
	 * True while the detail request is open; didload2 does the same for the list request.
	 */
	private boolean didload1 = false;
	private boolean didload2 = false;
	
	/**
	 * clear2 records whether the open list request is a first-page reload, so its response
	 * replaces listDataSource instead of appending.
	 */
	private boolean clear1 = false;
	private boolean clear2 = false;
	
	private boolean isFromSearch = false;
	
	public IDDesignerMainPageFragment(AppsRootFragment fragment, int containerID) {
		super(fragment, containerID);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_society_main_page, container, false);
		
		initView(view);
		initListeners();
		initData();
		
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Builds the same URL as initDetailData so the cache lookup matches the key the detail
		// response handler saves under.
		Map<String, String> data1 = generateParams1(true);
		String requestURL1 = httpRequest1.toUrl("visitor/designer/info/get.htm", data1);
		detailArticle = AppsCacheManager.defaultManager().fromDetailCache(getActivity(), requestURL1, fragmentInfo.getId() + "-" + "888888");
		
		Map<String, String> data2 = generateParams2(true);
		String requestURL2 = httpRequest2.toUrl("visitor/society/article/list.htm", data2);
		// Each cached entry is a parsed page map; their pageList items are appended in stored
		// order.
		List<Map<String, Object>> list2 = AppsCacheManager.defaultManager().fromListCache(getActivity(), requestURL2, "99999");
		
		listDataSource.clear();
		for(int i = 0; i < list2.size(); i ++) {
			Map<String, Object> map = list2.get(i);
			
			List<Object> pageList = null;
			if(map.get("pageList") != null) {
				pageList = (List<Object>)map.get("pageList");
			}
			if(pageList != null){
			 listDataSource.addAll(pageList);	
			}
			
		}
		// Counters are reset after the cache load, so the next list request asks for page 1 even
		// if several pages were cached.
		currentPage = 0;
		totalPage = 0;
		
		dataSource.add(detailArticle);
		dataSource.addAll(listDataSource);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the adapter's bitmaps and cancels both requests.
		adapter.destroyBitmaps();
		httpRequest1.cancelRequest();
		httpRequest2.cancelRequest();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setTitle("设计师主页");
		
		// The button lives in the shared navigation view, not this fragment's layout, so it is
		// shown on resume and hidden on stop.
		favButton.setVisibility(View.VISIBLE);

		// May hide the button again when no detail record is held.
		updateUI();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		favButton.setVisibility(View.GONE);
	}
	
	private void initView(View view) {
		dataListView = (AppsPullToRefreshListView)view.findViewById(R.id.dataListView);
		
		dataListView.setDisableScrollingWhileRefreshing(false);
		dataListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		dataListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		dataListView.setPageInfo(currentPage, totalPage);

		// The adapter is reused across view rebuilds because it is bound to dataSource, which
		// outlives the view.
		if(adapter == null) {
			adapter = new IDDesignerMainPageFragmentAdapter(getActivity(), 0, 0, dataSource);
		}
		adapter.setListener(this);
		dataListView.getRefreshableView().setAdapter(adapter);
		
		RelativeLayout navView = (RelativeLayout)getNavigationView();
		// Removes the button added by an earlier onCreateView before making a new one, so repeated
		// rebuilds do not stack buttons.
		navView.removeView(favButton);
		favButton = new Button(getActivity());
		favButton.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(getActivity(), R.drawable.apps_base_navigation_bar_right_button_selector));
		favButton.setText("收藏");
		favButton.setTextSize(14f);
		favButton.setPadding(0, 0, 0, 0);
		favButton.setTextColor(Color.parseColor("#ffffff"));
		
		// Button is 50 by 28 dp with a 10 dp right margin, centred vertically at the right edge of
		// the bar.
		RelativeLayout.LayoutParams favLayoutParams = new
				RelativeLayout.LayoutParams(AppsPxUtil.dip2px(getActivity(), 50),
				AppsPxUtil.dip2px(getActivity(), 28));
		favLayoutParams.rightMargin = AppsPxUtil.dip2px(getActivity(), 10);
		favLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		favLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		navView.addView(favButton, favLayoutParams);
		
		favButton.setOnClickListener(this);
		
		// No favourite button on the member's own page
		if(AppsCommonUtil.isEqual(fragmentInfo.getId(), IDSessionCenter.getCurrentMemberId(getActivity()))) {
			navView.removeView(favButton);
		}
	}
	
	private void initListeners() {
		dataListView.getRefreshableView().setOnItemClickListener(this);
		// Pull-down reloads the detail and page 1; pull-up loads the next page and appends it.
		dataListView.setOnRefreshListener(new AppsPullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				initDetailData();
				initListData(true);
			}

			public void onRefreshMore() {
				initListData(false);
			}
		});
	}
	
	private void initData() {
		if(!viewDidLoad) {
			viewDidLoad = true;
			// The spinner starts after a 250 ms delay while both requests run.
			dataListView.onRefreshStartAfterDelay(250);
			initDetailData();
			initListData(true);
		}else {
			// Size 1 means only the header row is present, so the list is fetched again.
			if(dataSource.size() <= 1) {
				dataListView.onRefreshStartAfterDelay(250);
				initListData(true);
			}
		}
	}
	
	public void updateUI() {
		if(detailArticle == null) {
			favButton.setVisibility(View.GONE);
		}else {
			favButton.setVisibility(View.VISIBLE);
			
			// A collect value of 1 marks the designer as already favourited; a logged-out user
			// always sees the unfavourited state, overriding this.
			int isCollect = detailArticle.getCollect();
			updateFavouriteUI(isCollect == 1 ? true : false);
			
			if(!IDSessionCenter.isLogin(getActivity())) {
				updateFavouriteUI(false);
			}
		}
	}
	
	public void updateFavouriteUI(boolean isFavorite) {
		// Disabling the button once favourited stops a second favourite request from being sent.
		favButton.setEnabled(!isFavorite);
		favButton.setText(isFavorite ? "已收藏" : "收藏");
	}
	
	public Map<String, String> generateParams1(boolean isClear) {
		// Detail lookup takes the page's id and the current member id.
		String entId = fragmentInfo.getId();
		String memberId = IDSessionCenter.getCurrentMemberId(getActivity());
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", entId);
		params.put("memberId", memberId);
		
		return params;
	}
	
	public void initDetailData() {
		clear1 = true;
		didload1 = true;
		
		Map<String, String> params = generateParams1(true);
		httpRequest1.post(this, "visitor/designer/info/get.htm", params, "DetailData");
	}
	
	public Map<String, String> generateParams2(boolean isClear) {
		// With isClear the counters reset and nextPage becomes 1; otherwise it is one past the
		// last loaded page, e.g. currentPage 2 asks for page 3.
		if(isClear) {
			currentPage = 0;
			totalPage = 0;
		}
		
		int nextPage = currentPage + 1;
		String columnId = fragmentInfo.getColumnId();
		String entId = fragmentInfo.getId();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNum", nextPage + "");
		params.put("columnId", columnId + "");
		params.put("entId", entId + "");
		params.put("memberId", IDSessionCenter.getCurrentMemberId(getActivity()));
		params.put("articleType", TYPES_TAG);
		
		return params;
	}
	
	public void initListData(boolean isClear) {
		clear2 = isClear;
		didload2 = true;
		
		Map<String, String> params = generateParams2(isClear);
		httpRequest2.post(this, "visitor/society/article/list.htm", params, "ListData");
	}

	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action, String response, String key) {
		final String json = AppsCommonUtil.replaceCallback(response, "null");
		
		if(key.equals("ListData")) {
			// Parsing runs in the background callback; list and view changes happen only in the
			// foreground callback.
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				public Object callback() {
					return AppsArticle.toPageList(json);
				}
			}, new AppsSynCallback.ForegroundCallback() {
				public void callback(Object obj) {
					if(obj != null) {
						try {
							Map<String, Object> map = (Map<String, Object>)obj;
							
							// Runs before the page counters are handed to the list view.
							filterPageInfo(map);
							
							List<Object> pageList = null;
							if(map.get("pageList") != null) {
								pageList = (List<Object>)map.get("pageList");
							}
							
							dataListView.setPageInfo(currentPage, totalPage);
							
							// The list is rebuilt only when the response carries a pageList. With
							// clear2 false it grows, e.g. 10 loaded items plus a page of 10 give
							// 20 items and 21 rows with the header.
							if(pageList != null) {
							dataSource.clear();
							if(clear2) {
								listDataSource.clear();
							}
							listDataSource.addAll(pageList);
							// The detail article always comes first, followed by the list items
							dataSource.add(detailArticle);
							dataSource.addAll(listDataSource);
							}
							
							// A reload wipes all cached pages for this URL first, so the cache
							// never mixes an old page set with the new first page.
							if(clear2) {
								AppsCacheManager.defaultManager().clearAll(getActivity(), request.absoluteUrl, "99999");
							}
							AppsCacheManager.defaultManager().save(getActivity(), request.absoluteUrl, "99999", json, currentPage);
						}catch(Exception e) {
							e.printStackTrace();
						}
					}
					
					// Cleared even when parsing failed or gave null, so a bad response cannot
					// leave the spinner running.
					didload2 = false;
					
					// Whichever of the two responses arrives second refreshes the adapter and ends
					// the spinner.
					if(!didload1 && !didload2) {
						adapter.notifyDataSetChanged();
						dataListView.onRefreshCompleteAfterDelay(500);
					}
				}
			});
		}else if(key.equals("DetailData")) {
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				public Object callback() {
					return AppsArticle.toAppsArticle(json);
				}
			}, new AppsSynCallback.ForegroundCallback() {
				public void callback(Object obj) {
					if(obj != null) {
						try {
							AppsArticle article = (AppsArticle)obj;
							if(article != null) {
								detailArticle = article;
								
								// Rebuilding keeps the header first while preserving the articles
								// already loaded.
								dataSource.clear();
								dataSource.add(detailArticle);
								dataSource.addAll(listDataSource);
								
								updateUI();
							}
							
							// Clearing before saving leaves one cached detail entry per designer
							// id.
							AppsCacheManager.defaultManager().clearAll(getActivity(), request.absoluteUrl, fragmentInfo.getId() + "-" + "888888");
							AppsCacheManager.defaultManager().save(getActivity(), request.absoluteUrl, fragmentInfo.getId() + "-" + "888888", json, 0);
						}catch(Exception e) {
							e.printStackTrace();
						}
					}
					
					didload1 = false;
					
					if(!didload1 && !didload2) {
						adapter.notifyDataSetChanged();
						dataListView.onRefreshCompleteAfterDelay(500);
					}
				}
			});
		}else if(key.equals("requestFavourite")) {
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				public Object callback() {
					return AppsBaseDTO.filterStatusResponse(json);
				}
			}, new AppsSynCallback.ForegroundCallback() {
				public void callback(Object obj) {
					// Starts false, so a null response, a parse error or any status other than 1
					// gives the failure toast.
					boolean bSuccess = false;
					
					if(obj != null) {
						try {
							Map<String, Object> map = (Map<String, Object>)obj;
							
							//1 means success
							Integer status = AppsCommonUtil.objToInt(map.get("status"));
							if(status == 1) {
								bSuccess = true;
							}
						}catch(Exception e) {
							e.printStackTrace();
						}
					}
					
					dismissLoading();
					String successMsg = AppsCommonUtil.getString(getActivity(), R.string.str_fav_success);
					String failureMsg = AppsCommonUtil.getString(getActivity(), R.string.str_fav_fail);
					showToast(bSuccess ? successMsg : failureMsg, 2000);
					
					// Only success changes the button; on failure it stays enabled for a retry.
					if(bSuccess) {
						updateFavouriteUI(bSuccess);
					}
				}
			});
		}
	}
	
	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
		// A failure closes the matching flag just as a successful response would.
		if(key.equals("DetailData")) {
			didload1 = false;
		}else if(key.equals("ListData")) {
			didload2 = false;
		}
		
		if(!didload1 && !didload2) {
			adapter.notifyDataSetChanged();
			dataListView.onRefreshCompleteAfterDelay(500);
		}else {
			// While the other request is still open, the spinner is stopped anyway if the failed
			// list request was a load-more.
			if(!clear2) {
				adapter.notifyDataSetChanged();
				dataListView.onRefreshCompleteAfterDelay(500);
			}
		}
	}
	
	@Override
	public void onCancelLoadingDialog() {
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View convertView, int position, long itemID) {
		// The clicked position indexes dataSource directly, and the item there opens in the
		// dynamic detail page.
		if(adapterView == dataListView.getRefreshableView()) {
			AppsArticle article = (AppsArticle)dataSource.get(position);
			
			AppsFragment fragment = new IDDesignerDynamicDetailFragment(navigationFragment, R.id.fragment_content);
			fragment.fragmentInfo.setId(article.getId());
			navigationFragment.pushNext(fragment, true);	
		}
	}
	
	/**
	 * Sent through the inherited request object rather than httpRequest1 or httpRequest2, so it
	 * never touches the didload flags; its response comes back under the key requestFavourite.
	 */
	public void requestFavourite() {
		String articleID = detailArticle.getId();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("articleId", articleID);
		params.put("memberId", IDSessionCenter.getCurrentMemberId(getActivity()));
		params.put("types", TYPES_TAG);
	
		showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_submiting), this);
		request.post(this, "visitor/cms/article/createam.htm", params, "requestFavourite");
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		
		if(view == favButton) {
			// Login is checked first; with no detail record there is no article id to send.
			if(checkLogin()) {
				if(detailArticle == null) return;
				requestFavourite();
			}
		}
	}

	public void setIsFromSearch(boolean bool) {
		isFromSearch = bool;
	}
	
	@Override
	public void designerMainPageFragmentAdapterDidEnterDetail(IDDesignerMainPageFragmentAdapter adapter) {
		// Opens the detail page with the record already held, so that page gets it without a new
		// request.
		if(detailArticle != null) {
			IDDesignerDetailFragment nextFragment = new IDDesignerDetailFragment(navigationFragment, R.id.fragment_content);
			nextFragment.fragmentInfo.detailArticle = detailArticle;
			navigationFragment.pushNext(nextFragment, true);
		}
	}
	
	@Override
	public void designerMainPageFragmentAdapterDidMakeCall(IDDesignerMainPageFragmentAdapter adapter) {
		if(detailArticle != null) {
			String mobile = detailArticle.getPhone();
			// ACTION_CALL places the call directly rather than opening the dialer, which on
			// Android needs the CALL_PHONE permission.
			Uri uri = Uri.parse("tel:" + mobile);
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intent);
		}
	}
	
	@Override
	public void designerMainPageFragmentAdapterDidEnterMap(IDDesignerMainPageFragmentAdapter adapter) {
		if(detailArticle != null) {
			IDMain3Level2EnterpriseDetailMapFragment nextFragment = new IDMain3Level2EnterpriseDetailMapFragment(navigationFragment, R.id.fragment_content);
			// Coordinates are converted with objToDouble before being passed to the map page.
			nextFragment.fragmentInfo.latitude = AppsCommonUtil.objToDouble(detailArticle.getLatitude());
			nextFragment.fragmentInfo.longitude = AppsCommonUtil.objToDouble(detailArticle.getLongitude());
			nextFragment.fragmentInfo.name = detailArticle.getName();
			nextFragment.fragmentInfo.address = detailArticle.getAddress();
			navigationFragment.pushNext(nextFragment, true);
		}
	}
	
	@Override
	public void designerMainPageFragmentAdapterDidShowPhoto(IDDesignerMainPageFragmentAdapter adapter, int imageIndex) {
	}
	
	@Override
	public void designerMainPageFragmentAdapterDidShowPhoto(IDDesignerMainPageFragmentAdapter adapter) {
		if(detailArticle != null) {
			String large = detailArticle.getIcon();
			// The icon URL is used as both load key and source; an empty URL or a non-image suffix
			// does nothing.
			if(AppsCommonUtil.stringIsEmpty(large)) return;
			String suffix = AppsCommonUtil.getSuffix(large);
			boolean isImage = AppsCommonUtil.suffixIsImage(suffix);
			if(isImage) {
				showLoadingToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_downloading), this);
				
				AppsImageLoader imageLoader = new AppsImageLoader();
				imageLoader.loadBitmap(getActivity(), large, large, new AppsImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Object bmpOrDraw, String url) {
						// The load may finish after the fragment has left its activity, in which
						// case the result is dropped.
						if(getActivity() == null) return;
						if(bmpOrDraw != null) {
							dismissToast();
							Intent intent = new Intent(getActivity(), IDBrowserActivity.class);
							intent.putExtra("imagePath", url);
							getActivity().startActivity(intent);
						}else {
							showToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_downloading_fail), 1500);
						}
					}
				}, true);
			}
		}
	}
	
}
