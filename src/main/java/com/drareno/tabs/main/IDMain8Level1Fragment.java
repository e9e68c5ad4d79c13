/*
 * Shows a paged list of articles for one of four tabbed columns, loaded from the server and
 * reloaded on pull-down, load-more, tab switches, keyword changes after the keyboard closes, and
 * after a topic is posted. Every reload goes through initListData, which posts the request.
 * httpRequestDidFinish parses the response on a background callback, then merges it on the
 * foreground into dataSource, the list the adapter reads. The clear field, set when a request is
 * sent and read when its response arrives, decides whether the new page replaces the list or is
 * appended. Tapping a row opens its detail page, and the post button opens a post page that
 * refreshes this list afterwards.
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

import com.drareno.R;
import com.drareno.adapters.IDMain8Level1ListCellAdapter;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsPageFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.pull.lib.AppsPullToRefreshBase;
import com.drareno.pull.lib.AppsPullToRefreshListView;
import com.drareno.tabs.main.detail.IDMain8Level1DetailFragment;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsLog;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.views.KeyboardListenRelativeLayout;
import com.drareno.vo.AppsArticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IDMain8Level1Fragment extends AppsPageFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Holds the last parsed response map; it is replaced on each successful response.
	 */
	Map<String, Object> result = null;
	/**
	 * The column id sent to the server is this base plus the tab index 0–3, giving ids 43 to 46.
	 */
	private static final Integer TAB_BASE = 43;
	private View view;
	private IDMain8Level1ListCellAdapter adapter;
	/**
	 * Index of the selected tab; initView and onClick keep its button disabled so that it reads as
	 * selected.
	 */
	private Integer currentTabType = 0;
	private Button leftTabButton1;
	private Button leftTabButton2;
	private Button leftTabButton3;
	private Button leftTabButton4;
	private Button postButton;
	private AppsPullToRefreshListView dataListView;
	/**
	 * Built once with the fragment, so the list survives view recreation and initData can reuse
	 * it.
	 */
	private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
	private KeyboardListenRelativeLayout rootLayout;

	@Override
	public void onResume() {
		super.onResume();
		initSessionView(view);
		initSearchView(view);
		initLogoView(view);
		initData();
	}

	/**
	 * An empty list means nothing has loaded yet; otherwise the cached rows are kept and no
	 * request is made.
	 */
	public void initData() {
		if (dataSource.size() == 0) {
			/**
			 * first one : load from server
			 */
			initListData(true);
		} else {
			/**
			 * traverse here,when back to this fragment from some others
			 */
			updateUI();
		}
	}

	public void updateUI() {

	}

	public IDMain8Level1Fragment(AppsRootFragment root, int containerId) {
		super(root, containerId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragement_main8_level1, container,
				false);
		initKeyboardListener(view);
		initView();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs on each onCreateView, so tab state, the adapter and the listeners are rebound to the
	 * new view hierarchy.
	 */
	public void initView() {
		leftTabButton1 = AppsUIFactory
				.defaultFactory()
				.findButtonById(view, R.id.leftButton1, this);
		leftTabButton2 = AppsUIFactory
				.defaultFactory()
				.findButtonById(view, R.id.leftButton2, this);
		leftTabButton3 = AppsUIFactory
				.defaultFactory()
				.findButtonById(view, R.id.leftButton3, this);
		leftTabButton4 = AppsUIFactory
				.defaultFactory()
				.findButtonById(view, R.id.leftButton4, this);
		postButton = AppsUIFactory
				.defaultFactory()
				.findButtonById(view, R.id.postButton, this);

		dataListView = (AppsPullToRefreshListView) view
				.findViewById(R.id.dataListView);
		dataListView.setPageInfo(currentPage, totalPage);
		dataListView.setDisableScrollingWhileRefreshing(true);

		dataListView.getRefreshableView().setBackgroundDrawable(null);
		// transparent selector
		dataListView.getRefreshableView().setSelector(
				new ColorDrawable(Color.TRANSPARENT));

		// The adapter is created only once and wraps dataSource itself, so notifyDataSetChanged
		// after editing that list is enough to redraw.
		if (adapter == null) {
			adapter = new IDMain8Level1ListCellAdapter(getActivity(),
					0, 0, dataSource);
		}
		dataListView.getRefreshableView().setAdapter(adapter);
		dataListView.getRefreshableView().setOnItemClickListener(this);
		// Pull-down restarts from the first page; pulling past the end appends the next page.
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

		// Enable all tabs, then disable only the current one, so that after the view is recreated
		// the selection matches currentTabType.
		leftTabButton1.setEnabled(true);
		leftTabButton2.setEnabled(true);
		leftTabButton3.setEnabled(true);
		leftTabButton4.setEnabled(true);

		if (currentTabType == 0) {
			leftTabButton1.setEnabled(false);
		} else if (currentTabType == 1) {
			leftTabButton2.setEnabled(false);
		} else if (currentTabType == 2) {
			leftTabButton3.setEnabled(false);
		} else if (currentTabType == 3) {
			leftTabButton4.setEnabled(false);
		}
	}

	/**
	 * clear true means restart at page 1 and replace the list; false means fetch the next page and
	 * append it.
	 */
	public void initListData(boolean clear) {

		// Stored on the fragment because the response callback reads it later; a newer request
		// overwrites the value used for an older one still in flight.
		this.clear = clear;

		if (clear) {
			currentPage = 0;
			currentPage = 0;
		}
		// Asks for the page after currentPage; after a reset that is page 1.
		int page = currentPage + 1;

		String keyword = getKeyword();
		// Integer addition happens before the string concatenation, so tab 2 gives 43 + 2 = 45 and
		// the text "45", not "432".
		String columnId = TAB_BASE + currentTabType + "";

		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNum", page + "");
		params.put("columnId", columnId + "");
		params.put("keyword", keyword + "");

		// The loading dialog gets this fragment as its listener, so cancelling it reaches
		// onCancelLoadingDialog.
		this.showLoadingDialog(
				AppsCommonUtil.getString(getActivity(),
						R.string.str_app_loading), this);
		request.post(this, "visitor/cms/article/list.htm", params,
				"initListData");
	}

	@Override
	public void onClick(View v) {

		// Shared handling runs first; the tab and post branches below only add this page's
		// behaviour.
		dispatchOnClick(v);

		if (v == leftTabButton1) {

			leftTabButton1.setEnabled(false);
			leftTabButton2.setEnabled(true);
			leftTabButton3.setEnabled(true);
			leftTabButton4.setEnabled(true);
			currentTabType = 0;
			initListData(true);

		} else if (v == leftTabButton2) {

			leftTabButton1.setEnabled(true);
			leftTabButton2.setEnabled(false);
			leftTabButton3.setEnabled(true);
			leftTabButton4.setEnabled(true);
			currentTabType = 1;
			initListData(true);

		} else if (v == leftTabButton3) {

			leftTabButton1.setEnabled(true);
			leftTabButton2.setEnabled(true);
			leftTabButton3.setEnabled(false);
			leftTabButton4.setEnabled(true);
			currentTabType = 2;
			initListData(true);

		} else if (v == leftTabButton4) {
			leftTabButton1.setEnabled(true);
			leftTabButton2.setEnabled(true);
			leftTabButton3.setEnabled(true);
			leftTabButton4.setEnabled(false);
			currentTabType = 3;
			initListData(true);
		} else if (v == postButton) {

			// Registering this fragment as the refresh target lets the post page call
			// appsRefreshFragment, which reloads the list.
			AppsFragment f = new IDMain8Level2PostTopicFragment(
					navigationFragment, R.id.fragment_content);
			f.setAppsRefreshFragment(this);
			navigationFragment.pushNext(f, true);

		}
	}

	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action,
			String responseData, String key) {

		// The raw response is adjusted before parsing; the result is final so that the background
		// callback can capture it.
		final String json = AppsCommonUtil.replaceCallback(responseData,
				"null");

		// JSON parsing runs in the background callback, and only the foreground callback touches
		// the views and dataSource.
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

			@Override
			public Object callback() {
				return AppsArticle.toPageList(json);
			}

		}, new AppsSynCallback.ForegroundCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void callback(Object obj) {
				// A null parse result leaves the list unchanged, but the refresh spinner and
				// loading dialog are still closed below.
				if (obj != null) {
					try {
						result = (Map<String, Object>) obj;
						updateUI();
						// Page info is updated from the response before it is given to the list
						// view, which uses it for load-more.
						filterPageInfo(result);
						dataListView.setPageInfo(currentPage, totalPage);

						List<AppsArticle> pageList = null;
						if (result.get("pageList") != null) {
							pageList = (List<AppsArticle>) result
									.get("pageList");
						}

						// A missing page list leaves the current rows untouched even on a reset
						// request.
						if (pageList != null) {
							if (clear == true) {
								dataSource.clear();
							}
							dataSource.addAll(pageList);
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						// A malformed response is logged and swallowed, so the steps after the try
						// still end the refresh state.
						e.printStackTrace();
					}
				}

				dataListView.onRefreshComplete();
				dismissLoading();
			}
		});

	}

	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action,
			String key) {

		// Both refresh indicators are closed on failure as on success, so the list never stays
		// stuck in the refreshing state.
		dataListView.onRefreshComplete();
		dismissLoading();
		showToast(
				AppsCommonUtil.getString(getActivity(),
						R.string.str_app_loading_error), 1500);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long itemId) {

		// The clicked position is used directly as an index into dataSource.
		AppsArticle article = dataSource.get(position);
		String id = article.getId();
		// Sends the same column id that was used to load the list, so the detail page matches the
		// selected tab.
		String columnId = TAB_BASE + currentTabType + "";

		AppsFragment f = new IDMain8Level1DetailFragment(navigationFragment,
				R.id.fragment_content);
		f.fragmentInfo.setId(id);
		f.fragmentInfo.setColumnId(columnId);
		navigationFragment.pushNext(f, true);
	}

	@Override
	public void appsRefreshFragment(AppsFragment fragment) {
		// A topic was posted: reload the list so it shows.
		initListData(true);
	}

	@Override
	public void onCancelLoadingDialog() {
		dataListView.onRefreshComplete();
		// The pending request is cancelled along with the dialog, so no loading indicator is left
		// showing.
		request.cancelRequest();
	}

	public void initKeyboardListener(View view) {
		rootLayout = (KeyboardListenRelativeLayout) AppsUIFactory
				.defaultFactory().findRelativeLayoutById(view, R.id.rootLayout,
						null);
		// This fragment receives keyboard show and hide events from the root layout.
		rootLayout.setOnKeyboardStateChangedListener(this);
	}

	@Override
	public void onKeyboardStateChanged(int state) {
		// -3: keyboard shown, -2: keyboard hidden
		if (state == -3) {
			AppsLog.e("keyboard show", "show");
		} else if (state == -2) {
			AppsLog.e("keyboard show", "hide");

			// Search is applied when the keyboard closes rather than on every keystroke.
			currentKeyword = getKeyword();
			if (keywordChanged()) {
				/**
				 * reload data
				 */
				initListData(true);
			}
			// Updated even when nothing changed, so the next hide compares against the keyword
			// just seen.
			previousKeyword = currentKeyword;
		}
	}

}
