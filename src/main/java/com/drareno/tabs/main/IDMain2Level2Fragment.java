/*
 * Shows a paginated grid of articles loaded from "visitor/cms/article/list.htm", either for this
 * fragment's column or, when opened from search, for every column filtered only by keyword.
 * onCreateView builds the grid and wires the keyboard and pull-to-refresh listeners, and onResume
 * loads the first page when nothing is held yet. initListData posts the request and records in the
 * `clear` field whether the answer should replace or extend the list. httpRequestDidFinish parses
 * the answer off the UI thread, then on the UI thread updates the paging, the logo and the shared
 * dataSource. Tapping a cell pushes a detail fragment for that article.
 */
package com.drareno.tabs.main;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.drareno.R;
import com.drareno.adapters.IDMain2Level2Adapter;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsPageFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.pull.lib.AppsPullToRefreshBase;
import com.drareno.pull.lib.AppsPullToRefreshGridView;
import com.drareno.tabs.main.society.IDSocietyDynamicDetailFragment;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsLog;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.views.KeyboardListenRelativeLayout;
import com.drareno.vo.AppsArticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IDMain2Level2Fragment extends AppsPageFragment implements AdapterView.OnItemClickListener{
	private View view;
	private AppsPullToRefreshGridView gridView;
	private GridView refreshGridView;
	private KeyboardListenRelativeLayout rootLayout;
	private IDMain2Level2Adapter adapter;
	/**
	 * Last parsed page response; updateUI reads its "columnIcon" entry, so the logo follows the
	 * most recent successful load.
	 */
	Map<String,Object> result = null;
	/**
	 * The adapter is given this same list, so responses change it in place and then call
	 * notifyDataSetChanged instead of building a new adapter.
	 */
	private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
	/**
	 * Written by initListData and read only when the response arrives, so if two loads overlap,
	 * the mode of the later call decides for both answers.
	 */
	private boolean clear = true;
	/**
	 * When true, the request sends an empty columnId, the logo shows the search icon, and the
	 * column icon from responses is not applied.
	 */
	private boolean isFromSearch = false;
	
	@Override
	public void onResume() {
		super.onResume();
		initSessionView(view);
		initSearchView(view);
		initLogoView(view);
		
		if (isFromSearch) {
			clearLogoView();
			logoImageView1.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(getActivity(), R.drawable.search_type1_icon));
		}
		
		// An empty list, on first resume or after an empty answer, triggers a page-1 load;
		// otherwise the cached result only re-applies the column icon without a request.
		if (dataSource.size() == 0) {
			initListData(true);
		}else {
			if(!isFromSearch)
				updateUI();
		}
	}
	
	public IDMain2Level2Fragment(AppsRootFragment root, int containerId) {
		super(root, containerId);
	}
	
	/**
	 * Changes nothing unless result holds a non-empty "columnIcon"; both logo backgrounds are
	 * cleared first so the loaded image is not drawn over an old drawable.
	 */
	public void updateUI(){
		if (result != null) {
			String columnIcon = AppsCommonUtil.objToString(result.get("columnIcon"));
			
			if (!AppsCommonUtil.stringIsEmpty(columnIcon)) {
				logoImageView2.setImageViewBackgroundDrawable(null);
				logoImageView1.setImageViewBackgroundDrawable(null);
				logoImageView1.startLoadImage(columnIcon, 0, true);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragement_main2_level2, container, false);
		initView(view);
		initKeyboardListener(view);
		initListener();
		return view;
	}
	
	public void initView(View view){
		gridView = (AppsPullToRefreshGridView)view.findViewById(R.id.gridView);
		gridView.setPageInfo(currentPage, totalPage);
		
		refreshGridView = gridView.getRefreshableView();
		refreshGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The adapter survives view recreation, so a rebuilt view shows the rows already in
		// dataSource rather than an empty grid.
		if(adapter == null) {
			adapter = new IDMain2Level2Adapter(getActivity(), 0, 0, dataSource);
		}
		refreshGridView.setAdapter(adapter);
		
	}
	
	public void initListener(){
		refreshGridView.setOnItemClickListener(this);
		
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
	 * Requests page currentPage + 1, so a clearing load always asks for page 1, while a load-more
	 * with currentPage 2 asks for page 3.
	 */
	public void initListData(boolean clear){
		this.clear = clear;
		String keyWord = getKeyword();
		String subColumnId = fragmentInfo.getColumnId();
		if (clear) {
			currentPage = 0;
			currentPage = 0;
		}
		
		int pageNum = currentPage + 1;
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("keyword", keyWord);
		params.put("columnId", isFromSearch ? "" : subColumnId);
		params.put("pageNum", pageNum+"");
		// Passing this makes cancelling the dialog call onCancelLoadingDialog, which aborts the
		// request.
		showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading), this);
		request.post(this, "visitor/cms/article/list.htm", params, "initListData");
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public void onClick(View v) {
		dispatchOnClick(v);
	}
	
	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action,
			String responseData, String tag) {
		// Parsing runs in the background callback; only the foreground callback touches views and
		// dataSource.
		final String json = AppsCommonUtil.replaceCallback(responseData, "null");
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
						// A response of the wrong shape throws at a cast and is caught below,
						// leaving the list unchanged.
						IDMain2Level2Fragment.this.result = (Map<String,Object>)result;
						if (!isFromSearch) {
							updateUI();
						}
						filterPageInfo(IDMain2Level2Fragment.this.result);
						gridView.setPageInfo(currentPage, totalPage);
						List<AppsArticle> dataList = null;
						
						if (IDMain2Level2Fragment.this.result.get("pageList") != null) {
							dataList = (List<AppsArticle>)IDMain2Level2Fragment.this.result.get("pageList");							
						}
						if (dataList != null) {
							if (clear) {
								dataSource.clear();				
							}
							dataSource.addAll(dataList);
							adapter.notifyDataSetChanged();
						}
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
				// Runs even when parsing returned null, so the refresh spinner and the loading
				// dialog always stop.
				gridView.onRefreshComplete();
				dismissLoading();
			}
		});
	}

	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action,
			String tag) {
		gridView.onCancelRefresh();
		dismissLoading();
		showToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading_error), 1500);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes dataSource directly, so rows and list entries must stay one-to-one.
		AppsArticle article = dataSource.get(position);
		String articleId = article.getId();
		String subColumnId = fragmentInfo.getColumnId();
		AppsFragment f = new IDSocietyDynamicDetailFragment(navigationFragment, R.id.fragment_content);
		f.fragmentInfo.setId(articleId);
		f.fragmentInfo.setColumnId(subColumnId);
		navigationFragment.pushNext(f, true);
	}
	
	@Override
	public void onCancelLoadingDialog() {
		gridView.onCancelRefresh();
		request.cancelRequest();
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
				
				// Hiding the keyboard reloads page 1 only when the keyword differs from the last
				// one seen; previousKeyword is updated either way, so hiding it twice with the
				// same text loads once.
				currentKeyword = getKeyword();
				if(keywordChanged())
					initListData(true);
				
				previousKeyword = currentKeyword;
			}
		}
		
		public void setIsFromSearch(boolean isFromSearch) {
			this.isFromSearch = isFromSearch;
		}
}
