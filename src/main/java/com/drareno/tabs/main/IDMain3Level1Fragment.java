/*
 * Lists enterprises from "visitor/ent/info/list.htm", filtered by an area read from local config
 * and by the search keyword, and shows the column's icon fetched from
 * "visitor/cms/column/get.htm". Index 0 of dataSource is always a blank AppsArticle, so a size of
 * 1 means no loaded rows. Each resume runs checkArea, which reloads the list when the stored area
 * changed or no rows exist. Every list response, once handled, chains a column request, whose
 * answer updates the logo. The adapter reports choices by index through
 * main3Level1ListCellDidChoose, which opens one of the level-2 list fragments.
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
import com.drareno.adapters.IDMain3Level1ListCellAdapter;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsPageFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.main.department.IDEnterPriseMainPageFragment;
import com.drareno.pull.lib.AppsPullToRefreshBase;
import com.drareno.pull.lib.AppsPullToRefreshListView;
import com.drareno.tabs.main.detail.IDMainChooseAreaFragment;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsLocalConfig;
import com.drareno.utilities.AppsLog;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.views.KeyboardListenRelativeLayout;
import com.drareno.vo.AppsArticle;
import com.drareno.vo.AppsBaseDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IDMain3Level1Fragment extends AppsPageFragment implements IDMainChooseAreaFragment.IDMainChooseAreaFragmentListener ,AdapterView.OnItemClickListener, IDMain3Level1ListCellAdapter.IDMain3Level1ListCellAdapterListener{
	private View view;
	private LinearLayout chooseAreaLayout;
	private AppsPullToRefreshListView dataListView;
	private IDMain3Level1ListCellAdapter adapter;
	private KeyboardListenRelativeLayout rootLayout;
	/**
	 * Separate request objects let the column fetch and the list fetch be in flight together; only
	 * request2 is cancelled from the loading dialog.
	 */
	private AppsHttpRequest request1 = new AppsHttpRequest();
	private AppsHttpRequest request2 = new AppsHttpRequest();
	Map<String,Object> result = null;
	/**
	 * Compared with previousArea on each resume to tell whether the stored area changed since the
	 * last load.
	 */
	private String currentArea = "";
	private String previousArea = "";
	private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
	
	public IDMain3Level1Fragment(AppsRootFragment root, int containerId) {
		super(root, containerId);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initSessionView(view);
		initSearchView(view);
		initLogoView(view);
		
		// checkArea may start a list load, whose response requests column data itself; with more
		// than the blank entry the column is also fetched directly here. With only the blank
		// entry, that direct fetch is skipped.
		checkArea();
		
		if (dataSource.size() > 1) {
			requestColumnData();
		}
	}
	
	public void updateUI(){
		if (result != null) {
			// Reads the "icon" key of the column response, which replaces the logo only when
			// non-empty.
			String columnIcon = AppsCommonUtil.objToString(result.get("icon"));
			
			if (!AppsCommonUtil.stringIsEmpty(columnIcon)) {
				logoImageView2.setImageViewBackgroundDrawable(null);
				logoImageView1.setImageViewBackgroundDrawable(null);
				logoImageView1.startLoadImage(columnIcon, 0, true);
			}
		}
	}
	
	public void requestColumnData(){
		String subColumnId = fragmentInfo.getColumnId();
		Map<String, String> params = new HashMap<String, String>();
		params.put("columnId", subColumnId);
		request1.post(this, "visitor/cms/column/get.htm", params, "requestColumnData");
	}
	
	private void checkArea(){
		currentArea = (String)AppsLocalConfig.readConfig(getActivity(), "iDesign.data",
				"IDMain3Level1FragmentCurrentSelectArea", "", 5);
		
		// Example: stored area unchanged and dataSource holding the blank entry plus 10 rows only
		// refreshes the icon; a different area, or just the blank entry, reloads from page 1.
		if (!AppsCommonUtil.isEqual(currentArea, previousArea)) {
			initListData(true);
		}else {
			if(dataSource.size() <= 1)
				initListData(true);
			else{
				updateUI();
			}
		}
		
		previousArea = currentArea;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragement_main3_level1, container, false);
		initView();
		initKeyboardListener(view);
		return view;
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added once per instance before the adapter is built, so slot 0 holds the blank entry
		// from the start.
		dataSource.add(new AppsArticle());
	}

	public void initView(){
		chooseAreaLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(view, R.id.chooseAreaLayout, this);
		dataListView = (AppsPullToRefreshListView)view.findViewById(R.id.dataListView);
		dataListView.setPageInfo(currentPage, totalPage);
		dataListView.setDisableScrollingWhileRefreshing(true);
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
		// Reusing the adapter keeps loaded rows when the view is rebuilt.
		if(adapter == null) {
			adapter = new IDMain3Level1ListCellAdapter(getActivity(), 0, 0, dataSource);
		}
		adapter.setListCellAdapterListener(this);
		dataListView.getRefreshableView().setAdapter(adapter);
		dataListView.getRefreshableView().setOnItemClickListener(this);
	}
	
	public void initListData(boolean clear){
		this.clear = clear;
		
		if(clear) {
			currentPage = 0;
			currentPage = 0;
		}
		// A clearing load requests page 1; otherwise the page after currentPage, e.g. currentPage
		// 3 gives pageNum 4.
		int pageNum = currentPage + 1;
		String keyWord = getKeyword();
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNum", pageNum+"");
		// columnId is sent empty, so only area and keyword narrow the list.
		params.put("columnId", "");
		params.put("area", currentArea+"");
		params.put("keyword", keyWord+"");
		showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading), this);
		request2.post(this, "visitor/ent/info/list.htm", params, "initListData");
	}

	@Override
	public void onClick(View v) {
		dispatchOnClick(v);
		
		// The chooser's callback here is empty, so a new area is noticed only when checkArea reads
		// the stored value on a later resume.
		if(v == chooseAreaLayout) {
			IDMainChooseAreaFragment f = new IDMainChooseAreaFragment(navigationFragment, R.id.fragment_content);
			f.fragmentInfo.areaFlag = "IDMain3Level1Fragment";
			f.setChooseAreaListener(this);
			navigationFragment.pushNext(f, true);
		}
		
	}

	@Override
	public void mainChooseAreaFragmentDidChooseArea(
			IDMainChooseAreaFragment fragment) {
	}

	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action,
			String responseData, String tag) {
		final String json = AppsCommonUtil.replaceCallback(responseData, "null");
		// Both requests report here; the action string tells the column answer from the list
		// answer.
		if (action.equals("visitor/cms/column/get.htm")) {
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				@Override
				public Object callback(){
					return AppsBaseDTO.filterStatusResponse(json);
				}
			}, new AppsSynCallback.ForegroundCallback() {
				@Override
				public void callback(Object result){
					if(result != null) {
						try {
							IDMain3Level1Fragment.this.result = (Map<String,Object>)result;
							updateUI();
						}
						catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}
			});
		}else {
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				@Override
				public Object callback(){
					return AppsArticle.toPageList(json);
				}
			}, new AppsSynCallback.ForegroundCallback() {
				@Override
				public void callback(Object result){
					if(result != null) {
						try {
							Map<String,Object> map = (Map<String,Object>)result;
							filterPageInfo(map);
							dataListView.setPageInfo(currentPage, totalPage);
							List<AppsArticle> dataList = null;
							
							if (map.get("pageList") != null) {
								dataList = (List<AppsArticle>)map.get("pageList");							
							}
							if (dataList != null) {
								//第一条是空对象
								if (clear) {
									// The blank entry is re-added right after clearing so the
									// loaded rows still start at index 1.
									dataSource.clear();
									dataSource.add(new AppsArticle());
								}
								dataSource.addAll(dataList);
								adapter.notifyDataSetChanged();
							}
						}
						catch(Exception ex){
							ex.printStackTrace();
						}
					}
					
					dataListView.onRefreshComplete();
					dismissLoading();
					
					// Called whether or not parsing succeeded, so each finished list load is
					// followed by a column request.
					requestColumnData();
				}
			});
		}
	}

	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action,
			String tag) {
		// The failure path does not chain a column request.
		dataListView.onRefreshComplete();
		dismissLoading();
		showToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading_error), 1500);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position maps straight into dataSource, so position 0 reaches the blank entry.
		AppsArticle article = dataSource.get(position);
		String articleId = article.getId();
		String subColumnId = fragmentInfo.getColumnId();
		AppsFragment f = new IDEnterPriseMainPageFragment(navigationFragment, R.id.fragment_content);
		f.fragmentInfo.setId(articleId);
		f.fragmentInfo.setTitle(article.getName());
		f.fragmentInfo.setColumnId(subColumnId);
		navigationFragment.pushNext(f, true);
	}
	
	@Override
	public void onCancelLoadingDialog() {
		dataListView.onRefreshComplete();
		// Only the list request is cancelled; a column request in flight still completes.
		request2.cancelRequest();
		dismissLoading();
	}

	
	//添加键盘事件监听
	
	public void initKeyboardListener(View view){
		rootLayout = (KeyboardListenRelativeLayout)AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.rootLayout, null);
		rootLayout.setOnKeyboardStateChangedListener(this);
	}
	
	@Override
	public void onKeyboardStateChanged(int state) {
		// -3: keyboard shown, -2: keyboard hidden
		if (state == -3){
			AppsLog.e("keyboard show", "show");
		}else if (state == -2) {
			AppsLog.e("keyboard show", "hide");
			
			currentKeyword = getKeyword();
			if(keywordChanged())
				initListData(true);
			
			previousKeyword = currentKeyword;
		}
	}

	@Override
	public void main3Level1ListCellDidChoose(
			IDMain3Level1ListCellAdapter adapter, int index) {
		
		AppsFragment f = null;
		// The column id sent is 23 plus the index, so index 2 gives "25"; indexes 2 to 7 open the
		// same fragment type and differ only by that id, and any index outside 0 to 7 leaves f
		// null and pushes nothing.
		Integer level2ColumnIdBase = 23;
		Integer currentColumnId = 0;
		
		if (index == 0) {
			currentColumnId = 0;
			f = new IDMain3Level2SocietyListFragment(navigationFragment, R.id.fragment_content);
		}else if (index == 1) {
			currentColumnId = 1;
			f = new IDMain3Level2DesignerListFragment(navigationFragment, R.id.fragment_content);
		}else if (index == 2) {
			currentColumnId = 2;
			f = new IDMain3Level2EnterpriseListFragment(navigationFragment, R.id.fragment_content);
		}else if (index == 3) {
			currentColumnId = 3;
			f = new IDMain3Level2EnterpriseListFragment(navigationFragment, R.id.fragment_content);
		}else if (index == 4) {
			currentColumnId = 4;
			f = new IDMain3Level2EnterpriseListFragment(navigationFragment, R.id.fragment_content);
		}else if (index == 5) {
			currentColumnId = 5;
			f = new IDMain3Level2EnterpriseListFragment(navigationFragment, R.id.fragment_content);
		}else if (index == 6) {
			currentColumnId = 6;
			f = new IDMain3Level2EnterpriseListFragment(navigationFragment, R.id.fragment_content);
		}else if (index == 7) {
			currentColumnId = 7;
			f = new IDMain3Level2EnterpriseListFragment(navigationFragment, R.id.fragment_content);
		}
		if (f != null) {
			Integer sumColumnId = level2ColumnIdBase + currentColumnId;
			f.fragmentInfo.setColumnId(sumColumnId + "");
			f.fragmentInfo.setKeyword(getKeyword());
			navigationFragment.pushNext(f, true);
		}
	}
}
