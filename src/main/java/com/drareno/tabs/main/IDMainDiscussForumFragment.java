/*
 * Shows a paged, searchable list of articles split over four tabs, each tab mapped to a server
 * column id. Tab clicks, pull-to-refresh, a new keyword when the keyboard closes, and a posted
 * topic all call initListData, which posts the page request. httpRequestDidFinish then parses the
 * reply and either replaces or appends to dataSource, the list shared with the adapter. The clear
 * flag and the page counters carry state from the request to its reply. onCreateView must run
 * before initView and onResume, because both read the view field it sets.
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
import com.drareno.base.AppsFragmentActivity;
import com.drareno.base.AppsPageRootFragment;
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

public class IDMainDiscussForumFragment extends AppsPageRootFragment implements AdapterView.OnItemClickListener
{
	/**
	 * Holds the most recently parsed reply map. It is only replaced when a non-null reply arrives.
	 */
	Map<String, Object> result = null;
	private IDMain8Level1ListCellAdapter adapter;
	private AppsPullToRefreshListView dataListView;
	private Button leftTabButton1;
	private Button leftTabButton2;
	private Button leftTabButton3;
	private Button leftTabButton4;
	private Button postButton;
	/**
	 * Added to the tab index to form the column id sent to the server, so the third tab (index 2)
	 * requests column "45".
	 */
	private static final Integer TAB_BASE = 43;
	/**
	 * Selected tab index, from 0 to 3. It lives on the fragment rather than the view, so initView
	 * can restore the selection when the view is rebuilt.
	 */
	private Integer currentTabType = 0;
	private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
	private KeyboardListenRelativeLayout rootLayout;
	private View view;


	public void onResume()
	{
		super.onResume();
		initSessionView(view);
		initSearchView(view);
		initData();
	}

	public void initData()
	{
		// An empty list means nothing has loaded yet, so fetch from page one. Otherwise the data
		// already held is kept, and returning to the fragment does not refetch it.
		if (dataSource.size() == 0)
		{
			initListData(true);
		} else
		{
			updateUI();
		}
	}

	public IDMainDiscussForumFragment()
	{
		super();
	}

	public void updateUI()
	{

	}

	public IDMainDiscussForumFragment(final AppsFragmentActivity activity, final int containerId)
	{
		super(activity, containerId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The inflated root is stored before initView runs, because initView and the keyboard
		// setup look up their children through this field.
		view = inflater.inflate(R.layout.fragement_main8_level1, container, false);
		initKeyboardListener(view);
		initView();
		return view;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	public void initView()
	{
		leftTabButton1 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.leftButton1, this);
		leftTabButton2 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.leftButton2, this);
		leftTabButton3 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.leftButton3, this);
		leftTabButton4 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.leftButton4, this);
		postButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.postButton, this);
		dataListView = (AppsPullToRefreshListView) view.findViewById(R.id.dataListView);
		dataListView.setPageInfo(currentPage, totalPage);
		dataListView.setDisableScrollingWhileRefreshing(true);
		dataListView.getRefreshableView().setBackgroundDrawable(null);
		dataListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The adapter is created once and reused on later view rebuilds. It wraps dataSource, so
		// changing that list and calling notifyDataSetChanged is enough to update rows.
		if (adapter == null)
		{
			adapter = new IDMain8Level1ListCellAdapter(getActivity(), 0, 0, this.dataSource);
		}
		dataListView.getRefreshableView().setAdapter(adapter);

		dataListView.getRefreshableView().setOnItemClickListener(this);
		dataListView.setOnRefreshListener(new AppsPullToRefreshBase.OnRefreshListener()
		{
			public void onRefresh()
			{
				initListData(true);
			}

			public void onRefreshMore()
			{
				initListData(false);
			}
		});

		// Enables every tab and then disables only the selected one, so the disabled button marks
		// the current tab.
		leftTabButton1.setEnabled(true);
		leftTabButton2.setEnabled(true);
		leftTabButton3.setEnabled(true);
		leftTabButton4.setEnabled(true);

		if (currentTabType == 0)
		{
			leftTabButton1.setEnabled(false);
		} else if (currentTabType == 1)
		{
			leftTabButton2.setEnabled(false);
		} else if (currentTabType == 2)
		{
			leftTabButton3.setEnabled(false);
		} else if (currentTabType == 3)
		{
			leftTabButton4.setEnabled(false);
		}

	}

	public void initListData(boolean clear)
	{
		// Saved for the reply handler, which uses it to choose between replacing and appending
		// rows.
		this.clear = clear;
		if (clear)
		{
			currentPage = 0;
			currentPage = 0;
		}
		// The request asks for the page after currentPage. A reload after a reset asks for page 1,
		// while load-more with currentPage at 2 asks for page 3.
		Integer pageNum = currentPage + 1;
		String keyword = getKeyword();
		String columnId = (currentTabType + TAB_BASE) + "";
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNum", pageNum + "");
		params.put("columnId", columnId + "");
		// String concatenation turns a null keyword into the text "null" rather than leaving the
		// parameter out.
		params.put("keyword", keyword + "");
		this.showLoadingDialog(AppsCommonUtil.getString(this.getActivity(), R.string.str_app_loading), this);
		// The reply arrives in httpRequestDidFinish on success or in httpRequestDidFail on
		// failure.
		request.post(this, "visitor/cms/article/list.htm", params, "initListData");
	}

	public void onClick(View v)
	{
		// Dispatched before the tab checks, so any general click handling runs for every button.
		this.dispatchOnClick(v);
		// Each tab branch updates the button states and index, then reloads from page one for the
		// new column.
		if (v == leftTabButton1)
		{
			leftTabButton1.setEnabled(false);
			leftTabButton2.setEnabled(true);
			leftTabButton3.setEnabled(true);
			leftTabButton4.setEnabled(true);
			currentTabType = 0;
			initListData(true);
		} else if (v == leftTabButton2)
		{
			leftTabButton1.setEnabled(true);
			leftTabButton2.setEnabled(false);
			leftTabButton3.setEnabled(true);
			leftTabButton4.setEnabled(true);
			currentTabType = 1;
			initListData(true);
		} else if (v == leftTabButton3)
		{
			leftTabButton1.setEnabled(true);
			leftTabButton2.setEnabled(true);
			leftTabButton3.setEnabled(false);
			leftTabButton4.setEnabled(true);
			currentTabType = 2;
			initListData(true);
		} else if (v == leftTabButton4)
		{
			leftTabButton1.setEnabled(true);
			leftTabButton2.setEnabled(true);
			leftTabButton3.setEnabled(true);
			leftTabButton4.setEnabled(false);
			currentTabType = 3;
			initListData(true);
		} else if (v == postButton)
		{
			AppsFragment f = new IDMain8Level2PostTopicFragment(this.navigationFragment, R.id.fragment_content);
			f.setAppsRefreshFragment(this);
			navigationFragment.pushNext(f, true);
		}
	}

	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action, String responseData, String tag)
	{
		// The callback wrapper is stripped from the raw reply before parsing.
		String json = AppsCommonUtil.replaceCallback(responseData, "null");
		// Parsing into a page map runs in the first callback, and its result is handed to the
		// second, which updates the list and views.
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback()
		{
			@Override
			public Object callback()
			{
				return AppsArticle.toPageList(json);
			}
		}, new AppsSynCallback.ForegroundCallback()
		{
			@Override
			public void callback(Object obj)
			{
				// A null parse result skips the data update, but the refresh indicator and loading
				// dialog are still closed below.
				if (obj != null)
				{
					try
					{
						result = (Map<String, Object>) obj;
						updateUI();
						// The page counters are refreshed from the reply before they are pushed to
						// the list view, which bounds load-more.
						filterPageInfo(result);
						dataListView.setPageInfo(currentPage, totalPage);
						List<AppsArticle> pageList = null;
						if (result.get("pageList") != null)
						{
							pageList = (List<AppsArticle>) result.get("pageList");
						}
						if (pageList != null)
						{
							// Uses the flag saved by the latest initListData call. A reload
							// replaces the rows, and load-more appends to them.
							if (clear)
							{
								dataSource.clear();
							}
							dataSource.addAll(pageList);
							adapter.notifyDataSetChanged();
						}

					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				dataListView.onRefreshComplete();
				dismissLoading();
			}
		});
	}

	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action, String tag)
	{
		// On failure the rows are left unchanged. Only the refresh and loading states are closed,
		// and a 1500 ms error toast is shown.
		dataListView.onRefreshComplete();
		this.dismissLoading();
		this.showToast(AppsCommonUtil.getString(this.getActivity(), R.string.str_app_loading_error), 1500);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		AppsArticle article = dataSource.get(position);
		String articleId = article.getId();
		// The detail view gets the same column id that was used to list the article.
		String columnId = (currentTabType + TAB_BASE) + "";
		AppsFragment f = new IDMain8Level1DetailFragment(this.navigationFragment, R.id.fragment_content);
		f.fragmentInfo.setId(articleId);
		f.fragmentInfo.setColumnId(columnId);
		navigationFragment.pushNext(f, true);
	}

	@Override
	public void appsRefreshFragment(AppsFragment fragment)
	{
		// A topic was posted: reload the list so it shows.
		initListData(true);
	}

	public void onCancelLoadingDialog()
	{
		dataListView.onRefreshComplete();
		// Dismissing the loading dialog also ends the pull indicator and cancels the pending
		// request.
		request.cancelRequest();
	}

	public void initKeyboardListener(View view)
	{
		// This fragment registers itself, so keyboard changes reach onKeyboardStateChanged.
		rootLayout = (KeyboardListenRelativeLayout) AppsUIFactory.defaultFactory()
				.findRelativeLayoutById(view, R.id.rootLayout, null);
		rootLayout.setOnKeyboardStateChangedListener(this);
	}

	@Override
	public void onKeyboardStateChanged(int state)
	{
		// -3: keyboard shown, -2: keyboard hidden
		switch (state)
		{
			case -3:
				AppsLog.e("keyboard show", "show");
				break;
			case -2:
				AppsLog.e("keyboard show", "hide");
				// When the keyboard closes, the search text is read, and the list reloads from
				// page one only if it differs from the last keyword.
				currentKeyword = getKeyword();

				if (keywordChanged())
				{
					initListData(true);
				}
				// The previous keyword is recorded even when there is no reload, so closing the
				// keyboard again with the same text does not refetch.
				previousKeyword = currentKeyword;
				break;
		}

	}

}
