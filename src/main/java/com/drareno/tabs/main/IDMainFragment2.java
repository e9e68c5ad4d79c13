/*
 * Home screen that shows a gallery of articles fetched from the server, a login/register or
 * welcome area chosen by session state, a search box and eight navigation buttons that open child
 * pages. onCreateView builds and wires the views, then every onResume requests page 1 of the list
 * and toggles the session area. The response is parsed on a background callback and applied on a
 * foreground callback. That callback refills dataSource, which the adapter was built with, and
 * updateUI then resets the gallery and its page indicator to the first item.
 */
package com.drareno.tabs.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drareno.R;
import com.drareno.adapters.IDMainFragmentAdapter;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.common.IDSessionCenter;
import com.drareno.tabs.main.detail.IDMainSearchAllFragment;
import com.drareno.tabs.main.society.IDSocietyDynamicDetailFragment;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.views.AppsAutoPlayGallery;
import com.drareno.views.AppsPageControl;
import com.drareno.vo.AppsArticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IDMainFragment2 extends AppsRootFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	
	private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
	private AppsAutoPlayGallery gallery;
	private IDMainFragmentAdapter adapter;
	private AppsPageControl galleryPageControl;
	private Button loginButton, registerButton;
	private LinearLayout sessionLayout, welcomeLayout;
	private EditText searchEditText;
	private Button searchButton, mainButton1, mainButton2, mainButton3, mainButton4, mainButton5, mainButton6, mainButton7, mainButton8;
	/**
	 * Stays -1 until the first non-empty response, when updateUI sets it to 0; gallery selection
	 * changes update only the page control, never this field.
	 */
	private int currentIndex = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragement_main3, container, false);
		initView(view);
		initListeners();
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, but the loading dialog only shows while nothing has loaded yet:
		// the first resume has size 0 and passes true, and a later resume with 5 articles passes
		// false and refreshes silently.
		requestData(dataSource.size()==0);
		// Exactly one of the welcome and session layouts is visible, chosen again on each resume,
		// so a login made on another page shows here on return.
		boolean isLogin = IDSessionCenter.isLogin(getActivity());
		if(isLogin){
			welcomeLayout.setVisibility(View.VISIBLE);
			sessionLayout.setVisibility(View.GONE);
		}else{
			welcomeLayout.setVisibility(View.GONE);
			sessionLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void initView(View view) {
		// 布局相关
		loginButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.loginButton, this);
		registerButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.registerButton, this);
		searchButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.searchButton, this);
		mainButton1 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.mainButton1, this);
		mainButton2 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.mainButton2, this);
		mainButton3 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.mainButton3, this);
		mainButton4 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.mainButton4, this);
		mainButton5 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.mainButton5, this);
		mainButton6 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.mainButton6, this);
		mainButton7 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.mainButton7, this);
		mainButton8 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.mainButton8, this);
		sessionLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(view, R.id.sessionLayout, null);
		welcomeLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(view, R.id.welcomeLayout, null);
		searchEditText = AppsUIFactory.defaultFactory().findEditTextById(view, R.id.searchEditText);
		// 展播控件图片列表（推荐）
		galleryPageControl = (AppsPageControl)AppsUIFactory.defaultFactory().findViewById(view, R.id.galleryPageControl);
		gallery = (AppsAutoPlayGallery)AppsUIFactory.defaultFactory().findViewById(view, R.id.gallery);
		// The adapter is created once and kept, so if the view is inflated again it is reattached
		// to the new gallery instead of being rebuilt.
		if(adapter == null){
			adapter = new IDMainFragmentAdapter(getActivity(), 0, 0, dataSource);
		}
		adapter.setParentView(gallery);
		gallery.setAdapter(adapter);
		// Unselected gallery items are drawn at full opacity instead of faded.
		gallery.setUnselectedAlpha(1.0f);
		// Float division keeps the ratio at about 2.2857 instead of the integer 2; the value
		// fitScreenWidth returns becomes the gallery's layout height.
		float calHeight = (float)16/(float)7;
		int galleryHeight = AppsCommonUtil.fitScreenWidth(getActivity(), calHeight);
		ViewGroup.LayoutParams lp = gallery.getLayoutParams();
		lp.height = galleryHeight;
		gallery.setLayoutParams(lp);
	}
	
	private void initListeners(){
		gallery.setOnItemClickListener(this);
		gallery.setOnItemSelectedListener(this);
	}
	
	/**
	 * 请求数据
	 */
	public void requestData(boolean showDialog){
		// The column and page are fixed, so only the first page of this column is ever requested.
		String columnId = "9";
		Map<String, String> params = new HashMap<String, String>();
		params.put("columnId", columnId);
		params.put("pageNum", "1");
		if(showDialog)
			showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading), this);
		// This is the only request the fragment makes, so httpRequestDidFinish treats every
		// response as this list without checking the action.
		request.post(this, "visitor/cms/article/list.htm" , params, "requestData");
	}
	
	/**
	 * 更新界面
	 */
	public void updateUI(){
		// 展播
		if(dataSource.size()>0){
			// Each new data set restarts the gallery and the indicator at the first article before
			// auto-play begins.
			currentIndex = 0;
			gallery.setSelection(currentIndex);
			adapter.notifyDataSetChanged();
			// The indicator gets one page per article; for example 4 articles give 4 pages with
			// page 0 current.
			galleryPageControl.setPageSize(dataSource.size());
			galleryPageControl.setCurrentPage(currentIndex);
			gallery.startAutoPlay();
		}else{
			// With an empty list auto-play is stopped rather than cycling nothing.
			gallery.stopAutoPlay();
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by reference against the fields set in initView; the return values
		// of checkLogin and checkRegister are ignored here.
		if(v == loginButton){
			checkLogin();
		}else if(v == registerButton){
			checkRegister();
		}else if(v == searchButton){
			// The keyword is read before the box is cleared, and may be an empty string; clearing
			// happens after the push so the box is empty on return.
			String keyword = searchEditText.getText().toString();
			AppsCommonUtil.hideKeyboard(getActivity(), searchEditText.getWindowToken());
			// Unlike the other buttons, the search page is built with currentFragmentActivity
			// rather than this fragment.
			AppsFragment f = new IDMainSearchAllFragment(currentFragmentActivity, R.id.fragment_content);
			f.fragmentInfo.setKeyword(keyword);
			super.pushNext(f, true);
			searchEditText.setText("");
		}else if(v == mainButton1){
			// Buttons 1 to 6 each push their own level-1 page with the matching column id as a
			// string.
			AppsFragment f = new IDMain1Level1Fragment(this, R.id.fragment_content);
			f.fragmentInfo.setColumnId("1");
			super.pushNext(f, true);
		}else if(v == mainButton2){
			AppsFragment f = new IDMain2Level1Fragment(this, R.id.fragment_content);
			f.fragmentInfo.setColumnId("2");
			super.pushNext(f, true);
		}else if(v == mainButton3){
			AppsFragment f = new IDMain3Level1Fragment(this, R.id.fragment_content);
			f.fragmentInfo.setColumnId("3");
			super.pushNext(f, true);
		}else if(v == mainButton4){
			AppsFragment f = new IDMain4Level1Fragment(this, R.id.fragment_content);
			f.fragmentInfo.setColumnId("4");
			super.pushNext(f, true);
		}else if(v == mainButton5){
			AppsFragment f = new IDMain5Level1Fragment(this, R.id.fragment_content);
			f.fragmentInfo.setColumnId("5");
			super.pushNext(f, true);
		}else if(v == mainButton6){
			AppsFragment f = new IDMain6Level1Fragment(this, R.id.fragment_content);
			f.fragmentInfo.setColumnId("6");
			super.pushNext(f, true);
		}else if(v == mainButton7){
			// button 7 has no action
		}else if(v == mainButton8){
			// Button 8 navigates only when checkLogin returns true; otherwise nothing is pushed.
			if(checkLogin()){
				AppsFragment f = new IDMain8Level1Fragment(this, R.id.fragment_content);
				f.fragmentInfo.setColumnId("8");
				super.pushNext(f, true);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// The clicked position is used directly as an index into dataSource; the detail page gets
		// the same column id as the list request plus the article's id.
		AppsArticle article = dataSource.get(i);
		AppsFragment f = new IDSocietyDynamicDetailFragment(this, R.id.fragment_content);
		f.fragmentInfo.setColumnId("9");
		f.fragmentInfo.setId(article.getId());
		super.pushNext(f, true);
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
		// Keeps the page indicator on the same index as the gallery's selected item.
		galleryPageControl.setCurrentPage(i);
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
		
	}
	
	@Override
	public void httpRequestDidFinish(AppsHttpRequest request,String action, String responseData, String key) {
		// The raw response goes through replaceCallback before it is parsed.
		final String json = AppsCommonUtil.replaceCallback(responseData, "null");
		// Parsing into a page map runs in the background callback; only the foreground callback
		// touches the views and dataSource.
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
					@Override
					public Object callback() {
						return AppsArticle.toPageList(json);
					}
				}, new AppsSynCallback.ForegroundCallback() {
					@SuppressWarnings("unchecked")
					@Override
					public void callback(Object obj) {
						// A null result or a missing pageList leaves the current articles shown;
						// dismissLoading sits outside the try so the dialog closes even when a
						// cast or filterPageInfo throws.
						if(obj != null){
							try{
								Map<String, Object> map = (Map<String, Object>)obj;
								filterPageInfo(map);
								List<AppsArticle> pageList = map.get("pageList") != null ? (List<AppsArticle>) map.get("pageList") : null;
								if(pageList != null){
									// The list is cleared and refilled in place rather than
									// replaced with a new object.
									dataSource.clear();
									dataSource.addAll(pageList);
									adapter.notifyDataSetChanged();
									updateUI();
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
						dismissLoading();
					}
				});
	}

	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action,String key) {
		// On failure the previous articles stay on screen; only the dialog is closed.
		dismissLoading();
	}

	@Override
	public void onCancelLoadingDialog() {
		// Cancelling the loading dialog aborts the pending list request.
		request.cancelRequest();
	}
	
}
