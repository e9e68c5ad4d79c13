/*
 * Shows a paged list of articles for one column, filtered by an area read from local config and by
 * the search keyword, and opens the detail and post screens from it. Each load goes through
 * initListData, which POSTs the page request; httpRequestDidFinish parses the reply off the UI
 * thread, then replaces or extends dataSource, the same list the adapter draws from.
 * Pull-to-refresh, a changed area on resume, a changed keyword when the keyboard hides and a
 * refresh from the post screen all reload from page one, while refresh-more appends the next page.
 * The clear flag set by initListData is read back when the reply arrives.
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
import android.widget.LinearLayout;

import com.drareno.R;
import com.drareno.adapters.IDMain5Level1ListCellAdapter;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsPageFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.pull.lib.AppsPullToRefreshBase;
import com.drareno.pull.lib.AppsPullToRefreshListView;
import com.drareno.tabs.main.detail.IDMain5Level1DetailFragment;
import com.drareno.tabs.main.detail.IDMainChooseAreaFragment;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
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

public class IDMain5Level1Fragment extends AppsPageFragment implements AdapterView.OnItemClickListener, IDMainChooseAreaFragment.IDMainChooseAreaFragmentListener
{
	private View view;
	private Button postButton;
	private LinearLayout chooseAreaLayout;
	private AppsPullToRefreshListView dataListView;
	/**
	 * Last parsed page reply; updateUI reads its columnIcon to swap the logo image.
	 */
	Map<String, Object> result = null;
	private KeyboardListenRelativeLayout rootLayout;
	private IDMain5Level1ListCellAdapter adapter;
	/**
	 * The area used for the latest request, compared in checkArea with previousArea, the value
	 * seen on the prior resume.
	 */
	private String currentArea = "";
	private String previousArea = "";
	/**
	 * The adapter is built on this exact list instance, so rows change only by mutating it and
	 * then calling notifyDataSetChanged.
	 */
	private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
	@Override
	public void onResume()
	{
		super.onResume();
		initSessionView(view);
		initSearchView(view);
		initLogoView(view);
		
		// checkArea may call updateUI, which uses logoImageView1 and logoImageView2, so it runs
		// after the session, search and logo views are set up.
		checkArea();
	}
	
	public IDMain5Level1Fragment(AppsRootFragment root, int containerId)
	{
		super(root, containerId);
	}
	
	public void updateUI()
	{
		//logo
		if(result != null)
		{
			String columnIcon = AppsCommonUtil.objToString(result.get("columnIcon"));
			if(!AppsCommonUtil.stringIsEmpty(columnIcon))
			{
				logoImageView2.setImageViewBackgroundDrawable(null);
				logoImageView1.setImageViewBackgroundDrawable(null);
				logoImageView1.startLoadImage(columnIcon,0,true);
			}
		}
	}
	
	private void checkArea()
	{
		//check area - whether need refresh
		currentArea = (String) AppsLocalConfig.readConfig(getActivity(), "iDesign.data",
				"IDMain5Level1FragmentCurrentSelectArea", "", 5);
		// A different stored area reloads from page one; with the same area, an empty list (such
		// as on the first resume) still loads, and otherwise only the logo is refreshed.
		if (!AppsCommonUtil.isEqual(currentArea, previousArea))
		{
			initListData(true);
		} else {
			if (dataSource.size() == 0)
			{
				initListData(true);
			} else {
				updateUI();
			}
		}
		// Remembered so the next resume reloads only if the stored area changed since this one.
		previousArea = currentArea;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragement_main5_level1, container,false);
		initView();
		initKeyboardListener(view);
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	public void initView()
	{
		postButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.postButton,this);
		chooseAreaLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(view, R.id.chooseAreaLayout,this);
		dataListView = (AppsPullToRefreshListView)view.findViewById(R.id.dataListView);
		dataListView.setPageInfo(currentPage, totalPage);
		dataListView.setDisableScrollingWhileRefreshing(true);
		dataListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		dataListView.setOnRefreshListener(new AppsPullToRefreshBase.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				IDMain5Level1Fragment.this.initListData(true);
			}
			@Override
			public void onRefreshMore()
			{
				IDMain5Level1Fragment.this.initListData(false);
			}
		});
		// The adapter is created once, so a recreated view reattaches to the rows already loaded
		// instead of starting empty.
		if(adapter == null)
		{
			adapter = new IDMain5Level1ListCellAdapter(getActivity(),0,0,dataSource);
		}
		dataListView.getRefreshableView().setAdapter(adapter);
		dataListView.getRefreshableView().setOnItemClickListener(this);
	}
	
	public void initListData(boolean clear)
	{
		// Stored because httpRequestDidFinish reads it later to choose between replacing and
		// appending rows.
		this.clear = clear;
		if (clear)
		{
			currentPage = 0;
			currentPage = 0;
		}
		// Pages are one-based: after a clear currentPage is 0 and page 1 is asked for; if
		// currentPage is 2, refresh-more asks for page 3.
		int page = currentPage + 1;
		String keyword = getKeyword();//搜索关键字
		String columnId = fragmentInfo.getColumnId();
		
		//===提交数据
		Map<String, String> params = new HashMap<String, String>();
		// Concatenating with "" sends a null value as the text null rather than dropping the key.
		params.put("pageNum", page+"");//页数
		params.put("columnId", columnId+"");//栏目id
		params.put("area",currentArea+"");//area
		params.put("keyword", keyword+"");//关键字
		// Passing this as the dialog's listener routes a user cancel to onCancelLoadingDialog.
		showLoadingDialog(AppsCommonUtil.getString(this.getActivity(), R.string.str_app_loading), this);
		request.post(this,"visitor/cms/article/list.htm",params,"initListData");
	}
	
	@Override
	public void onClick(View v)
	{
		// Every click first goes through dispatchOnClick, then is matched against this screen's
		// own views.
		dispatchOnClick(v);
		
		if(v == postButton)
		{
			AppsFragment f = new IDMain5Level2PostDesignFragment(navigationFragment,R.id.fragment_content);
			f.fragmentInfo.setColumnId(this.fragmentInfo.getColumnId());
			// Makes this fragment the refresh target of the post screen, whose toastDidCancelled
			// calls sendRefreshNotification.
			f.setAppsRefreshFragment(this);
			navigationFragment.pushNext(f, true);
		} else if(v == chooseAreaLayout)
		{
			IDMainChooseAreaFragment f = new IDMainChooseAreaFragment(navigationFragment,R.id.fragment_content);
			// No reload happens here; checkArea re-reads the stored area on the next resume.
			f.fragmentInfo.areaFlag = "IDMain5Level1Fragment";
			f.setChooseAreaListener(this);
			navigationFragment.pushNext(f, true);
		}
	}

	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action,String responseData, String key)
	{
		final String json = AppsCommonUtil.replaceCallback(responseData, "null");
		// Parsing runs in the background callback; the list and views are touched only in the
		// foreground callback.
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){
			@Override
			public Object callback()
			{
				return AppsArticle.toPageList(json);
			}
		},new AppsSynCallback.ForegroundCallback(){
			@Override
			public void callback(Object obj)
			{
				if(obj!=null)
				{
					try
					{
						result = (Map<String,Object>)obj;
						updateUI();
						filterPageInfo(result);
						dataListView.setPageInfo(currentPage, totalPage);
						// A reply without pageList leaves dataSource untouched, even on a refresh.
						List<AppsArticle> list = (result.get("pageList")!=null)?((List<AppsArticle>)result.get("pageList")):null;
						if(list != null)
						{
							// Old rows are cleared only once new ones have arrived, so an empty or
							// failed refresh keeps the previous list visible.
							if(clear)
							{
								dataSource.clear();
							}
							dataSource.addAll(list);
							adapter.notifyDataSetChanged();
						}
					} catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
				// Runs on every reply, including a null parse or an exception, so the refresh
				// spinner and dialog always close.
				dataListView.onRefreshComplete();
				dismissLoading();
			}
		});
	}

	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action,String key)
	{
		// On failure the current rows stay; only the spinner, dialog and an error toast are
		// handled.
		dataListView.onRefreshComplete();
		dismissLoading();
		showToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading_error), 1500);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,long id)
	{
		AppsArticle article = dataSource.get(position);
		String articleId = article.getId();
		String columnId = this.fragmentInfo.getColumnId();

		AppsFragment f = new IDMain5Level1DetailFragment(navigationFragment, R.id.fragment_content);
		f.fragmentInfo.setId(articleId);
		f.fragmentInfo.setColumnId(columnId);
		navigationFragment.pushNext(f, true);
	}

	@Override
	public void appsRefreshFragment(AppsFragment fragment)
	{
		// A need was posted: reload the list so it shows.
		initListData(true);
	}

	@Override
	public void onCancelLoadingDialog()
	{
		dataListView.onRefreshComplete();
		// Also ends the pull-to-refresh state, since no reply will arrive to do it.
		request.cancelRequest();
	}
	
	@Override
	public void mainChooseAreaFragmentDidChooseArea(IDMainChooseAreaFragment fragment)
	{
		
	}
	
	public void initKeyboardListener(View view)
	{
		rootLayout = (KeyboardListenRelativeLayout) AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.rootLayout,null);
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
			// The list reloads from page one only when the keyword differs from the previous one;
			// previousKeyword is updated either way.
			currentKeyword = getKeyword();
			if(keywordChanged())
			{
				initListData(true);
			}
			previousKeyword = currentKeyword;
			break;
		}
	}
	
}
