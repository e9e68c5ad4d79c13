/*
 * Lets the user pick either every area or one area from a list loaded from the server, and saves
 * that choice per area flag. onCreate loads the saved choice from local config under keys prefixed
 * with fragmentInfo.areaFlag, so it is ready before onCreateView builds the grid. onResume starts
 * the area request only while the list is empty. The response is parsed on a background callback
 * and merged into dataSource on the foreground one. The adapter, the tick icon and the
 * selectAll/currentArea pair are kept in step by every click handler. Done writes the choice back
 * before popping the page.
 */
package com.drareno.tabs.main.detail;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drareno.R;
import com.drareno.adapters.IDMainChooseAreaAdapter;
import com.drareno.base.AppsPageFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.pull.lib.AppsPullToRefreshBase;
import com.drareno.pull.lib.AppsPullToRefreshGridView;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsLocalConfig;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.vo.AppsBaseDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IDMainChooseAreaFragment extends AppsPageFragment implements AdapterView.OnItemClickListener{

	private View view;
	private LinearLayout chooseAreaLayout;
	private Button backButton, doneButton;
	private ImageView tickButton;
	private GridView refreshGridView;
	private AppsPullToRefreshGridView gridView;
	private IDMainChooseAreaAdapter adapter;
	private IDMainChooseAreaFragmentListener chooseAreaListener;

	/**
	 * True means every area is chosen, and currentArea is then ignored; defaults to true when
	 * nothing has been saved.
	 */
	private boolean selectAll = true;
	private String currentArea = "";

	/**
	 * Shared with the adapter by reference, so changing this list and calling notifyDataSetChanged
	 * is how the grid is refreshed.
	 */
	private List<String> dataSource = new ArrayList<String>();

	public IDMainChooseAreaFragment(AppsRootFragment navigationFragment, int containerId) {
		super(navigationFragment, containerId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_main_choose_area, container,
				false);
		initView();
		initListener();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The key prefix keeps one saved choice per areaFlag; the numeric arguments match the ones
		// the saveConfig calls in onClick use for the same keys.
		selectAll = (Boolean) AppsLocalConfig.readConfig(getActivity(), 
				"iDesign.data", fragmentInfo.areaFlag + "SelectAll", true, 2);
		currentArea = (String) AppsLocalConfig.readConfig(getActivity(), 
				"iDesign.data", fragmentInfo.areaFlag + "CurrentSelectArea", "", 5);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skips the request when the list already holds areas, so coming back to this page keeps
		// the loaded list instead of fetching again.
		if (dataSource.size() == 0) {
			initListData(true);
		}
	}

	public void initView() {
		gridView = (AppsPullToRefreshGridView) view
				.findViewById(R.id.gridView);
		refreshGridView = gridView.getRefreshableView();
		refreshGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		// Created only once and reused when the view is rebuilt, because it wraps the long-lived
		// dataSource list.
		if (adapter == null) {
			adapter = new IDMainChooseAreaAdapter(getActivity(), 0, 0,
					dataSource);
		}
		// The adapter gets the selection before it is attached so the first draw already marks the
		// saved area.
		adapter.setCurrentArea(currentArea);
		adapter.setIsSelectAll(selectAll);
		refreshGridView.setAdapter(adapter);

		backButton = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.backButton, this);
		doneButton = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.doneButton, this);
		tickButton = AppsUIFactory.defaultFactory().findImageViewById(view, R.id.tickButton);
		chooseAreaLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(view, R.id.chooseAreaLayout, this);
		tickButton.setVisibility(selectAll ? View.VISIBLE:View.INVISIBLE);
	}

	public void initListener() {
		refreshGridView.setOnItemClickListener(this);
		// Pull-down reloads and replaces the list; pull-up loads more and appends, through the
		// clear flag.
		gridView.setOnRefreshListener(new AppsPullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initListData(true);
			}
			
			@Override
			public void onRefreshMore() {
				initListData(false);
			}
		});
	}

	/**
	 * Records, for the pending request, whether its response should replace dataSource (true) or
	 * be appended to it (false).
	 */
	private boolean clear = true;
	public void initListData(boolean clear) {
		this.clear = clear;
		// The request is posted with an empty parameter map.
		Map<String, String> params = new HashMap<String, String>();
		showLoadingDialog(AppsCommonUtil.getString(getActivity(),
				R.string.str_app_loading), this);
		request.post(this, "visitor/area/info/list.htm", params, "initListData");
	}

	public void setChooseAreaListener(IDMainChooseAreaFragmentListener chooseAreaListener) {
		this.chooseAreaListener = chooseAreaListener;
	}

	@Override
	public void onClick(View v) {
		if (v == chooseAreaLayout) {
			// Toggles the all-areas option and drops any single area, so at most one of the two is
			// ever selected.
			selectAll = selectAll ? false:true;
			currentArea = "";
			tickButton.setVisibility(selectAll ? View.VISIBLE:View.INVISIBLE);
			adapter.setCurrentArea(currentArea);
			adapter.setIsSelectAll(selectAll);
			adapter.notifyDataSetChanged();
		} else if (v == doneButton) {
			// A save is refused only when neither all areas nor a single area is chosen; the page
			// stays open with a toast.
			if (!selectAll && AppsCommonUtil.stringIsEmpty(currentArea)) {
				showToast("请选择省份/直辖市", 1500);
			} else {
				// Stores an empty area whenever all areas is chosen, so an old single choice is
				// not kept next to it.
				currentArea = selectAll ? "" : currentArea;
				AppsLocalConfig.saveConfig(getActivity(), "iDesign.data", fragmentInfo.areaFlag + "SelectAll", selectAll, 2, true);
				AppsLocalConfig.saveConfig(getActivity(), "iDesign.data", fragmentInfo.areaFlag + "CurrentSelectArea", currentArea, 5, true);
				navigationFragment.pop();
			}
		} else if (v == backButton) {
			// Leaves without saving, so the choice stored in config stays as it was when the page
			// opened.
			navigationFragment.pop();
		}
	}

	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action, String responseData, String actionTag) {
		// replaceCallback strips the wrapper from the raw text before filterAreaResponse parses it
		// off the UI thread.
		final String json = AppsCommonUtil.replaceCallback(responseData, "null");
		
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			@Override
			public Object callback() {
				return AppsBaseDTO.filterAreaResponse(json);
			}
		}, new AppsSynCallback.ForegroundCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void callback(Object result) {
				if (result != null) {
					try {
						List<String> data = (List<String>) result;
						// Passes currentPage and totalPage to the grid so it knows whether more
						// can be loaded.
						gridView.setPageInfo(currentPage, totalPage);
						if (data != null) {
							// Uses the clear flag set by the initListData call that sent this
							// request.
							if (clear) {
								dataSource.clear();
							}
							dataSource.addAll(data);
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Runs for null and failed results too, so the pull indicator and loading dialog
				// never stay up.
				gridView.onRefreshComplete();
				dismissLoading();
			}
		});
	}

	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action, String actionTag) {
		// Cancels rather than completes the refresh, then tells the user the load failed.
		gridView.onCancelRefresh();
		dismissLoading();
		showToast(AppsCommonUtil.getString(getActivity(),
				R.string.str_app_loading_error), 2000);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Picking a grid item always switches off all areas and hides the tick.
		selectAll = false;
		currentArea = null;
		tickButton.setVisibility(View.INVISIBLE);
		// The position indexes dataSource directly, since the adapter draws the same list.
		currentArea = dataSource.get(position);
		adapter.setCurrentArea(currentArea);
		adapter.setIsSelectAll(selectAll);
		adapter.notifyDataSetChanged();
	}

	public interface IDMainChooseAreaFragmentListener {
		public void mainChooseAreaFragmentDidChooseArea(IDMainChooseAreaFragment fragment);
	}

	@Override
	public void onCancelLoadingDialog() {
		dismissLoading();
		// Cancelling the loading dialog also cancels the request, so its response does not update
		// the list later.
		request.cancelRequest();
	}

}
