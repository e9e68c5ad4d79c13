/*
 * Shows a logo, a login/register or welcome area, and a fixed grid of nine column tiles. Tapping a
 * tile pushes IDMain2Level2Fragment with the tile's id as its column id and the current search
 * text as its keyword. The grid is filled locally in initData rather than from the server, and
 * pull-to-refresh is turned off. Each resume rebuilds the session and search views, reapplies the
 * last column response, and posts visitor/cms/column/get.htm for this fragment's column. The
 * response is stored in result, and its icon, if any, is loaded into the logo.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.drareno.R;
import com.drareno.adapters.IDMain2Level1Adapter;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsNormalFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.common.IDSessionCenter;
import com.drareno.pull.lib.AppsPullToRefreshGridView;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.views.AppsImageView;
import com.drareno.vo.AppsArticle;
import com.drareno.vo.AppsBaseDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IDMain2Level1Fragment extends AppsNormalFragment implements AdapterView.OnItemClickListener {

	/** ImageView **/
	private AppsImageView logoImageView;
	/** GridView **/
	private AppsPullToRefreshGridView gridView;
	private GridView refreshGridView;
	/** Session **/
	private LinearLayout welcomeLayout;
	private LinearLayout sessionLayout;
	/** 登陆/注册按钮 **/
	private Button loginButton,registerButton;
	/** 搜索 **/
	private EditText searchEditText;
	
	private View view;
	/**
	 * Last parsed column response; it is null until one arrives, so updateUI skips the logo on the
	 * first resume and reuses the stored map on later ones.
	 */
	private Map<String,Object> result = null;
	
	/** DataSource **/
	private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
	/** Adapter **/
	private IDMain2Level1Adapter adapter;
	
	/**
	 * 初始化SessionView
	 */
	private void initSessionView(){
		loginButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.loginButton,this);
		registerButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.registerButton,this);
		welcomeLayout =  AppsUIFactory.defaultFactory().findLinearLayoutById(view,R.id.welcomeLayout,null);
		sessionLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(view,R.id.sessionLayout,null);
		// When logged in, the welcome layout shows and the login/register layout is hidden; when
		// logged out, it is the reverse.
		welcomeLayout.setVisibility(IDSessionCenter.isLogin(getActivity())?View.VISIBLE:View.GONE);
		sessionLayout.setVisibility(IDSessionCenter.isLogin(getActivity())?View.GONE:View.VISIBLE);
		boolean isLogin = IDSessionCenter.isLogin(getActivity());
		sessionLayout.setVisibility(isLogin?View.GONE:View.VISIBLE);
		welcomeLayout.setVisibility(isLogin?View.VISIBLE:View.GONE);
	}
	
	/**
	 * 初始化LogoView
	 */
	public void initLogoView() {
		// Leaves the logo as inflated; the logo changes only through updateUI.
		return ;
	}
	
	/**
	 * 初始化SearchView
	 */
	public void initSearchView(){
		searchEditText = AppsUIFactory.defaultFactory().findEditTextById(view, R.id.searchEditText);
	}
	
	private void dispatchOnClick(View v) {
		// Buttons are compared by identity with those found in initSessionView, which registers
		// this fragment as their click listener.
		if(v==loginButton){
			this.checkLogin();
		}else if(v==registerButton){
			this.checkRegister();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		this.initSessionView();
		this.initSearchView();
		this.updateUI();
		// Posted on every resume without a loading dialog, so the logo is refreshed each time the
		// fragment is shown.
		this.requestColumnData();
	}
	
	public IDMain2Level1Fragment(AppsRootFragment root,int container) {
		super(root,container);
	}
	
	public void updateUI(){
		if(result!=null){
			String columnIcon = AppsCommonUtil.objToString(result.get("icon"));
			if(AppsCommonUtil.stringIsEmpty(columnIcon)==false){
				logoImageView.setImageViewBackgroundDrawable(null);
				logoImageView.startLoadImage(columnIcon, 0, true);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragement_main2_level1, container, false);
		logoImageView = (AppsImageView)view.findViewById(R.id.logoImageView);
		gridView = (AppsPullToRefreshGridView)view.findViewById(R.id.gridView);
		// The grid holds a fixed set of tiles, so pulling is disabled.
		gridView.setPullToRefreshEnabled(false);
		refreshGridView = gridView.getRefreshableView();
		refreshGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		if(adapter==null){
			adapter = new IDMain2Level1Adapter(getActivity(),0,0,dataSource);
		}
		refreshGridView.setAdapter(adapter);
		this.initData();
		this.initListener();
		this.initLogoView();
		return view;
	}
	
	public void initData(){
		if(dataSource.size()==0){
			// Nine placeholder articles with ids "10" to "18" (i = 0 gives "10", i = 8 gives
			// "18"); the size check keeps them from being added again when the view is recreated.
			for(int i=0;i<9;i++){
				AppsArticle article = new AppsArticle();
				article.setId((i+10)+"");
				dataSource.add(article);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	public void requestColumnData(){
		String columnId = fragmentInfo.getColumnId();
		Map<String, String> params = new HashMap<String, String>();
		params.put("columnId", columnId);
		request.post(this,"visitor/cms/column/get.htm", params,"requestColumnData");
	}
	
	public void initListener(){
		refreshGridView.setOnItemClickListener(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		this.dispatchOnClick(v);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
		AppsArticle article = dataSource.get(position);
		// The keyword is read at tap time and handed to the next level; no search request is made
		// here.
		String keyword =  searchEditText.getText().toString();
		String columnId = article.getId();
		AppsFragment f =  new IDMain2Level2Fragment(navigationFragment,R.id.fragment_content);
		f.fragmentInfo.setKeyword(keyword);
		f.fragmentInfo.setColumnId(columnId);
		navigationFragment.pushNext(f, true);
	}
	
	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action, String responseData, String key) {
		// Every response is treated as the column response, since requestColumnData is the only
		// request this class posts.
		final String json = AppsCommonUtil.replaceCallback(responseData,"null");
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			@Override
			public Object callback() {
				return AppsBaseDTO.filterStatusResponse(json);
			}
		}, new AppsSynCallback.ForegroundCallback() {
			@Override
			public void callback(Object obj) {
				if(obj!=null){    
					try{
						// A null parse result skips this block, leaving the previous result and
						// logo in place.
						result = (Map)obj;
						updateUI();
					}catch(Exception ex){
						ex.printStackTrace();
			 		}
				}
			}
		});
	}

	/**
	 * Failures are ignored; result and the logo keep their last values.
	 */
	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
		
	}
}
