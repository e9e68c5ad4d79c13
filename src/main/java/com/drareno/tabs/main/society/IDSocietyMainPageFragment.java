/*
 * Shows a society home page: a pull-to-refresh list whose row 0 is the society detail article and
 * whose later rows are its paged articles, plus a join button placed in the shared navigation bar.
 * onCreate fills dataSource from cached responses before any view exists. onCreateView builds the
 * views, wires the listeners and starts two separate requests, detail and list, whose parsed
 * results are merged back into dataSource. The flags didload1 and didload2 track which request is
 * still outstanding, and the adapter refresh and spinner stop normally wait until neither is.
 * Adapter callbacks and clicks push detail, map, apply or article pages onto navigationFragment.
 */
package com.drareno.tabs.main.society;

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
import com.drareno.utilities.AppsImageLoader;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.vo.AppsArticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class IDSocietyMainPageFragment extends AppsPageFragment implements AdapterView.OnItemClickListener, IDSocietyMainPageFragmentAdapter.IDSocietyMainPageFragmentAdapterListener {

	private RelativeLayout topMaskLayout;
	private AppsPullToRefreshListView dataListView;
	private IDSocietyMainPageFragmentAdapter adapter;
	
	private Button applyButton;
	private RelativeLayout applyLayout;
	
	/**
	 * Header row kept at dataSource index 0. onCreate reassigns it from the cache read and each
	 * detail response replaces it, so every reader checks it for null first.
	 */
	private AppsArticle detailArticle = new AppsArticle();
	/**
	 * Rows the adapter shows: detailArticle followed by listDataSource. It is only cleared and
	 * refilled, never reassigned, so the list object handed to the adapter in initView is the one
	 * that changes.
	 */
	private List<Object> dataSource = new ArrayList<Object>();
	/**
	 * All loaded article pages without the header row. A reset load clears it and a load-more
	 * appends to it.
	 */
	private List<Object> listDataSource = new ArrayList<Object>();
	
	/**
	 * Two request objects let a detail reload and a list page be in flight at the same time.
	 */
	private AppsHttpRequest httpRequest1 = new AppsHttpRequest();
	private AppsHttpRequest httpRequest2 = new AppsHttpRequest();
	
	private boolean viewDidLoad = false;
	/**
	 * True while the detail (1) or list (2) request is outstanding. Each is set before its post
	 * and cleared in the finish or fail handler.
	 */
	private boolean didload1 = false;
	private boolean didload2 = false;
	private boolean clear1 = false;
	/**
	 * Whether the latest list request was a reset. The handlers read it to decide whether to
	 * replace or extend listDataSource and whether to wipe the list cache.
	 */
	private boolean clear2 = false;

	public IDSocietyMainPageFragment(AppsRootFragment root, int containerId) {
		super(root, containerId);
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
		// 先加载缓存
		// 1
		Map<String, String> params1 = generateParams1(true);
		// The URL is built from the same path and params that initDetailData posts, so the lookup
		// lines up with the entry saved after a detail response.
		String url1 = httpRequest1.toUrl("visitor/society/info/get.htm", params1);
		// The tag combines the society id with a fixed suffix and must match the tag used when the
		// detail response is saved.
		detailArticle = AppsCacheManager.defaultManager().fromDetailCache(getActivity(), url1, fragmentInfo.getId() + "-" + "4444444");
		// 2
		Map<String, String> params2 = generateParams2(true);
		String url2 = httpRequest2.toUrl("visitor/society/article/list.htm", params2);
		// Each cached entry holds one saved page. Their pageList arrays are concatenated in the
		// order returned, rebuilding the rows seen last time.
		List<Map<String, Object>> pageInfoList = AppsCacheManager.defaultManager().fromListCache(getActivity(), url2, "555555");
		listDataSource.clear();
		for (int i = 0; i < pageInfoList.size(); i++) {
			Map<String, Object> map = pageInfoList.get(i);
			List<Object> list = null;
			if (map.get("pageList") != null) {
				list = (List<Object>) map.get("pageList");
			}
			if (list != null) {
				listDataSource.addAll(list);
			}
		}
		// pageNum is sent as currentPage + 1, so zero here makes the next list request ask for
		// page 1.
		currentPage = 0;
		totalPage = 0;
		dataSource.clear();
		dataSource.add(detailArticle);
		dataSource.addAll(listDataSource);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		@SuppressWarnings("deprecation")
		RelativeLayout navView = (RelativeLayout) getNavigationView();
		// applyLayout lives in the shared navigation view, not in this fragment's view, so it has
		// to be removed explicitly.
		if (applyLayout != null) {
			navView.removeView(applyLayout);
		}
		adapter.destroyBitmaps();
		httpRequest1.cancelRequest();
		httpRequest2.cancelRequest();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 设置标题
		setTitle("协会主页");
		// The button is hidden in onStop because other pages share the navigation view. Here it is
		// shown again, and updateUI sets its label from the current isIn value.
		if (applyLayout != null) {
			applyLayout.setVisibility(View.VISIBLE);
		}
		updateUI();
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (applyLayout != null) {
			applyLayout.setVisibility(View.GONE);
		}
	}
	
	private void initView(View view) {
		topMaskLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.topMaskLayout, null);
		dataListView = (AppsPullToRefreshListView) view.findViewById(R.id.dataListView);
		dataListView.setDisableScrollingWhileRefreshing(false);
		dataListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		dataListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		// On a rebuilt view this passes the paging state left by earlier loads; on the first build
		// it passes the zeros set in onCreate.
		dataListView.setPageInfo(currentPage, totalPage);
		// The adapter survives view rebuilds together with its dataSource. Only its listener and
		// host list view are attached again.
		if (adapter == null) {
			adapter = new IDSocietyMainPageFragmentAdapter(getActivity(), 0, 0, dataSource);
		}
		adapter.setListener(this);
		dataListView.getRefreshableView().setAdapter(adapter);
		
		// 设置自定义布局
		@SuppressWarnings("deprecation")
		RelativeLayout navView = (RelativeLayout) getNavigationView();
		// Removes the layout left from an earlier view creation before a new custom layout is set,
		// so the navigation bar does not keep two copies.
		if (applyLayout != null) {
			navView.removeView(applyLayout);
		}
		setCustomLayout(R.layout.view_main_society_apply_button);
		applyLayout = (RelativeLayout) navView.findViewById(R.id.applyLayout);
		applyButton = (Button) applyLayout.findViewById(R.id.applyButton);
		// Stays hidden until updateUI picks a label and shows it.
		applyButton.setVisibility(View.GONE);
		
		// Only the height at index 1 is applied, to the top mask.
		int[] size = AppsCommonUtil.fitSize(getActivity(), 320, 240);
		topMaskLayout.getLayoutParams().height = size[1];
	}
	
	private void initListeners() {
		dataListView.getRefreshableView().setOnItemClickListener(this);
		// Pull-down reloads both the detail and the first list page; load-more only requests the
		// next list page.
		dataListView.setOnRefreshListener(new AppsPullToRefreshBase.OnRefreshListener() {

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
		// The fragment itself handles clicks, and onClick filters for applyButton.
		applyButton.setOnClickListener(this);
	}
	
	/**
	 * The first view creation loads both detail and list. A rebuilt view (back from a page above)
	 * reloads the detail, so the join state shows an application just sent, and reloads the list
	 * only when dataSource holds nothing but the header row.
	 */
	private void initData() {
		if (viewDidLoad == false) {
			viewDidLoad = true;
			dataListView.onRefreshStartAfterDelay(250);
			initDetailData();
			initListData(true);
		} else {
			initDetailData();
			if (dataSource.size() <= 1) {
				dataListView.onRefreshStartAfterDelay(250);
				initListData(true);
			}
		}
	}
	
	/**
	 * Maps detailArticle.getIsIn() to the button: 2 and 1 each show a disabled button with a
	 * status label, and any other value, for example 0, shows the enabled join button. A null
	 * detailArticle leaves the button unchanged.
	 */
	public void updateUI() {
		if (detailArticle != null) {
			int isIn = detailArticle.getIsIn();
			if (isIn == 2) {
				// 申请中
				applyButton.setEnabled(false);
				applyButton.setText("申请中");
				applyButton.setVisibility(View.VISIBLE);
			} else if (isIn == 1) {
				// 已加入
				applyButton.setEnabled(false);
				applyButton.setText("已加入");
				applyButton.setVisibility(View.VISIBLE);
			} else {
				// 加入
				applyButton.setEnabled(true);
				applyButton.setText("加入");
				applyButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * pageReset is ignored here. The detail request sends only the society id and the current
	 * member id.
	 */
	public Map<String, String> generateParams1(boolean pageReset) {
		String id = fragmentInfo.getId();
		String memberId = IDSessionCenter.getCurrentMemberId(getActivity());
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("memberId", memberId);
		return params;
	}
	
	// 1 网络请求
	public void initDetailData() {
		clear1 = true;
		// Marked outstanding before posting, so a list response that arrives first does not end
		// the refresh.
		didload1 = true;
		Map<String, String> params = generateParams1(true);
		httpRequest1.post(this, "visitor/society/info/get.htm", params, "DetailData");
	}
	
	/**
	 * With pageReset, paging is zeroed so pageNum is 1. Otherwise pageNum is currentPage + 1: for
	 * example, currentPage 2 sends pageNum 3. currentPage itself is not advanced here.
	 */
	public Map<String, String> generateParams2(boolean pageReset) {
		if (pageReset == true) {
			currentPage = 0;
			totalPage = 0;
		}
		int pageNum = currentPage + 1;
		String columnId = fragmentInfo.getColumnId();
		String entId = fragmentInfo.getId();
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNum", pageNum + "");
		params.put("columnId", columnId + "");
		params.put("entId", entId + "");
		params.put("memberId", IDSessionCenter.getCurrentMemberId(getActivity()));
		params.put("articleType", "ent");
		return params;
	}
	
	// 2 网络请求
	public void initListData(boolean clear) {
		// Set before the post because the list handler and httpRequestDidFail both read it.
		clear2 = clear;
		didload2 = true;
		Map<String, String> params = generateParams2(clear);
		httpRequest2.post(this, "visitor/society/article/list.htm", params, "ListData");
	}
	
	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action, String responseData, String key) {
		responseData = AppsCommonUtil.replaceCallback(responseData, "null");
		if (key.equals("ListData")) {
			// Parsing goes to AppsSynCallback as the background step and merging as the foreground
			// step, so only the foreground step touches views and dataSource.
			class Callback1 implements AppsSynCallback.BackgroundCallback {
				String json;
				public void setData(String json1) {
					json = json1;
				}

				@Override
				public Object callback() {
					return AppsArticle.toPageList(json);
				}
			}
			class Callback2 implements AppsSynCallback.ForegroundCallback {
				String json;
				public void setData(String json1) {
					json = json1;
				}

				@Override
				public void callback(Object result) {
					if (result != null) {
						try {
							Map<String, Object> obj = (Map<String, Object>) result;
							filterPageInfo(obj);
							List<Object> list = null;
							if (obj.get("pageList") != null) {
								list = (List<Object>) obj.get("pageList");
							}
							// Pushes the page counts as they stand after filterPageInfo has seen
							// the response.
							dataListView.setPageInfo(currentPage, totalPage);
							if (list != null) {
								// The header goes in first, then either a fresh list (reset) or
								// the old pages plus this one (load-more). For example, 10 loaded
								// articles plus a 10-article page give 21 rows.
								dataSource.clear();
								if (clear2) {
									listDataSource.clear();
								}
								listDataSource.addAll(list);
								dataSource.add(detailArticle);
								dataSource.addAll(listDataSource);
							}
							// 缓存数据
							if (clear2) {
								AppsCacheManager.defaultManager().clearAll(getActivity(), request.absoluteUrl, "555555");
							}
							AppsCacheManager.defaultManager().save(getActivity(), request.absoluteUrl, "555555", json, currentPage);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Cleared even when parsing threw or returned null, so the refresh can still
					// end.
					didload2 = false;
					// Only the handler that finishes last refreshes the adapter and stops the pull
					// spinner.
					if (!(didload1 || didload2)) {
						adapter.notifyDataSetChanged();
						dataListView.onRefreshCompleteAfterDelay(500);
					}
				}
			}
			Callback1 callback1 = new Callback1();
			callback1.setData(responseData);
			Callback2 callback2 = new Callback2();
			callback2.setData(responseData);
			AppsSynCallback.call(callback1, callback2);
		} else if (key.equals("DetailData")) {
			class Callback1 implements AppsSynCallback.BackgroundCallback {
				String json;
				public void setData(String json1) {
					json = json1;
				}

				@Override
				public Object callback() {
					return AppsArticle.toAppsArticle(json);
				}
			}
			class Callback2 implements AppsSynCallback.ForegroundCallback {
				String json;
				public void setData(String json1) {
					json = json1;
				}

				@Override
				public void callback(Object result) {
					if (result != null) {
						try {
							AppsArticle article = (AppsArticle) result;
							if (article != null) {
								// Replaces row 0 while keeping the list pages already loaded after
								// it.
								detailArticle = article;
								dataSource.clear();
								dataSource.add(detailArticle);
								dataSource.addAll(listDataSource);
								updateUI();
							}
							// 缓存数据
							AppsCacheManager.defaultManager().clearAll(getActivity(), request.absoluteUrl, fragmentInfo.getId() + "-" + "4444444");
							AppsCacheManager.defaultManager().save(getActivity(), request.absoluteUrl, fragmentInfo.getId() + "-" + "4444444", json, 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					didload1 = false;
					if (!(didload1 || didload2)) {
						adapter.notifyDataSetChanged();
						dataListView.onRefreshCompleteAfterDelay(500);
					}
				}
			}
			Callback1 callback1 = new Callback1();
			callback1.setData(responseData);
			Callback2 callback2 = new Callback2();
			callback2.setData(responseData);
			AppsSynCallback.call(callback1, callback2);
		}
	}
	
	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
		if (key.equals("DetailData")) {
			didload1 = false;
		} else if (key.equals("ListData")) {
			didload2 = false;
		}
		if (!(didload1 || didload2)) {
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes dataSource directly, so row 0 opens detailArticle's id.
		if (parent == dataListView.getRefreshableView()) {
			AppsArticle article = (AppsArticle) dataSource.get(position);
			AppsFragment f = new IDSocietyDynamicDetailFragment(navigationFragment, R.id.fragment_content);
			f.fragmentInfo.setId(article.getId());
			navigationFragment.pushNext(f, true);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == applyButton) {
			// Only logged-in members reach the apply page, which receives the society id.
			if (checkLogin() == true) {
				if (detailArticle != null) {
					AppsFragment f = new IDSocietyApplyFragment(navigationFragment, R.id.fragment_content);
					f.fragmentInfo.setId(detailArticle.getId());
					navigationFragment.pushNext(f, true);
				}
			}
		}
	}
	
	// ----------------------------------------------
	// 操作区
	
	private boolean isFromSearch = false;
	public void setIsFromSearch(boolean flag) {
		isFromSearch = flag;
	}
	
	@Override
	public void societyMainPageFragmentAdapterDidEnterDetail(IDSocietyMainPageFragmentAdapter adapter) {
		if (detailArticle != null) {
			AppsFragment f = new IDSocietyDetailFragment(navigationFragment, R.id.fragment_content);
			f.fragmentInfo.detailArticle = detailArticle;
			navigationFragment.pushNext(f, true);
		}
	}

	@Override
	public void societyMainPageFragmentAdapterDidMakeCall(IDSocietyMainPageFragmentAdapter adapter) {
		if (detailArticle != null) {
			String phone = detailArticle.getPhone();
			// ACTION_CALL dials at once rather than opening the dialer, which on Android requires
			// the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
			startActivity(intent);
		}
	}

	@Override
	public void societyMainPageFragmentAdapterDidEnterMap(IDSocietyMainPageFragmentAdapter adapter) {
		if (detailArticle != null) {
			AppsFragment f = new IDMain3Level2EnterpriseDetailMapFragment(navigationFragment, R.id.fragment_content);
			// The coordinates are converted with objToDouble before the map page receives them
			// together with the name and address.
			f.fragmentInfo.latitude = AppsCommonUtil.objToDouble(detailArticle.getLatitude());
			f.fragmentInfo.longitude = AppsCommonUtil.objToDouble(detailArticle.getLongitude());
			f.fragmentInfo.name = detailArticle.getName();
			f.fragmentInfo.address = detailArticle.getAddress();
			navigationFragment.pushNext(f, true);
		}
	}

	@Override
	public void societyMainPageFragmentAdapterDidShowPhoto(IDSocietyMainPageFragmentAdapter adapter) {
		if (detailArticle != null) {
			String url = detailArticle.getIcon();
			if (AppsCommonUtil.stringIsEmpty(url) == false) {
				String type = AppsCommonUtil.getSuffix(url);
				if (AppsCommonUtil.suffixIsImage(type)) {
					showLoadingToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_downloading), this);
					AppsImageLoader loader = new AppsImageLoader();
					loader.loadBitmap(getActivity(), url, url, new AppsImageLoader.ImageCallback() {
						public void imageLoaded(Object imageBitmap, String imageUrl) {
							// The load can finish after the fragment has detached, when
							// getActivity() returns null.
							if (getActivity() == null) return;
							if (imageBitmap != null) {
								dismissToast();
								Intent intent = new Intent(getActivity(), IDBrowserActivity.class);
								intent.putExtra("imagePath", imageUrl);
								getActivity().startActivity(intent);
							} else {
								showToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_downloading_fail), 1500);
							}
						}
					}, true);
				}
			}
		}
	}

	@Override
	public void societyMainPageFragmentAdapterDidShowPhoto(IDSocietyMainPageFragmentAdapter adapter, int position) {
		
	}
}
