/*
 * Shows a pull-to-refresh list whose first row is a keyword article and whose other rows are
 * enterprise articles. Two requests feed it: a keyword request and a paged list request. The first
 * view load and every pull-down run both; pull-up appends the next list page; picking a keyword in
 * the adapter reloads only the list, filtered by that keyword. `dataSource` is always rebuilt as
 * `keywordsArticle` followed by `listDataSource`, and `didload1`/`didload2` track which request is
 * still pending, so the refresh ends only when both are done. Unless opened from search, cached
 * responses fill the list in `onCreate` and fresh responses are written back.
 */
package com.drareno.main.department;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.drareno.R;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsPageFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.common.AppsCacheManager;
import com.drareno.pull.lib.AppsPullToRefreshBase;
import com.drareno.pull.lib.AppsPullToRefreshListView;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsLog;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.vo.AppsArticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IDEnterPriseListFragment extends AppsPageFragment implements AdapterView.OnItemClickListener, IDEnterPriseListFragmentAdapter.IDEnterPriseListFragmentAdapterListener{
	private ImageView noDataImageView;
	private AppsPullToRefreshListView dataListView;
	private IDEnterPriseListFragmentAdapter adapter;
	/**
	 * Item shown in row 0; a successful keyword response or the keyword cache replaces it.
	 */
	private AppsArticle keywordsArticle=new AppsArticle();
	/**
	 * Shared with the adapter: index 0 is the keyword article, indexes 1 and up mirror
	 * `listDataSource`.
	 */
	private List<Object> dataSource=new ArrayList<Object>();
	/**
	 * Enterprise articles from every page loaded so far; a clearing load empties it first.
	 */
	private List<Object> listDataSource=new ArrayList<Object>();
	private AppsHttpRequest httpRequest1=new AppsHttpRequest();
	private AppsHttpRequest httpRequest2=new AppsHttpRequest();
	private boolean viewDidLoad=false;
	/**
	 * True while the keyword request (1) or the list request (2) is pending; the finish and fail
	 * callbacks reset them.
	 */
	private boolean didload1=false;
	private boolean didload2=false;
	/**
	 * `clear2` records whether the pending list request replaces the pages or appends one, and the
	 * response and fail handlers read it.
	 */
	private boolean clear1=false;
	private boolean clear2=false;
	/**
	 * Set when a keyword tap started the load, so the callbacks know to dismiss the loading
	 * dialog.
	 */
	private boolean loadBySelf=false;
	/**
	 * Must be set through `setIsFromSearch` before `onCreate`, where it skips the cache and takes
	 * the keyword from `fragmentInfo`.
	 */
	private boolean isFromSearch=false;

	public IDEnterPriseListFragment(AppsRootFragment rootFragment,int container){
		super(rootFragment, container);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		final View view=inflater.inflate(R.layout.fragment_enterprise_list,container,false);
		initView(view);
		initListeners();
		initData();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		if(!isFromSearch){
			Map<String,String> params1=generateParams1(true);
			String url1=httpRequest1.toUrl("visitor/common/member/keywords.htm", params1);
			keywordsArticle=AppsCacheManager.defaultManager().fromDetailCache(getActivity(), url1, "hhhhhh");
			Map<String,String> params2=generateParams2(true);
			String url2=httpRequest2.toUrl("visitor/ent/info/list.htm", params2);
			List<Map<String,Object>> cacheData2=AppsCacheManager.defaultManager().fromListCache(getActivity(), url2, fragmentInfo.getColumnId()+"-"+"iiiii");
			listDataSource.clear();
			// Each cached page map contributes its `pageList`; maps without one are skipped.
			for(int i=0;i<cacheData2.size();i++){
				Map<String,Object> map=cacheData2.get(i);
				List<AppsArticle> list=null;
				if(map.get("pageList")!=null){
					list=(List<AppsArticle>)map.get("pageList");
				}
				if(list!=null){
					listDataSource.addAll(list);
				}
			}
			// Paging is reset so the first refresh asks for page 1, even though cached pages are
			// shown.
			currentPage=0;
			totalPage=0;
		}
		else{
			currentKeyword=fragmentInfo.getKeyword();
		}
		// Row 0 is added in both branches; from search it is still the empty `AppsArticle` created
		// with the field.
		dataSource.add(keywordsArticle);
		dataSource.addAll(listDataSource);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		adapter.destroyBitmaps();
		httpRequest1.cancelRequest();
		httpRequest2.cancelRequest();
	}

	@Override
	public void onResume(){
		super.onResume();
		setTitle("设计汇");
		updateUI();
	}

	@Override
	public void onStop(){
		super.onStop();
	}

	private void initView(View view){
		dataListView=(AppsPullToRefreshListView)view.findViewById(R.id.dataListView);
		dataListView.setDisableScrollingWhileRefreshing(false);
		dataListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		dataListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		dataListView.setPageInfo(currentPage, totalPage);
		noDataImageView=AppsUIFactory.defaultFactory().findImageViewById(view, R.id.noDataImageView);
		// The adapter is created once and kept, so a recreated view reuses the same adapter and
		// `dataSource`.
		if(adapter==null){
			adapter=new IDEnterPriseListFragmentAdapter(getActivity(), 0,0, dataSource);
		}
		adapter.setListener(this);
		dataListView.getRefreshableView().setAdapter(adapter);
	}

	private void initListeners(){
		dataListView.getRefreshableView().setOnItemClickListener(this);
		// Pull-down reloads both requests from page 1; pull-up keeps the paging and fetches the
		// next page.
		dataListView.setOnRefreshListener(new AppsPullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initKeywordsData();
				initListData(true, false);
			}
			@Override
			public void onRefreshMore() {
				initListData(false, false);
			}
		});
	}

	private void initData(){
		// On the first view load both requests run. On a later view recreation only the list is
		// refetched, and only when `dataSource` holds at most the keyword row plus one entry.
		if(!viewDidLoad){
			viewDidLoad=true;
			dataListView.onRefreshStartAfterDelay(250);
			initKeywordsData();
			initListData(true,false);
		}
		else if(dataSource.size()<=2){
			dataListView.onRefreshStartAfterDelay(250);
			initListData(true,false);
		}
	}

	public void updateUI(){
		if(keywordsArticle == null)
		{
			
		}
		else
		{
			
		}
	}

	/**
	 * The empty image shows for an empty list, but it is hidden again whenever no keyword is set.
	 * It therefore appears only for a keyword filter that returned nothing.
	 */
	public void refreshUI(){
		if(listDataSource.size()==0){
			noDataImageView.setVisibility(View.VISIBLE);
		}
		else{
			noDataImageView.setVisibility(View.GONE);
		}
		if(AppsCommonUtil.stringIsEmpty(currentKeyword)){
			noDataImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * The keyword request sends no parameters, whatever `clear` is.
	 */
	public Map<String,String> generateParams1(boolean clear)
	{
		Map<String,String> params = new HashMap<String,String>();
		return params;
	}

	public void initKeywordsData()
	{
		// The flag is raised before posting; the "Keywords" key routes the response to the keyword
		// branch of `httpRequestDidFinish`.
		clear1=true;
		didload1=true;
		Map<String,String> params = generateParams1(clear1);
		httpRequest1.post(this, "visitor/common/member/keywords.htm", params,"Keywords");
	}

	/**
	 * `pageNum` is `currentPage`+1. With `clear`, paging resets and page 1 is requested; after
	 * `currentPage` reaches 2, a non-clearing call asks for "3". The keyword is
	 * string-concatenated, so a null keyword is sent as the text "null".
	 */
	public Map<String,String> generateParams2(boolean clear)
	{
		if(clear)
		{
			currentPage=0;
			totalPage=0;
		}
		int page=currentPage+1;
		Map<String,String> params = new HashMap<String,String>();
		params.put("pageNum", page+"");
		params.put("keyword", currentKeyword+"");
		return params;
	}

	public void initListData(boolean clear,boolean loadBySelf)	
	{
		clear2=clear;
		didload2=true;
		this.loadBySelf=loadBySelf;
		// A keyword-triggered load ignores the keyword request. It trims the list to row 0 right
		// away and shows a loading dialog until the response arrives.
		if(this.loadBySelf)
		{
			didload1=false;
			listDataSource.clear();
			// Removes from the end until only the keyword row remains.
			while(dataSource.size()>1){
				dataSource.remove(dataSource.size()-1);
			}
			adapter.notifyDataSetChanged();
			showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading), this);
		}
		Map<String,String> params = generateParams2(clear2);
		httpRequest2.post(this, "visitor/ent/info/list.htm", params,"ListData");
	}

	@Override
	public void httpRequestDidFinish(final AppsHttpRequest request, String action,String responseData,String key)
	{
		final String json=AppsCommonUtil.replaceCallback(responseData, "null");
		// The response is parsed on a background callback; the result is applied in the foreground
		// callback.
		if(key.equals("ListData")){
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){
				@Override
				public Object callback() {
					return AppsArticle.toPageList(json);
				}
			}, new AppsSynCallback.ForegroundCallback(){
				@Override
				public void callback(Object object) {
					if(object!=null){
						try {
							Map<String,Object> result=(Map<String,Object>)object;
							AppsLog.e("result", result+" |");
							filterPageInfo(result);
							List<AppsArticle> list=null;
							if(result.get("pageList")!=null){
								list=(List<AppsArticle>)result.get("pageList");
							}
							dataListView.setPageInfo(currentPage, totalPage);
							if(list!=null){
								// Rebuilds `dataSource` in its fixed order: new pages replace the
								// old ones on a clearing load, otherwise they are appended.
								dataSource.clear();
								if(clear2){
									listDataSource.clear();
								}
								listDataSource.addAll(list);
								dataSource.add(keywordsArticle);
								dataSource.addAll(listDataSource);
							}
							//cache
							if(!isFromSearch&&AppsCommonUtil.stringIsEmpty(currentKeyword)){
								if(clear2){
									AppsCacheManager.defaultManager().clearAll(getActivity(), request.absoluteUrl, fragmentInfo.getColumnId()+"-"+"iiiii");
								}
								AppsCacheManager.defaultManager().save(getActivity(), request.absoluteUrl, fragmentInfo.getColumnId()+"-"+"iiiii", json, currentPage);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// On a pull-down both flags start true. If the list answers first, `didload1`
					// is still true and nothing is finished; the keyword callback later sees both
					// flags false and completes the refresh.
					didload2=false;
					if(!didload1&&!didload2){
						adapter.notifyDataSetChanged();
						dataListView.onRefreshCompleteAfterDelay(500);
						if(loadBySelf){
							dismissLoading();
						}
					}
					refreshUI();
				}
				
			});
		}
		else if(key.equals("Keywords")){
			// Replaces only row 0; the loaded enterprise pages are kept behind it.
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){
				@Override
				public Object callback() {
					return AppsArticle.toAppsArticle(json);
				}
			}, new AppsSynCallback.ForegroundCallback(){
				@Override
				public void callback(Object object) {
					if(object!=null){
						try {
							AppsArticle article=(AppsArticle)object;
							if(article!=null){
								keywordsArticle=article;
								dataSource.clear();
								dataSource.add(keywordsArticle);
								dataSource.addAll(listDataSource);
								updateUI();
							}
							//cache
							AppsCacheManager.defaultManager().clearAll(getActivity(), request.absoluteUrl, "hhhhhh");
							AppsCacheManager.defaultManager().save(getActivity(), request.absoluteUrl, "hhhhhh", json, 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					didload1=false;
					if(!didload1&&!didload2){
						adapter.notifyDataSetChanged();
						dataListView.onRefreshCompleteAfterDelay(500);
					}
				}
				
			});
		}
	}

	/**
	 * Clears the flag for the failed request. The refresh ends when nothing is pending, or right
	 * away when the list request was a page append, even if the other request is still out.
	 */
	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action,String key)
	{
		if(key.equals("Keywords")){
			didload1=false;
		}
		else if(key.equals("ListData")){
			didload2=false;
		}
		if(!didload1&&!didload2){
			adapter.notifyDataSetChanged();
			dataListView.onRefreshCompleteAfterDelay(500);
		}
		else{
			if(!clear2){
				adapter.notifyDataSetChanged();
				dataListView.onRefreshCompleteAfterDelay(500);
			}
		}
		if(loadBySelf){
			dismissLoading();
		}
		refreshUI();
	}

	@Override
	public void onCancelLoadingDialog()
	{
		refreshUI();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 is the keyword grid and opens nothing. Any other position is read straight from
		// `dataSource`, and its id, column id and name are passed to the detail fragment.
		if(position>0){
			AppsArticle article=(AppsArticle)dataSource.get(position);
			AppsFragment f=new IDEnterPriseMainPageFragment(navigationFragment, R.id.fragment_content);
			f.fragmentInfo.setId(article.getId());
			f.fragmentInfo.setColumnId(article.getColumnId());
			f.fragmentInfo.setTitle(article.getName());
			navigationFragment.pushNext(f, true);
		}
	}

	public void onClick(View v){
		super.onClick(v);
	}

	public void setIsFromSearch(boolean isFromSearch){
		this.isFromSearch=isFromSearch;
	}

	/**
	 * The keyword is set on both the fragment and the adapter, so the request and the button
	 * highlight agree. Then page 1 is reloaded with the dialog.
	 */
	@Override
	public void enterPriseListFragmentAdapterDidSelectKeyword(IDEnterPriseListFragmentAdapter adapter,String keyword){
		currentKeyword=keyword;
		this.adapter.setCurrentKeyword(currentKeyword);
		initListData(true, true);
	}

	/**
	 * Clearing the keyword reloads the unfiltered first page; the empty keyword also hides the
	 * empty image in `refreshUI`.
	 */
	@Override
	public void enterPriseListFragmentAdapterDidUnSelectKeyword(IDEnterPriseListFragmentAdapter adapter,String keyword){
		currentKeyword="";
		this.adapter.setCurrentKeyword(currentKeyword);
		initListData(true, true);
	}
}
