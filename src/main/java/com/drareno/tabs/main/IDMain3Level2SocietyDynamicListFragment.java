/*
 * Shows a paged, pull-to-refresh list of "ent" articles for one entity and column, and opens a
 * detail page when a row is tapped. initListData builds a page request and posts it to the society
 * article list endpoint. The response is parsed in the background and merged into dataSource, a
 * list the adapter shares. The clear flag, set before each request, decides in the response
 * handler whether rows are replaced or appended. onResume loads page one only while dataSource is
 * empty, and hiding the keyboard reloads page one when the search keyword has changed.
 */
package com.drareno.tabs.main;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.adapters.IDMain3Level2SocietyDynamicListCellAdapter;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsPageFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.common.IDSessionCenter;
import com.drareno.pull.lib.AppsPullToRefreshBase;
import com.drareno.pull.lib.AppsPullToRefreshListView;
import com.drareno.tabs.main.society.IDSocietyDynamicDetailFragment;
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

public class IDMain3Level2SocietyDynamicListFragment extends AppsPageFragment implements AdapterView.OnItemClickListener{
	/**
	 * Sent as articleType, so only "ent" articles are requested; the gallery fragment calls the
	 * same endpoint with a different value.
	 */
	private static final String TYPES_TAG = "ent";
	
	/**
	 * Last parsed response map, kept so updateUI can reapply the column icon on resume without a
	 * new request.
	 */
	Map<String,Object> result = null;
	private TextView titleTextView;
	private AppsPullToRefreshListView dataListView;
	private IDMain3Level2SocietyDynamicListCellAdapter adapter;
	private KeyboardListenRelativeLayout rootLayout;
	private View view;
	/**
	 * The adapter is built on this same list, so it must be changed in place (clear, addAll) and
	 * followed by notifyDataSetChanged rather than reassigned.
	 */
	private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
	
	@Override
	public void onResume() {
		super.onResume();
		// view is assigned in onCreateView, which runs before onResume, so these calls receive the
		// inflated layout.
		this.initSessionView(view);
		this.initSearchView(view);
		this.initLogoView(view);
		// An empty list means nothing has loaded yet; when the fragment resumes with rows already
		// kept, only the logo is refreshed.
		if(this.dataSource.size()==0){
			this.initListData(true);
		}else{
			this.updateUI();
		}
	}
	
	
	public IDMain3Level2SocietyDynamicListFragment(AppsRootFragment root,
			int containerId) {
		super(root, containerId);
	}

	public void updateUI(){
		// result stays null until the first response, so before then the logo views keep what
		// initLogoView set.
		if(this.result!=null){
			String columnIcon = AppsCommonUtil.objToString(result.get("columnIcon"));
			if(!AppsCommonUtil.stringIsEmpty(columnIcon)){
				// Both background drawables are cleared before loading, so the column icon from
				// the response takes the logo's place.
				super.logoImageView2.setImageViewBackgroundDrawable(null);
				super.logoImageView1.setImageViewBackgroundDrawable(null);
				super.logoImageView1.startLoadImage(columnIcon, 0, true);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragement_main3_level2_society_dynamic_list, container,false);
		this.initView();
		this.initKeyboardListener(view);
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void initView() {
		this.titleTextView = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.titleTextView);
		this.dataListView = (AppsPullToRefreshListView) view.findViewById(R.id.dataListView);
		// currentPage and totalPage come from the page base class and are pushed again after each
		// response.
		this.dataListView.setPageInfo(this.currentPage, this.totalPage);
		this.dataListView.setDisableScrollingWhileRefreshing(true);
		this.dataListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		this.dataListView.setOnRefreshListener(new AppsPullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initListData(true);
			}
			@Override
			public void onRefreshMore() {
				initListData(false);
			}
		});
		
		// Created only once, so the adapter stays bound to the same dataSource if the view is
		// inflated again.
		if(this.adapter==null){
			this.adapter = new IDMain3Level2SocietyDynamicListCellAdapter(this.getActivity(), 0, 0,this.dataSource);
		}
		this.dataListView.getRefreshableView().setAdapter(this.adapter);
		this.dataListView.getRefreshableView().setOnItemClickListener(this);
		
		String title = this.fragmentInfo.getTitle();
		this.titleTextView.setText(title);
	}
	
	public void initListData(boolean clear){
		// Stored for the asynchronous response handler, which reads it to choose between replacing
		// and appending rows.
		this.clear = clear;
		if(clear){
			this.currentPage = 0;
			this.currentPage = 0;
		}
		// Requests one page past the last loaded: after a refresh currentPage is 0, so page 1 is
		// asked for; once page 2 is loaded, a load-more asks for page 3.
		int page = this.currentPage+1;
		
		String id = this.fragmentInfo.getId();
		String columnId = this.fragmentInfo.getColumnId();
		String keyword = this.getKeyword();
		String memberId = IDSessionCenter.getCurrentMemberId(this.getActivity());
		Map<String, String> params = new HashMap<String, String>();
		// Concatenating with "" sends a null id, member id, keyword or column id as the text
		// "null".
		params.put("entId", id+"");
		params.put("pageNum", page+"");
		params.put("memberId", memberId+"");
		params.put("keyword", keyword+"");
		params.put("articleType", IDMain3Level2SocietyDynamicListFragment.TYPES_TAG);
		params.put("columnId", columnId+"");
		this.showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading),this);
		// The last argument tags the request; its outcome arrives in httpRequestDidFinish or
		// httpRequestDidFail.
		this.request.post(this, "visitor/society/article/list.htm", params, "initListData");
	}
	
	@Override
	public void onClick(View v) {
		this.dispatchOnClick(v);
	}
	
	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action,
			String responseData, String key) {
		final String json = AppsCommonUtil.replaceCallback(responseData,"null");
		// Parsing runs in the background callback and the list update in the foreground callback,
		// so dataSource and the adapter are changed only from the second.
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			@Override
			public Object callback() {
				return AppsArticle.toPageList(json);
			}
		}, new AppsSynCallback.ForegroundCallback() {
			@Override
			public void callback(Object obj) {
				if(obj!=null){
					try {
						result = (Map<String,Object>)obj;
						updateUI();
						
						// Updates currentPage and totalPage from the response, so the next
						// load-more asks for the following page.
						filterPageInfo(result);
						dataListView.setPageInfo(currentPage, totalPage);
						
						List<AppsArticle> list = null;
						// When the response has no pageList, the rows are left as they were, even
						// on a refresh.
						if(result.get("pageList")!=null)
							list = (List<AppsArticle>)result.get("pageList");
						if(list!=null){
							if(clear){
								dataSource.clear();
							}
							dataSource.addAll(list);
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						// A map of an unexpected shape only prints its stack trace; the indicator
						// and dialog are still closed below.
						e.printStackTrace();
					}
				}
				// Reached for a null or failed parse too, so the pull indicator and loading dialog
				// close after every response.
				dataListView.onRefreshComplete();
				dismissLoading();
			}
		});
	}
    
	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action,
			String key) {
		dataListView.onRefreshComplete();
		dismissLoading();
		showToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading_error), 1500);
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long itemId) {
		// The tapped article's id and this page's column id are given to a new detail fragment,
		// which the navigation fragment pushes.
		AppsArticle article = this.dataSource.get(position);
		String id = article.getId();
		String columnId = this.fragmentInfo.getColumnId();
		AppsFragment f = new IDSocietyDynamicDetailFragment(this.navigationFragment,R.id.fragment_content);
		f.fragmentInfo.setId(id);
		f.fragmentInfo.setColumnId(columnId);
		this.navigationFragment.pushNext(f, true);
	}
		
	@Override
	public void onCancelLoadingDialog() {
		// Cancelling the loading dialog also ends the pull indicator and cancels the pending
		// request.
		this.dataListView.onRefreshComplete();
		this.request.cancelRequest();
	}
	
	public void initKeyboardListener(View view){
		this.rootLayout = (KeyboardListenRelativeLayout) AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.rootLayout, null);
		this.rootLayout.setOnKeyboardStateChangedListener(this);
	}
	
	@Override
	public void onKeyboardStateChanged(int state) {
		// -3: keyboard shown, -2: keyboard hidden
		if (state == -3) {
			 AppsLog.e("keyboard show", "show");
		} else if (state == -2) {
			AppsLog.e("keyboard show", "hide");
			// The keyword is compared only when the keyboard hides, so typing alone sends no
			// request.
			this.currentKeyword = this.getKeyword();
			if(this.keywordChanged()){
				this.initListData(true);
			}
			// Updated after every hide, changed or not, so the next comparison is against the
			// keyword last seen.
			this.previousKeyword = this.currentKeyword;
		}
	}
}
