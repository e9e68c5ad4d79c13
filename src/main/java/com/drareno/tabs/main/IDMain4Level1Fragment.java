/*
 * Shows a horizontal bar of child columns under the column in fragmentInfo, with a paged article
 * list for the selected column, filtered by the search keyword and the area saved in local config.
 * The first resume posts the column request. Its response fills columnDataSource, and
 * updateColumnUI(true) selects the first column and requests that column's list without opening a
 * second dialog, because the column dialog is still open. List responses replace or append rows
 * according to the clear flag. currentColumnId is shared by the bar, refresh, load more and the
 * keyboard handler, and previousArea lets later resumes spot an area change.
 */
package com.drareno.tabs.main;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.drareno.R;
import com.drareno.adapters.IDMain5Level1ListCellAdapter;
import com.drareno.adapters.IDMainColumnAdapter;
import com.drareno.base.AppsPageFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.pull.lib.AppsPullToRefreshBase;
import com.drareno.pull.lib.AppsPullToRefreshListView;
import com.drareno.tabs.main.detail.IDMainChooseAreaFragment;
import com.drareno.tabs.main.society.IDSocietyDynamicDetailFragment;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsLocalConfig;
import com.drareno.utilities.AppsLog;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.views.AppsScrollBar;
import com.drareno.views.KeyboardListenRelativeLayout;
import com.drareno.vo.AppsArticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IDMain4Level1Fragment extends AppsPageFragment implements AdapterView.OnItemClickListener, AppsScrollBar.AppsScrollBarListener, IDMainChooseAreaFragment.IDMainChooseAreaFragmentListener {
	private KeyboardListenRelativeLayout rootLayout;
	private String currentArea = "";
	/**
	 * Starts empty and is first set in checkArea. If the area saved in config is not empty, the
	 * second resume sees a change and reloads the list.
	 */
	private String previousArea = "";
	private AppsScrollBar scrollBar;
	private LinearLayout scrollBarLayout;
	private AppsPullToRefreshListView dataListView;
	private LinearLayout chooseAreaLayout;
	private View view;
	private List<AppsArticle> columnDataSource = new ArrayList<AppsArticle>();
	private List<AppsArticle> listDataSource = new ArrayList<AppsArticle>();
	private boolean clear = true;
	private String currentColumnId = "";
	private IDMainColumnAdapter adapter1;
	private IDMain5Level1ListCellAdapter adapter2;

	public IDMain4Level1Fragment(AppsRootFragment navigationFragment, int fragmentContainerId) {
		super(navigationFragment, fragmentContainerId);
	}

	@Override
	public void onResume() {
		super.onResume();
		initSessionView(view);
		initSearchView(view);
		initLogoView(view);
		// The first resume loads the columns. Later resumes rebuild the bar, which marks the
		// column whose list is shown, and reload the list only if checkArea finds a reason.
		if (columnDataSource.size() == 0) {
			requestColumnData();
		} else {
			updateColumnUI(false);
			checkArea();
		}
	}

	/**
	 * The list reloads from page 1 when the saved area differs from the one seen at the last
	 * check, or when no rows are held. previousArea is then updated, so an unchanged area on the
	 * next resume causes no request.
	 */
	private void checkArea() {
		currentArea = (String) AppsLocalConfig.readConfig(getActivity(), "iDesign.data", "IDMain4Level1FragmentCurrentSelectArea", "", 5);
		if (!AppsCommonUtil.isEqual(currentArea, previousArea)) {
			requestListData(true, currentColumnId, true);
		} else {
			if (listDataSource.size() == 0) {
				requestListData(true, currentColumnId, true);
			}
		}
		previousArea = currentArea;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragement_main4_level1, container, false);
		initView(view);
		initKeyboardListener(view);
		initListener();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		scrollBar.destroyUI();
	}

	public void initView(View view) {
		scrollBar = (AppsScrollBar) view.findViewById(R.id.scrollBar);
		scrollBarLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(view, R.id.scrollBarLayout, null);
		dataListView = (AppsPullToRefreshListView) view.findViewById(R.id.dataListView);
		dataListView.setPageInfo(currentPage, totalPage);
		dataListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		chooseAreaLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(view, R.id.chooseAreaLayout, this);
		// Both adapters are created once and wrap the fragment's lists, so a recreated view keeps
		// the loaded data; only adapter2 is attached to the list view.
		if (adapter1 == null) {
			adapter1 = new IDMainColumnAdapter(getActivity(), 0, 0, columnDataSource);
		}
		if (adapter2 == null) {
			adapter2 = new IDMain5Level1ListCellAdapter(getActivity(), 0, 0, listDataSource);
		}

		dataListView.getRefreshableView().setAdapter(adapter2);
	}

	public void initListener() {
		scrollBar.setScrollBarListener(this);
		dataListView.getRefreshableView().setOnItemClickListener(this);
		dataListView.setOnRefreshListener(new AppsPullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				requestListData(true, currentColumnId, true);
			}

			@Override
			public void onRefreshMore() {
				requestListData(false, currentColumnId, true);
			}
		});
	}

	public void requestColumnData() {
		String parentId = fragmentInfo.getColumnId();
		Map<String, String> params = new HashMap<String, String>();
		params.put("parentId", parentId);
		showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading), this);
		request.post(this, "visitor/cms/column/list.htm", params, "requestColumnData");
	}

	/**
	 * clear resets paging to page 1 and is kept for the response callback. Otherwise currentPage +
	 * 1 is requested, so a currentPage of 1 sends pageNum 2. showDialog is false only when called
	 * after the column response, because that dialog is still open.
	 */
	public void requestListData(boolean clear, String columnId, boolean showDialog) {
		this.clear = clear;
		// The keyword is read straight from the search box, so the request uses whatever text is
		// typed at that moment.
		String keyword = searchEditText.getText().toString();
		String currentArea = (String) AppsLocalConfig.readConfig(getActivity(), "iDesign.data", "IDMain4Level1FragmentCurrentSelectArea", "", 5);
		if (clear) {
			currentPage = 0;
			currentPage = 0;
		}
		int pageNum = currentPage + 1;
		Map<String, String> params = new HashMap<String, String>();
		params.put("keyword", keyword);
		params.put("columnId", columnId);
		params.put("area", currentArea);
		params.put("pageNum", pageNum + "");
		if (showDialog) {
			showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading), this);
		}
		request.post(this, "visitor/cms/article/list.htm", params, "requestListData");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		dispatchOnClick(v);
		// dispatchOnClick runs first for shared views. The area chooser is then pushed, and this
		// fragment reads the chosen area only from the stored config, in checkArea on the next
		// resume.
		if (v == chooseAreaLayout) {
			IDMainChooseAreaFragment f = new IDMainChooseAreaFragment(navigationFragment, R.id.fragment_content);
			f.fragmentInfo.areaFlag = "IDMain4Level1Fragment";
			f.setChooseAreaListener(this);
			navigationFragment.pushNext(f, true);
		}
	}

	/**
	 * byRequest is true only after a column response. In that case it selects the first column
	 * and loads its list, or closes the loading dialog when there are no columns, since no list
	 * request follows. Otherwise it marks the column whose list is shown (currentColumnId).
	 */
	public void updateColumnUI(boolean byRequest) {
		List<String> dataSource = new ArrayList<String>();
		// Stays 0 when currentColumnId matches no column, so the first column is selected. For
		// example, with column ids a, b, c and currentColumnId "b", index becomes 1.
		int index = 0;
		for (int i = 0; i < columnDataSource.size(); i++) {
			AppsArticle article = columnDataSource.get(i);
			String columnName = article.getColumnName();
			dataSource.add(columnName);
			if (!byRequest && AppsCommonUtil.isEqual(article.getId(), currentColumnId)) {
				index = i;
			}
		}
		scrollBar.setDataSource(dataSource);
		if (columnDataSource.size() > 0) {
			AppsArticle article = columnDataSource.get(index);
			// currentColumnId is rewritten from the chosen column, so it always names a column on
			// the bar after this runs.
			currentColumnId = article.getId();
			scrollBar.choose(index);
			String url = article.getIcon();// Possible null
			if (!AppsCommonUtil.stringIsEmpty(url)) {
				logoImageView1.setImageViewBackgroundDrawable(null);
				logoImageView1.startLoadImage(url, index, true);
			}
			if (byRequest) {
				// The list request reuses the open column dialog, so that dialog closes only when
				// the list response arrives.
				requestListData(true, currentColumnId, false);
			}
		} else {
			// With no columns, the logo is reset to its default view.
			logoImageView1.setImageViewBackgroundDrawable(null);
			initLogoView(view);
			if (byRequest) {
				dismissLoading();
			}
		}
		refreshUI();
	}

	/**
	 * With no columns, the list and the bar are hidden and the area chooser is hidden too; any
	 * columns make all three visible.
	 */
	public void refreshUI() {
		dataListView.setVisibility(columnDataSource.size() == 0 ? View.GONE : View.VISIBLE);
		scrollBarLayout.setVisibility(columnDataSource.size() == 0 ? View.GONE : View.VISIBLE);
		chooseAreaLayout.setVisibility(columnDataSource.size() != 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action, String responseData, String key) {
		final String json = AppsCommonUtil.replaceCallback(responseData, "null");
		// The response is routed by request path. The article path must match exactly, while the
		// column path only needs to appear within the action.
		if (action.equals("visitor/cms/article/list.htm")) {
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
							Map<String, Object> result = (Map<String, Object>) obj;
							filterPageInfo(result);
							dataListView.setPageInfo(currentPage, totalPage);
							List<AppsArticle> pageList = null;
							if (result.get("pageList") != null) {
								pageList = (List<AppsArticle>) result.get("pageList");
							}
							if (pageList != null) {
								if (clear) {
									listDataSource.clear();
								}
								listDataSource.addAll(pageList);
								adapter2.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					dataListView.onRefreshComplete();
					dismissLoading();
				}
			});

		} else if (action.contains("visitor/cms/column/list.htm")) {
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

				@Override
				public Object callback() {
					return AppsArticle.toColumnList(json);
				}
			}, new AppsSynCallback.ForegroundCallback() {

				@SuppressWarnings("unchecked")
				@Override
				public void callback(Object obj) {
					if (obj != null) {
						try {
							// The column list is replaced in full, not appended, because the whole
							// bar is rebuilt from it.
							List<AppsArticle> pageList = (List<AppsArticle>) obj;
							if (pageList != null) {
								columnDataSource.clear();
								columnDataSource.addAll(pageList);
								adapter1.notifyDataSetChanged();
								updateColumnUI(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Error and null paths close the dialog here, since no list request
							// follows to close it.
							dismissLoading();
						}
					} else {
						dismissLoading();
					}
				}
			});
		}
	}

	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
		// refreshUI hides the list and the bar if the column request failed and no columns are
		// held.
		dataListView.onCancelRefresh();
		dismissLoading();
		refreshUI();
		showToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading_error), 1500);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
		final AppsArticle article = listDataSource.get(position);
		String id = article.getId();
		// The detail page gets this fragment's own column id, not the id of the column selected on
		// the bar.
		String columnId = fragmentInfo.getColumnId();
		IDSocietyDynamicDetailFragment f = new IDSocietyDynamicDetailFragment(navigationFragment, R.id.fragment_content);
		f.fragmentInfo.setId(id);
		f.fragmentInfo.setColumnId(columnId);
		navigationFragment.pushNext(f, true);
	}

	@Override
	public void onCancelLoadingDialog() {
		dataListView.onCancelRefresh();
		request.cancelRequest();
	}

	@Override
	public void onScrollBarDidSelect(AppsScrollBar scrollBar, int index) {
		// currentColumnId is set before the request, so later refresh, load more and keyword
		// reloads use the newly chosen column.
		AppsArticle article = columnDataSource.get(index);
		currentColumnId = article.getId();
		requestListData(true, article.getId(), true);
		String url = article.getIcon();
		if (!AppsCommonUtil.stringIsEmpty(url)) {
			logoImageView1.setImageViewBackgroundDrawable(null);
			logoImageView1.startLoadImage(url, index, true);
		}
	}

	/**
	 * This listener method is empty; a new area takes effect only through checkArea when the
	 * fragment resumes.
	 */
	@Override
	public void mainChooseAreaFragmentDidChooseArea(IDMainChooseAreaFragment controller) {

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
		// In the case logged as hide, the list for the current column reloads from page 1 only
		// when the keyword differs from the one at the last hide. previousKeyword is updated
		// either way.
		case -2:
			AppsLog.e("keyboard show", "hide");
			currentKeyword = getKeyword();
			if (keywordChanged()) {
				// 关键词变化
				requestListData(true, currentColumnId, true);
			}
			previousKeyword = currentKeyword;
			break;
		}
	}

}
