/*
 * Shows one page-by-page list of society entries for the column in fragmentInfo, with pull to
 * refresh and load more. initListData posts a page request, and httpRequestDidFinish turns the
 * response into articles that replace or extend dataSource, which the adapter displays. The
 * response map is kept in result, so updateUI can load the column icon from it. isFromSearch is
 * set from outside before the fragment resumes; it drops the area filter, keeps the search icon
 * instead of the column icon, and passes "-1" as the column to the detail page.
 */
package com.drareno.tabs.main;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.drareno.R;
import com.drareno.base.AppsPageFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.pull.lib.AppsPullToRefreshBase;
import com.drareno.pull.lib.AppsPullToRefreshListView;
import com.drareno.tabs.main.society.IDSocietyListFragmentAdapter;
import com.drareno.tabs.main.society.IDSocietyMainPageFragment;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsLocalConfig;
import com.drareno.utilities.AppsLog;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.views.KeyboardListenRelativeLayout;
import com.drareno.vo.AppsArticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IDMain3Level2SocietyListFragment extends AppsPageFragment implements AdapterView.OnItemClickListener {

	private KeyboardListenRelativeLayout rootLayout;
	private AppsPullToRefreshListView dataListView;
	private View view;
	private IDSocietyListFragmentAdapter adapter;
	Map<String, Object> result = null;
	private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
	private boolean isFromSearch = false;

	public IDMain3Level2SocietyListFragment(AppsRootFragment navigationFragment, int fragmentContainerId) {
		super(navigationFragment, fragmentContainerId);

	}

	@Override
	public void onResume() {
		super.onResume();
		initSessionView(view);
		initSearchView(view);
		initLogoView(view);
		// From search, the logo shows the search icon, and updateUI is skipped below so the column
		// icon never replaces it.
		if (isFromSearch) {
			clearLogoView();
			logoImageView1.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(getActivity(), R.drawable.search_type2_icon));
		}
		// An empty list means nothing has loaded yet, so the first page is fetched; otherwise the
		// rows already held are kept and only the logo is refreshed.
		if (dataSource.size() == 0) {
			initListData(true);
		} else {
			if (!isFromSearch) {
				updateUI();
			}
		}
	}

	/**
	 * Uses the last stored response; before any response arrives, result is null and the logo is
	 * left as it is.
	 */
	public void updateUI() {
		if (result != null) {
			String columnIcon = AppsCommonUtil.objToString(result.get("columnIcon"));
			if (!AppsCommonUtil.stringIsEmpty(columnIcon)) {
				// Both logo views are cleared before the column icon is loaded into the first one,
				// so an older image does not show alongside it.
				logoImageView2.setImageViewBackgroundDrawable(null);
				logoImageView1.setImageViewBackgroundDrawable(null);
				logoImageView1.startLoadImage(columnIcon, 0, true);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragement_main3_level2_society_list, container, false);
		initView();
		initKeyboardListener(view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		dispatchOnClick(v);

	}

	public void initView() {
		dataListView = (AppsPullToRefreshListView) view.findViewById(R.id.dataListView);
		dataListView.setPageInfo(currentPage, totalPage);
		dataListView.setDisableScrollingWhileRefreshing(true);
		// A fully transparent selector, so rows get no press highlight.
		dataListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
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
		// The adapter is created once and wraps dataSource itself, so a recreated view reuses the
		// rows already loaded.
		if (adapter == null) {
			adapter = new IDSocietyListFragmentAdapter(getActivity(), 0, 0, dataSource);
		}
		dataListView.getRefreshableView().setAdapter(adapter);
		dataListView.getRefreshableView().setOnItemClickListener(this);
	}

	/**
	 * clear is stored in a field because the response callback reads it to decide between
	 * replacing and appending. With clear true the page counter resets and page 1 is asked for;
	 * otherwise the next page is asked for, so a currentPage of 2 sends pageNum 3.
	 */
	public void initListData(boolean clear) {
		this.clear = clear;
		if (clear) {
			currentPage = 0;
			currentPage = 0;
		}
		int pageNum = currentPage + 1;
		String keyword = getKeyword();
		String columnId = fragmentInfo.getColumnId();
		String currentArea = (String) AppsLocalConfig.readConfig(getActivity(), "iDesign.data", "IDMain3Level1FragmentCurrentSelectArea", "", 5);
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNum", pageNum + "");
		params.put("columnId", columnId + "");
		// A search result list is not narrowed to the area saved in local config.
		params.put("area", isFromSearch ? "" : currentArea);
		params.put("keyword", keyword + "");
		showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading), this);
		request.post(this, "visitor/society/info/list.htm", params, "initListData");
	}

	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action, String responseData, String key) {
		final String json = AppsCommonUtil.replaceCallback(responseData, "null");
		// The first callback parses the response into a page map, and its return value is handed
		// to the second callback, which applies it to the list.
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

			@Override
			public Object callback() {
				return AppsArticle.toPageList(json);
			}
		}, new AppsSynCallback.ForegroundCallback() {

			@Override
			public void callback(Object obj) {
				if (obj != null) {
					try {
						// Kept in the field, so updateUI sees the new response.
						result = (Map<String, Object>) obj;
						if (!isFromSearch) {
							updateUI();
						}
						// setPageInfo receives currentPage and totalPage after filterPageInfo has
						// handled this response, so load more knows whether another page remains.
						filterPageInfo(result);
						dataListView.setPageInfo(currentPage, totalPage);
						List<AppsArticle> pageList = null;
						if (result.get("pageList") != null) {
							pageList = (List<AppsArticle>) result.get("pageList");
						}
						if (pageList != null) {
							if (clear) {
								dataSource.clear();
							}
							dataSource.addAll(pageList);
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// These two calls run on every path, including a null or failed parse, so the
				// refresh indicator and loading dialog always close.
				dataListView.onRefreshComplete();
				dismissLoading();
			}
		});
	}

	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
		dataListView.onRefreshComplete();
		dismissLoading();
		showToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading_error), 1500);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
		// position indexes dataSource directly, so the list rows must stay in the same order as
		// dataSource.
		final AppsArticle article = dataSource.get(position);
		String id = article.getId();
		String columnId = fragmentInfo.getColumnId();
		IDSocietyMainPageFragment f = new IDSocietyMainPageFragment(navigationFragment, R.id.fragment_content);
		f.fragmentInfo.setId(id);
		f.fragmentInfo.setColumnId(isFromSearch ? "-1" : columnId);
		navigationFragment.pushNext(f, true);

	}

	/**
	 * Dismissing the dialog stops the refresh indicator and cancels the pending request, so no
	 * late response is applied.
	 */
	@Override
	public void onCancelLoadingDialog() {
		dataListView.onRefreshComplete();
		request.cancelRequest();
	}

	public void initKeyboardListener(View v) {
		rootLayout = (KeyboardListenRelativeLayout) AppsUIFactory.defaultFactory().findRelativeLayoutById(v, R.id.rootLayout, null);
		rootLayout.setOnKeyboardStateChangedListener(this);
	}

	public void onKeyboardStateChanged(int statusCode) {
		switch (statusCode) {
		case -3:
			AppsLog.e("keyboard show", "show");
			break;
		// In the case logged as hide, the current keyword is compared with the one from the last
		// hide, and the list reloads from page 1 only when they differ. previousKeyword is updated
		// either way, so the next hide compares against this keyword.
		case -2:
			AppsLog.e("keyboard show", "hide");
			currentKeyword = getKeyword();
			if (keywordChanged()) {
				// 关键词变化
				initListData(true);
			}
			previousKeyword = currentKeyword;
			break;
		}
	}

	/**
	 * This needs to be called before the fragment resumes, because onResume and initListData read
	 * the flag.
	 */
	public void setIsFromSearch(boolean flag) {
		this.isFromSearch = flag;
	}
}
