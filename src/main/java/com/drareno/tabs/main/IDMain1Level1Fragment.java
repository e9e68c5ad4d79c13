/*
 * Shows the child columns of this fragment's column as a scroll bar above a paged, pull-to-refresh
 * grid of articles for the selected column. On the first resume it posts the column list request
 * under a loading dialog. Its response fills columnDataSource, and updateColumnUI then selects the
 * first column and requests that column's first article page under the same dialog. Picking
 * another column, pulling down, or hiding the keyboard after the search keyword changed restarts
 * the list at page 1, while pulling up appends the next page. currentColumnId, currentPage and the
 * clear flag are shared between the request methods and httpRequestDidFinish, which tells the two
 * responses apart by action.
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
import android.widget.LinearLayout;

import com.drareno.R;
import com.drareno.adapters.IDMain1Level1ColumnAdapter;
import com.drareno.adapters.IDMainColumnAdapter;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsPageFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.pull.lib.AppsPullToRefreshBase;
import com.drareno.pull.lib.AppsPullToRefreshGridView;
import com.drareno.tabs.main.society.IDSocietyDynamicDetailFragment;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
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

public class IDMain1Level1Fragment extends AppsPageFragment implements AdapterView.OnItemClickListener, AppsScrollBar.AppsScrollBarListener {
	
	/** View */
	private View view;
	/** ScrollBar */
	private AppsScrollBar scrollBar;
	private LinearLayout scrollBarLayout;
	private AppsPullToRefreshGridView gridView;
	private GridView refreshGridView;
	private KeyboardListenRelativeLayout rootLayout;
	/**
	 * adapter1 wraps columnDataSource and is notified on each column response, while the grid is
	 * bound to adapter2, which wraps listDataSource.
	 */
	private IDMainColumnAdapter adapter1;
	private IDMain1Level1ColumnAdapter adapter2;
	
	/** DataSource **/
	private List<AppsArticle> columnDataSource = new ArrayList<AppsArticle>();
	private List<AppsArticle> listDataSource = new ArrayList<AppsArticle>();
	
	/** Common */
	private boolean clear = true;
	/**
	 * Empty until a column is selected; every list request from refresh, load-more or a keyword
	 * change sends this value as columnId.
	 */
	private String currentColumnId = "";
	
	@Override
	public void onResume() {
		super.onResume();
		initSessionView(view);
		initSearchView(view);
		initLogoView(view);
		// Columns are fetched once per fragment instance; later resumes reuse them and only
		// re-mark the current column, leaving the loaded articles in place.
		if(columnDataSource.size()==0){
			requestColumnData();
		}else{
			// This marks the column whose list is shown again but does not request the article list.
			updateColumnUI(false);
		}
	}
	
	public IDMain1Level1Fragment(AppsRootFragment root,int container) {
		super(root,container);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragement_main1_level1, container, false);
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
		scrollBar = (AppsScrollBar)view.findViewById(R.id.scrollBar);
		scrollBarLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(view,R.id.scrollBarLayout,null);
		gridView = (AppsPullToRefreshGridView)view.findViewById(R.id.gridView);
		gridView.setPageInfo(currentPage, totalPage);
		refreshGridView = gridView.getRefreshableView();
		refreshGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The adapters and their lists are fields, so a recreated view gets the same adapter, with
		// the articles already loaded, bound to its new grid.
		if(adapter1==null){
			adapter1 = new IDMainColumnAdapter(getActivity(),0,0,columnDataSource);
		}
		if(adapter2==null){
			adapter2 = new IDMain1Level1ColumnAdapter(getActivity(),0,0,listDataSource);
		}
		refreshGridView.setAdapter(adapter2);
	}
	
	public void initListener() {
		scrollBar.setScrollBarListener(this);
		refreshGridView.setOnItemClickListener(this);
		gridView.setOnRefreshListener(new AppsPullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-down resets to page 1 and replaces the list; pull-up asks for currentPage +
				// 1 and appends.
				requestListData(true, currentColumnId, true);
			}
			@Override
			public void onRefreshMore() {
				requestListData(false, currentColumnId, true);
			}
		});
	}
	
	public void requestColumnData(){
		String parentId =  fragmentInfo.getColumnId();
		Map<String, String> params = new HashMap<String, String>();
		params.put("parentId", parentId);
		// When columns come back, this dialog stays open, because updateColumnUI(true) sends the
		// first list request with show false and the list response dismisses it.
		showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading),this);
		request.post(this, "visitor/cms/column/list.htm", params, "requestColumnData");
	}
	public void requestListData(boolean clear,String columnId,boolean show){
		// The response handler reads this field when the page arrives; with overlapping requests
		// it holds the flag of the latest request.
		this.clear = clear;
		String keyword =  searchEditText.getText().toString();
		if(clear){
			currentPage = 0;
			currentPage = 0;
		}
		// Example: a refresh resets currentPage to 0 and sends pageNum 1; with currentPage 2, a
		// load-more sends pageNum 3.
		int page = currentPage + 1;
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("keyword", keyword);
		params.put("columnId", columnId);
		params.put("pageNum", page+"");

		// show is false only for the first page after a column response, which reuses the dialog
		// opened by requestColumnData.
		if(show==true){
			showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading),this);
		}
		request.post(this, "visitor/cms/article/list.htm", params, "requestListData");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		this.dispatchOnClick(v);
	}
	
	
	/**
	 * With shouldRequest (columns just fetched) the first column is selected and its first page is
	 * loaded under the column request's dialog. Without it the column whose list is shown
	 * (currentColumnId) is marked again. With no columns there is no list request, so the dialog
	 * is dismissed here instead.
	 */
	public void updateColumnUI(boolean shouldRequest){
		List<String> dataSource = new ArrayList<String>();
		int index = 0;
		// With shouldRequest the id match is skipped, so index stays 0; without it, an id not
		// found also leaves 0. Example: with columns A, B, C, currentColumnId equal to B's id and
		// shouldRequest false, index becomes 1 and the scroll bar chooses B.
		for(int i=0;i<columnDataSource.size();i++){
			AppsArticle article = columnDataSource.get(i);
			dataSource.add(article.getColumnName());
			if(!shouldRequest && AppsCommonUtil.isEqual(article.getId(), currentColumnId)){
				index = i;
			}
		}
		scrollBar.setDataSource(dataSource);
		
		if(columnDataSource.size()>0){
			AppsArticle article = columnDataSource.get(index);
			currentColumnId = article.getId();
			scrollBar.choose(index);
			String icon = article.getIcon();
			// A column without an icon leaves the logo as it was.
			if(AppsCommonUtil.stringIsEmpty(icon)==false){
				logoImageView1.setImageViewBackgroundDrawable(null);
				logoImageView1.startLoadImage(icon, index, true);
			}
			if(shouldRequest){
				requestListData(true, currentColumnId, false);
			}
		}else{
			logoImageView1.setImageViewBackgroundDrawable(null);
			initLogoView(view);
			if(shouldRequest){
				dismissLoading();
			}
		}
		refreshUI();
	}
	
	public void refreshUI(){
		// With no columns, both the grid and the scroll bar are hidden, including after a failed
		// request.
		gridView.setVisibility(columnDataSource.size()==0?View.GONE:View.VISIBLE);
		scrollBarLayout.setVisibility(columnDataSource.size()==0?View.GONE:View.VISIBLE);
	}
	
	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action, String responseData, String key) {
		
		final String json = AppsCommonUtil.replaceCallback(responseData,"null");
		// Article pages are matched by exact action and column lists by contains; parsing happens
		// in the BackgroundCallback, and the lists change only in the ForegroundCallback.
		if(action.equals("visitor/cms/article/list.htm")){
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				@Override
				public Object callback() {
					return AppsArticle.toPageList(json);
				}
			}, new AppsSynCallback.ForegroundCallback() {
				@Override
				public void callback(Object obj) {
					if(obj!=null){    
						try{
							List<AppsArticle> pageList = null;
							Map<String,Object> result = (Map)obj;
				 			filterPageInfo(result);
				 			// The grid is given currentPage and totalPage only after
				 			// filterPageInfo(result) has run on this response.
				 			gridView.setPageInfo(currentPage, totalPage);
				 			if(result.get("pageList")!=null){
			 					pageList = (List<AppsArticle>)result.get("pageList");
			 				}
			 				if(pageList!=null){
			 					// A refresh or a newly selected column replaces the list; a
			 					// load-more appends to it.
			 					if(clear){
			 						listDataSource.clear();
			 					}
			 					listDataSource.addAll(pageList);
			 					adapter2.notifyDataSetChanged();
			 				}
				 			
						}catch(Exception ex){
							ex.printStackTrace();
				 		}
					}
					// These run whether parsing succeeded, threw or returned null, so an article
					// response always ends the pull indicator and the dialog.
					gridView.onRefreshComplete();
					dismissLoading();
				}
			});
		}
		else if(action.contains("visitor/cms/column/list.htm")){
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				@Override
				public Object callback() {
					return AppsArticle.toColumnList(json);
				}
			}, new AppsSynCallback.ForegroundCallback() {
				@Override
				public void callback(Object obj) {
					if(obj!=null){    
						try{
							List<AppsArticle> pageList = (List<AppsArticle>)obj;
							if(pageList!=null){
								columnDataSource.clear();
								columnDataSource.addAll(pageList);
								adapter1.notifyDataSetChanged();
								
								// Selects the first column and requests its first page, leaving
								// the dialog open for that request.
								updateColumnUI(true);
							}
						}catch(Exception ex){
							ex.printStackTrace();
							// A parse error or a null result is followed by no list request, so
							// the dialog is closed here instead.
							dismissLoading();
				 		}
					}else{
						dismissLoading();
					}
				}
			});
		
		
		}
		
	}

	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
		// Any failed request, column or article, ends the pull state and the dialog and reapplies
		// visibility from the columns already held.
		gridView.onCancelRefresh();
		dismissLoading();
		refreshUI();
		showToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading_error), 1500);
	} 

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
		AppsArticle article = listDataSource.get(position);
		String id = article.getId();
		// The detail fragment gets this fragment's own column id from fragmentInfo, not the
		// currentColumnId of the selected sub-column.
		String columnId = fragmentInfo.getColumnId();
		AppsFragment f =  new IDSocietyDynamicDetailFragment(navigationFragment,R.id.fragment_content);
		f.fragmentInfo.setId(id);
		f.fragmentInfo.setColumnId(columnId);
		navigationFragment.pushNext(f, true);
	}
	
	@Override
	public void onCancelLoadingDialog() {
		gridView.onCancelRefresh();
		request.cancelRequest();
	}

	@Override
	public void onScrollBarDidSelect(AppsScrollBar scrollBar, int index) {
		// index comes from the scroll bar and is used directly on columnDataSource, whose order
		// matches the names passed to setDataSource in updateColumnUI.
		AppsArticle article = columnDataSource.get(index);
		currentColumnId = article.getId();
		requestListData(true, article.getId(), true);
		String icon = article.getIcon();
		if(AppsCommonUtil.stringIsEmpty(icon)==false){
			logoImageView1.setImageViewBackgroundDrawable(null);
			logoImageView1.startLoadImage(icon, index, true);
		}
	}
	
	public void initKeyboardListener(View view) {
		rootLayout = (KeyboardListenRelativeLayout)AppsUIFactory.defaultFactory().findRelativeLayoutById(view,R.id.rootLayout,null);
		rootLayout.setOnKeyboardStateChangedListener(this);
	}
	
	@Override
	public void onKeyboardStateChanged(int state) {
		// -3: keyboard shown, -2: keyboard hidden
		if(state==-3){
			AppsLog.e("keyboard show","show");
		}else if(state==-2){
			AppsLog.e("keyboard show","hide");
			// previousKeyword is stored only after keywordChanged() has run, so the check sees the
			// keyword saved at the previous hide.
			currentKeyword = getKeyword();
			if(keywordChanged()){
				requestListData(true,currentColumnId,true);
			}
			previousKeyword = currentKeyword;
		}
	}
	
}
