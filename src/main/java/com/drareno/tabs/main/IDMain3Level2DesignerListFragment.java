/*
 * Shows designers as a paged pull-to-refresh list loaded from "visitor/designer/info/list.htm".
 * onCreateView inflates the layout and wires the list, adapter and keyboard listener. onResume
 * sets up the header views and loads page one when nothing is loaded yet. initListData posts the
 * request; the reply is parsed off the main thread and merged into dataSource on the main thread,
 * which the adapter shares. isFromSearch must be set before onResume: it swaps the logo for a
 * search icon and sends the request without column and area filters.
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
import com.drareno.adapters.IDMain3Level2DesignerListCellAdapter;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsPageFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.pull.lib.AppsPullToRefreshBase;
import com.drareno.pull.lib.AppsPullToRefreshListView;
import com.drareno.tabs.main.designer.IDDesignerMainPageFragment;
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

/**
 * 设计师列表页面
 */
public class IDMain3Level2DesignerListFragment extends AppsPageFragment implements AdapterView.OnItemClickListener {
	
	/**
	 * Last parsed response map, or null until the first successful reply; updateUI reads
	 * "columnIcon" from it.
	 */
	Map<String, Object> result = null;
	/**
	 * The same list instance is handed to the adapter, so changing it and then calling
	 * notifyDataSetChanged is how rows appear.
	 */
	private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
	private IDMain3Level2DesignerListCellAdapter adapter;
	private AppsPullToRefreshListView dataListView;
	private KeyboardListenRelativeLayout rootLayout;
	private boolean isFromSearch = false;
	private View view;
	
	/**
	 * onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// These calls use the view from onCreateView, so onCreateView must have run first.
		initSessionView(view);
		initSearchView(view);
		initLogoView(view);
		
		if(isFromSearch){//如果是从搜索界面过来的，那么栏目icon换为搜索icon
			clearLogoView();
			logoImageView1.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(getActivity(), R.drawable.search_type4_icon));
		}
		
		// An empty list means nothing has loaded, so page one is fetched. Otherwise the cached
		// result only restores the column icon, and no request is sent.
		if(dataSource.size() == 0) {
			initListData(true);
		} else {
			if(!isFromSearch) {
				updateUI();
			}
		}
	}

	public IDMain3Level2DesignerListFragment(AppsRootFragment root, int fragmentContainerId) {
		super(root, fragmentContainerId);
	}
	
	public void updateUI() {
		// With no stored result or an empty icon URL, the logo set by initLogoView stays as it is.
		if(result != null) {
			String columnIcon = AppsCommonUtil.objToString(result.get("columnIcon"));
			
			if(!AppsCommonUtil.stringIsEmpty(columnIcon)) {
				logoImageView2.setImageViewBackgroundDrawable(null);
				logoImageView1.setImageViewBackgroundDrawable(null);
				logoImageView1.startLoadImage(columnIcon, 0, true);
			}
		}
	}

	/**
	 * onCreateView
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragement_main3_level2_designer_list, container, false);
		initView();
		initKeyboardListener(view);
		return view;
	}

	/**
	 * onCreate()
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void initView() {
		dataListView = (AppsPullToRefreshListView) view.findViewById(R.id.dataListView);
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
		// The adapter survives view recreation, so rows already loaded are shown again without a
		// new request.
		if (adapter == null) {
			adapter = new IDMain3Level2DesignerListCellAdapter(getActivity(),  0, 0, dataSource);
		}
		dataListView.getRefreshableView().setAdapter(adapter);
		dataListView.getRefreshableView().setOnItemClickListener(this);
	}
	
	public void initListData(boolean clear) {
		// Stored in a field because the reply arrives later, and the callback reads it to choose
		// between replacing and appending rows.
		this.clear = clear;
		if (clear) {
			currentPage = 0;
			currentPage = 0;
		}
		// The request asks for the page after currentPage; after a reset currentPage is 0, so
		// pageNum is 1.
		int pageNum = currentPage + 1;
		String keyword = getKeyword();
		String columnId = fragmentInfo.getColumnId();
		String area = (String) AppsLocalConfig.readConfig(getActivity(), "iDesign.data", "IDMain3Level1FragmentCurrentSelectArea", "", 5);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNum", pageNum+"");
		// Search results drop the column and area filters by sending empty strings, so only the
		// keyword narrows them.
		params.put("columnId", isFromSearch ? "" : columnId);
		params.put("area", isFromSearch ? "" : area);
		params.put("keyword", keyword + "");
		// This fragment is the cancel listener, so dismissing the dialog reaches
		// onCancelLoadingDialog, which aborts the request.
		showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading), this);
		request.post(this, "visitor/designer/info/list.htm", params, "initListData");
	}

	/**
	 * 子类重写父类的onClick
	 */
	@Override
	public void onClick(View v) {
		dispatchOnClick(v);
	}

	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action,
			String responseData, String key) {
		final String json = AppsCommonUtil.replaceCallback(responseData,
				"null");
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			@Override
			public Object callback() {
				// Runs on the background side of AppsSynCallback; the returned map is handed to
				// the foreground callback below.
				return AppsArticle.toPageList(json);
			}
		}, new AppsSynCallback.ForegroundCallback() {
			@Override
			public void callback(Object result) {
				// A null parse result skips the merge, but the refresh indicator and dialog are
				// still cleared below.
				if (result != null) {
					try {
						IDMain3Level2DesignerListFragment.this.result = (Map<String, Object>) result;
						
						if(!isFromSearch) {
							updateUI();
						}
						// Paging values taken from the reply are pushed to the list view so its
						// load-more state matches the server.
						filterPageInfo(IDMain3Level2DesignerListFragment.this.result);
						dataListView.setPageInfo(currentPage, totalPage);
						List<AppsArticle> pageList = null;
						if (IDMain3Level2DesignerListFragment.this.result.get("pageList") != null) {
							pageList = (List<AppsArticle>) IDMain3Level2DesignerListFragment.this.result.get("pageList");
						}
						if (pageList != null) {
							// A refresh replaces the rows and load-more appends them; a reply
							// without "pageList" leaves the rows unchanged.
							if (clear) {
								dataSource.clear();
							}
							dataSource.addAll(pageList);
							adapter.notifyDataSetChanged();
						}
						
					} catch (Exception ex) {
						// A bad cast is only printed, so the code below still stops the refresh
						// and hides the dialog.
						ex.printStackTrace();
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
		// On failure the refresh and dialog are cleared and an error toast shows for 1500 ms; the
		// rows are kept.
		dataListView.onRefreshComplete();
		dismissLoading();
		showToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading_error), 1500);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
			long itemId) {
		// The position is used directly as an index into dataSource.
		AppsArticle article = dataSource.get(position);
		String id = article.getId();
		String columnId = fragmentInfo.getColumnId();
		
		// The detail page gets the tapped designer's id and this page's columnId, then it is
		// pushed on the navigation stack.
		AppsFragment fragment = new IDDesignerMainPageFragment(navigationFragment, R.id.fragment_content);
		fragment.fragmentInfo.setId(id);
		fragment.fragmentInfo.setColumnId(columnId);
		navigationFragment.pushNext(fragment, true);
	}
	
	/**
	 * onCancelLoadingDialog
	 */
	@Override
	public void onCancelLoadingDialog() {
		dataListView.onRefreshComplete();
		// Stops the pull indicator and drops the pending request, so no reply merges rows later.
		request.cancelRequest();
    }
	
	public void initKeyboardListener(View view) {
		rootLayout = (KeyboardListenRelativeLayout) AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.rootLayout, null);
		rootLayout.setOnKeyboardStateChangedListener(this);
	}
	
	// -3: 键盘弹出, -2: 键盘收起
	@Override
	public void onKeyboardStateChanged(int state) {
		// On hide, the list reloads from page one only if the keyword changed. previousKeyword is
		// updated afterwards, so the next hide compares against this keyword.
		if(state == -3){
			AppsLog.e("keyboard show", "show");
		}else if(state == -2){
			AppsLog.e("keyboard show", "hide");
			currentKeyword = getKeyword();
			if(keywordChanged()){
				initListData(true);
			}
			previousKeyword = currentKeyword;
		}
	}
	
	public void setIsFromSearch(boolean isFromSearch) {
		this.isFromSearch = isFromSearch;
	}
	
}
