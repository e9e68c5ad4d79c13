/*
 * Shows enterprises as a paged pull-to-refresh list loaded from "visitor/ent/info/list.htm".
 * onCreateView builds the list and keyboard listener. onResume sets up the header views and
 * fetches page one when dataSource is empty. Replies are parsed on a background thread by
 * AppsArticle.toPageList, then merged into dataSource, which the adapter shares, on the main
 * thread. Tapping a row opens the enterprise page with its id, name and column. Setting
 * isFromSearch before onResume shows the search icon and drops the column and area filters from
 * the request.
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
import com.drareno.adapters.IDMain3Level2EnterpriseListCellAdapter;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsPageFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.main.department.IDEnterPriseMainPageFragment;
import com.drareno.pull.lib.AppsPullToRefreshBase;
import com.drareno.pull.lib.AppsPullToRefreshListView;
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
 * 企业列表页面
 */
public class IDMain3Level2EnterpriseListFragment extends AppsPageFragment implements AdapterView.OnItemClickListener {

	/**
	 * Holds the last parsed response and stays null until a reply succeeds; updateUI takes
	 * "columnIcon" from it.
	 */
	Map<String, Object> result = null;
	/**
	 * Shared with the adapter by reference, so rows are edited here and then announced with
	 * notifyDataSetChanged.
	 */
	private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
	private IDMain3Level2EnterpriseListCellAdapter adapter;
	private AppsPullToRefreshListView dataListView;
	private boolean isFromSearch = false;
	private KeyboardListenRelativeLayout rootLayout;
	private View view;
	
	/**
	 * onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// Relies on the view assigned in onCreateView.
		initSessionView(view);
		initSearchView(view);
		initLogoView(view);
		
		if(isFromSearch){//如果是从搜索界面过来的，那么栏目icon换为搜索icon
			clearLogoView();
			logoImageView1.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(getActivity(), R.drawable.search_type3_icon));
		}
		
		// With rows already loaded, such as when coming back to this page, no request is made and
		// only the column icon is restored from result.
		if(dataSource.size() == 0) {
			initListData(true);
		} else {
			if(!isFromSearch) {
				updateUI();
			}
		}
	}
	
	public IDMain3Level2EnterpriseListFragment(AppsRootFragment root, int fragmentContainerId) {
		super(root, fragmentContainerId);
	}
	
	public void updateUI() {
		if(result != null) {
			String columnIcon = AppsCommonUtil.objToString(result.get("columnIcon"));
			
			// An empty icon URL leaves the default logo. Otherwise both logo backgrounds are
			// cleared and the remote icon is loaded into logoImageView1.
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
		view = inflater.inflate(R.layout.fragement_main3_level2_enterprise_list, container, false);
		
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
		
		// Reused across view recreation, so rows loaded earlier reappear when the list view is
		// rebuilt.
		if (adapter == null) {
			adapter = new IDMain3Level2EnterpriseListCellAdapter(getActivity(),  0, 0, dataSource);
		}
		dataListView.getRefreshableView().setAdapter(adapter);
		dataListView.getRefreshableView().setOnItemClickListener(this);
	}
	
	public void initListData(boolean clear) {
		// The async callback reads this field later to decide whether to replace or append rows.
		this.clear = clear;
		if (clear) {
			currentPage = 0;
			currentPage = 0;
		}
		// currentPage is the last page loaded; a reset sets it to 0, so the request is for page 1,
		// and load-more asks for the next page.
		int pageNum = currentPage + 1;
		String keyword = getKeyword();
		String columnId = fragmentInfo.getColumnId();
		// The area filter comes from local config and defaults to an empty string.
		String area = (String) AppsLocalConfig.readConfig(getActivity(), "iDesign.data", "IDMain3Level1FragmentCurrentSelectArea", "", 5);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNum", pageNum+"");
		// In search mode the column and area filters are blanked, so results depend only on the
		// keyword.
		params.put("columnId", isFromSearch ? "" : columnId);
		params.put("area", isFromSearch ? "" : area);
		params.put("keyword", keyword + "");
		// Passing this as the cancel listener links the dialog's cancel to onCancelLoadingDialog.
		showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading), this);
		request.post(this, "visitor/ent/info/list.htm", params, "initListData");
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
				// Parsing happens here, off the main thread; the map it returns reaches the
				// foreground callback.
				return AppsArticle.toPageList(json);
			}
		}, new AppsSynCallback.ForegroundCallback() {
			@Override
			public void callback(Object result) {
				// When parsing yields null, rows stay untouched, but the refresh and dialog are
				// still ended below.
				if (result != null) {
					try {
						IDMain3Level2EnterpriseListFragment.this.result = (Map<String, Object>) result;
						
						if(!isFromSearch) {
							updateUI();
						}
						// Paging values from the reply are fed back to the list view so its
						// load-more state is current.
						filterPageInfo(IDMain3Level2EnterpriseListFragment.this.result);
						dataListView.setPageInfo(currentPage, totalPage);
						List<AppsArticle> pageList = null;
						if (IDMain3Level2EnterpriseListFragment.this.result.get("pageList") != null) {
							pageList = (List<AppsArticle>) IDMain3Level2EnterpriseListFragment.this.result.get("pageList");
						}
						if (pageList != null) {
							// Refresh replaces rows and load-more appends them; a missing
							// "pageList" changes nothing.
							if (clear) {
								dataSource.clear();
							}
							dataSource.addAll(pageList);
							adapter.notifyDataSetChanged();
						}
						
					} catch (Exception ex) {
						// Errors are printed and swallowed, so the two cleanup calls below always
						// run.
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
		// A failed request keeps the current rows, ends the refresh, hides the dialog and shows a
		// 1500 ms error toast.
		dataListView.onRefreshComplete();
		dismissLoading();
		showToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading_error), 1500);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
			long itemId) {
		AppsArticle article = dataSource.get(position);
		String id = article.getId();
		String columnId = fragmentInfo.getColumnId();
		
		// Unlike the designer list, the detail page also gets the enterprise name as its title,
		// along with its id and this page's columnId.
		AppsFragment fragment = new IDEnterPriseMainPageFragment(navigationFragment, R.id.fragment_content);
		fragment.fragmentInfo.setId(id);
		fragment.fragmentInfo.setTitle(article.getName());
		fragment.fragmentInfo.setColumnId(columnId);
		navigationFragment.pushNext(fragment, true);
	}
	
	/**
	 * onCancelLoadingDialog
	 */
	@Override
	public void onCancelLoadingDialog() {
		dataListView.onRefreshComplete();
		// Ends the pull indicator and cancels the pending request.
		request.cancelRequest();
    }
	
	public void initKeyboardListener(View view) {
		rootLayout = (KeyboardListenRelativeLayout) AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.rootLayout, null);
		rootLayout.setOnKeyboardStateChangedListener(this);
	}

	// -3: 键盘弹出, -2: 键盘收起
	@Override
	public void onKeyboardStateChanged(int state) {
		if(state == -3){
			AppsLog.e("keyboard show", "show");
		}else if(state == -2){
			AppsLog.e("keyboard show", "hide");
			// When the keyboard hides, the list reloads from page one only if the keyword differs
			// from the last one; previousKeyword is then updated for the next comparison.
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
