/*
 * Shows the signed-in member's favourites as a paged pull-to-refresh list, filtered by one of six
 * categories chosen through the left tab buttons or the column view, where index i in both means
 * category i. Every load goes through initListData, which posts a request for the category's
 * action and page. httpRequestDidFinish parses the reply and appends to or replaces dataSource,
 * the list the cell adapter reads. Deleting a row asks for confirmation, posts a delete request
 * and, on success, reloads from page one. An edit button added to the navigation bar switches the
 * adapter's delete mode and is shown, hidden and removed with the fragment's lifecycle.
 */
package com.drareno.tabs.usercenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.drareno.R;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsPageFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.common.IDSessionCenter;
import com.drareno.main.department.AppsEnterPriseColumnView;
import com.drareno.main.department.IDEnterPriseProductDetailFragment;
import com.drareno.pull.lib.AppsPullToRefreshBase;
import com.drareno.pull.lib.AppsPullToRefreshListView;
import com.drareno.tabs.main.designer.IDDesignerMainPageFragment;
import com.drareno.tabs.main.society.IDSocietyDynamicDetailFragment;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsLog;
import com.drareno.utilities.AppsPxUtil;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.vo.AppsArticle;
import com.drareno.vo.AppsBaseDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IDUserCenterMyFavListFragment extends AppsPageFragment implements AdapterView.OnItemClickListener, IDUserCenterMyFavListCellAdapter.IDUserCenterMyFavListCellAdapterListener, AppsEnterPriseColumnView.AppsEnterPriseColumnViewListener{
	private Button leftTabButton1;
	private Button leftTabButton2;
	private Button leftTabButton3;
	private Button leftTabButton4;
	private Button leftTabButton5;
	private Button leftTabButton6;
	private Button editButton;
	private Button backButton;
	
	private AppsPullToRefreshListView  dataListView;

	/**
	 * Created once and kept when the view is rebuilt, so it keeps reading the same dataSource
	 * list.
	 */
	private IDUserCenterMyFavListCellAdapter adapter;

	

	private AppsEnterPriseColumnView columnView;
	
	
	public IDUserCenterMyFavListFragment(AppsRootFragment navigationFragment, int placerHolderId) {
		super(navigationFragment, placerHolderId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_user_center_my_fav_list,	container, false);

		initView(view);
		
		
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// The edit button sits in the shared navigation bar, so it is hidden when this page stops
		// and shown again in onResume.
		editButton.setVisibility(View.GONE);
	}
	
	@Override
	public void onDestroy() {
	  super.onDestroy();

	  RelativeLayout  navView = (RelativeLayout) getNavigationView();
	  // The button is taken out of the navigation bar so it does not outlive this page, and any
	  // pending request is then cancelled.
	  navView.removeView(editButton);

      request.cancelRequest();
	  
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setTitle("我的收藏");
		editButton.setVisibility(View.VISIBLE);
		// Runs on every resume, but initData loads only when the list is empty, so returning from
		// a detail page keeps the loaded rows.
		initData();
	}

	public void initData() {
		// An empty list means nothing has loaded yet, so the refresh indicator is started and page
		// one is requested.
		if(dataSource.size()==0){
			dataListView.onRefreshStartAfterDelay(250);
			initListData(true) ;
		}
	}
	
	
	public void initView(View view) {
    	RelativeLayout  navView = (RelativeLayout) getNavigationView();
		// Takes out any button added by an earlier view before a new one is added at the end of
		// this method.
		navView.removeView(editButton);
		leftTabButton1 =AppsUIFactory.defaultFactory().findButtonById(view, R.id.leftButton1, this);
		leftTabButton2 =AppsUIFactory.defaultFactory().findButtonById(view, R.id.leftButton2, this);
		leftTabButton3 =AppsUIFactory.defaultFactory().findButtonById(view, R.id.leftButton3, this);
		leftTabButton4 =AppsUIFactory.defaultFactory().findButtonById(view, R.id.leftButton4, this);
		leftTabButton5 =AppsUIFactory.defaultFactory().findButtonById(view, R.id.leftButton5, this);
		leftTabButton6 =AppsUIFactory.defaultFactory().findButtonById(view, R.id.leftButton6, this);
		editButton =AppsUIFactory.defaultFactory().findButtonById(view, R.id.editButton, this);
		backButton =AppsUIFactory.defaultFactory().findButtonById(view, R.id.backButton, this);
		
		dataListView = (AppsPullToRefreshListView)view.findViewById(R.id.dataListView);
		dataListView.setPageInfo(currentPage, totalPage);
		dataListView.setDisableScrollingWhileRefreshing(true);
		dataListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		// The adapter survives rebuilt views; its edit mode and listener are reset each time the
		// view is built.
		if(adapter==null){
		 adapter = new IDUserCenterMyFavListCellAdapter(this.getActivity(),0,0,dataSource);
		}
		
		adapter.setEditing(false);
		adapter.setListener(this);
		editButton.setSelected(false);
		
		dataListView.getRefreshableView().setAdapter(adapter);
		// Pulling down reloads from page one and replaces the rows; pulling up asks for the next
		// page and appends it.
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

		columnView  = (AppsEnterPriseColumnView) AppsUIFactory.defaultFactory().findViewById(view, R.id.columnView);
		columnView.setListener(this);
		// The column order must match tab types 0–5 in initListData, because a selected column's
		// index becomes currentTabType.
		List<String> columns  = new ArrayList<String>();
		columns.add("所有");
		columns.add("设计资讯");
		columns.add("企业产品");
		columns.add("协会文章");
		columns.add("设计师");
		columns.add("知识库");
		columnView.setDataSource(columns);
		// Restores the previously chosen column label after the view is rebuilt.
		columnView.setCurrentColumn(currentColumn, false);
        
		int currentType = currentTabType;
		
        // The active category's button is disabled to mark it as selected. For a type from 0 to 5,
        // exactly that one button ends up disabled.
        leftTabButton1.setEnabled(true);
		leftTabButton2.setEnabled(true);
		leftTabButton3.setEnabled(true);
		leftTabButton4.setEnabled(true);
		leftTabButton5.setEnabled(true);
		leftTabButton6.setEnabled(true);
        
		if(currentType==0){
			leftTabButton1.setEnabled(false);
		}
		else if(currentType==1){
			leftTabButton2.setEnabled(false);
		}
		else if(currentType==2){
			leftTabButton3.setEnabled(false);
		}else if(currentType==3){
			leftTabButton4.setEnabled(false);
		}
		else if(currentType==4){
			leftTabButton5.setEnabled(false);
		}
		else if(currentType==5){
			leftTabButton6.setEnabled(false);
		}
        
		// The edit button lives in the navigation bar, not in this fragment's layout
		editButton  = new Button(getActivity());
    	editButton.setTextSize(14);
    	editButton.setGravity(Gravity.CENTER);
    	editButton.setPadding(0, 0, 0, 0);
    	editButton.setTextColor(Color.parseColor("#ffffff"));
    	editButton.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(getActivity(), R.drawable.apps_my_favourite_edit_button_selector));
    	editButton.setText("编辑");
    	
    	// 50×28dp, right-aligned and vertically centred in the navigation bar, 10dp from its right
    	// edge.
    	RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(AppsPxUtil.dip2px(getActivity(), 50), AppsPxUtil.dip2px(getActivity(), 28));
    	p.rightMargin = AppsPxUtil.dip2px(getActivity(), 10);
		p.addRule(RelativeLayout.CENTER_VERTICAL);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      
		
        navView.addView(editButton,p);
        // Clicks reach onClick, where the button toggles edit mode.
        editButton.setOnClickListener(this);
	}
	

	public  void initListData(boolean clear) {
		
		// Stored so that the reply handler knows whether to replace the rows or append the page it
		// receives.
		this.clear = clear;

		if (clear) {
			// Reset so that the request below asks for page 1.
			currentPage = 0;
			currentPage = 0;
			dataSource.clear();
			adapter.notifyDataSetChanged();
		}
		// Always the page after currentPage: after a reset that is 1, and a load-more with
		// currentPage 2 sends pageNum 3.
		int page = currentPage + 1;

		String columnId = "";
		String searchType= "";
		String action = "";
		
		int currentType = currentTabType;
		
		// Only type 4 uses the designer list action. All other types share the collected-article
		// action and differ only in searchType, which is empty for type 0.
		if (currentType == 0) {
			searchType = "";
			action = "visitor/cms/article/listByCollect.htm";
		}else if (currentType == 1) {
			searchType = "intel";
			action="visitor/cms/article/listByCollect.htm";
		} else if (currentType == 2) {
			searchType = "ent";
			action="visitor/cms/article/listByCollect.htm";
		} else if (currentType == 3) {
			searchType = "society";
			action="visitor/cms/article/listByCollect.htm";
		} else if (currentType == 4) {
			searchType = "designer";
			action="visitor/designer/info/list.htm";
		} else if (currentType == 5) {
			searchType = "repository";
			action="visitor/cms/article/listByCollect.htm";
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNum", page+"");
		params.put("columnId", columnId+"");
		params.put("searchType", searchType+"");
		// The same member id is sent as both collectMemberId and memberId; "initListData" is
		// passed as the request key.
		params.put("collectMemberId", IDSessionCenter.getCurrentMemberId(this.getActivity())+"");
		params.put("memberId", IDSessionCenter.getCurrentMemberId(this.getActivity())+"");
		request.post(this,action, params,"initListData");
	}
	@Override
	public void onClick(View v) {
		
		// Base-class click handling runs first, and the checks below then handle this page's own
		// buttons.
		dispatchOnClick(v);
		
		if(v==backButton)
		{
			navigationFragment.pop();
		}
		else if(v==leftTabButton1){

			// Each tab branch disables its own button, enables the other five, sets the matching
			// type and reloads from page one.
			leftTabButton1.setEnabled(false);
			leftTabButton2.setEnabled(true);
			leftTabButton3.setEnabled(true);
			leftTabButton4.setEnabled(true);
			leftTabButton5.setEnabled(true);
			leftTabButton6.setEnabled(true);
			currentTabType = 0;
			initListData(true);
			
		}
		else if(v==leftTabButton2){
			
			leftTabButton1.setEnabled(true);
			leftTabButton2.setEnabled(false);
			leftTabButton3.setEnabled(true);
			leftTabButton4.setEnabled(true);
			leftTabButton5.setEnabled(true);
			leftTabButton6.setEnabled(true);
			currentTabType = 1;
			initListData(true);
			
		}else if(v==leftTabButton3){
			
			leftTabButton1.setEnabled(true);
			leftTabButton2.setEnabled(true);
			leftTabButton3.setEnabled(false);
			leftTabButton4.setEnabled(true);
			leftTabButton5.setEnabled(true);
			leftTabButton6.setEnabled(true);
			currentTabType = 2;
			initListData(true);
			
			
		}else if(v==leftTabButton4){
			
			leftTabButton1.setEnabled(true);
			leftTabButton2.setEnabled(true);
			leftTabButton3.setEnabled(true);
			leftTabButton4.setEnabled(false);
			leftTabButton5.setEnabled(true);
			leftTabButton6.setEnabled(true);
			currentTabType = 3;
			initListData(true);
			
		}else if(v==leftTabButton5){
			
			leftTabButton1.setEnabled(true);
			leftTabButton2.setEnabled(true);
			leftTabButton3.setEnabled(true);
			leftTabButton4.setEnabled(true);
			leftTabButton5.setEnabled(false);
			leftTabButton6.setEnabled(true);
			currentTabType = 4;
			initListData(true);
			
		}else if(v==leftTabButton6){
			
			leftTabButton1.setEnabled(true);
			leftTabButton2.setEnabled(true);
			leftTabButton3.setEnabled(true);
			leftTabButton4.setEnabled(true);
			leftTabButton5.setEnabled(true);
			leftTabButton6.setEnabled(false);
			currentTabType = 5;
			initListData(true);
			
		}else if(v==editButton){
			
			// The button's selection and the adapter's edit mode flip together, and
			// notifyDataSetChanged rebinds the rows so their delete areas appear or hide.
			editButton.setSelected(!editButton.isSelected());
			adapter.setEditing(!adapter.getEditing());
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	


	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action, final String responseData,final String key) {

		final String json = AppsCommonUtil.replaceCallback(responseData, "null");

		// Replies are told apart by action. Only the delete action is read as a status reply;
		// every other action, including the designer list, is parsed as an article page.
		if(action.equals("visitor/cms/article/delete.htm"))
		{
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				@Override
				public Object callback() {

					return AppsBaseDTO.filterStatusResponse(json);
				}
			}, new AppsSynCallback.ForegroundCallback() {

				@Override
				public void callback(Object data) {

					boolean  success = false; 
					String  message = null;
					if (data != null) {
						try {
							Map<String, Object> dataMap = (Map<String, Object>) data;
							Integer status = AppsCommonUtil.objToInt(dataMap.get("status"));
							message = AppsCommonUtil.objToString(dataMap.get("message")); 
							// Only status 1 counts as success. Any exception while reading the map
							// leaves success false, so it is reported as a failure.
							if(status==1)
							{
								success = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} 
					// A success always shows the success text. A failure shows the server's
					// message if it has one, otherwise the default failure text.
					message = success==true?AppsCommonUtil.getString(getActivity(), R.string.str_delete_fav_success):
						(AppsCommonUtil.stringIsEmpty(message)?AppsCommonUtil.getString(getActivity(), R.string.str_delete_fav_fail):message); 
					dismissLoading();
					showToast(message, 2000);
					if(success){
					   // A successful delete reloads from page one rather than removing the row
					   // locally.
					   initListData(true);
					}
				}
			});
		}
		else
		{
    	  AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				@Override
				public Object callback() {
					
					return AppsArticle.toPageList(json);
				}
			}, new AppsSynCallback.ForegroundCallback() {
        	
        	 @Override
        	 public void callback(Object data) {
				
        	 	 if(data!=null){
        	 		 try
        	 		 {
        	 		    Map<String, Object> dataMap = (Map<String, Object>)data;
        	 		    // filterPageInfo is called with the parsed map before the list view is
        	 		    // given currentPage and totalPage.
        	 		    filterPageInfo(dataMap);
        	 		    dataListView.setPageInfo(currentPage, totalPage);
        	 		    List pageList = null;
						if(dataMap.get("pageList")!=null){
   	                     pageList = (List)  dataMap.get("pageList");
                        }
						if(pageList!=null){
							// For a refresh the old rows are dropped first; for a load-more the
							// new page is appended after them.
							if(clear){
								dataSource.clear();
						   	}
						   	dataSource.addAll(pageList);
						   	adapter.notifyDataSetChanged();
						}
        	 		 }
        	 		 catch(Exception e)
        	 		 {
        	 			e.printStackTrace();
        	 		 }
        	 	}
			  	// Runs whether parsing succeeded or not, so the refresh indicator always stops.
			  	dataListView.onRefreshCompleteAfterDelay(250);
        	  }
          });
		}
	}

	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action,String key) {

    	// A failed request only stops the indicator, and the rows already shown are kept.
    	dataListView.onRefreshCompleteAfterDelay(250);
	}

	@Override
	public void onCancelLoadingDialog() {

	}

	/**
	 * Holds 0–5 to match the tab buttons and column indexes, and selects the request action, the
	 * search filter and the delete type.
	 */
	private Integer  currentTabType = 0;  
    private List<AppsArticle>  dataSource  = new  ArrayList<AppsArticle>();
	@Override
	public void userCenterMyFavListCellAdapterDidClick(
			IDUserCenterMyFavListCellAdapter adapter, int position) {

		
		// position comes from the adapter and indexes dataSource directly.
		AppsArticle article = dataSource.get(position);
		AppsFragment  f = null;
		
		// The detail page is chosen by the article's content type; any unmatched type falls back
		// to IDSocietyDynamicDetailFragment.
		String articleType = article.getContentType();
		
		if(articleType.equals("intel")){
			f = new IDSocietyDynamicDetailFragment(navigationFragment, R.id.fragment_content);
		}
		else if(articleType.equals("ent")){
			f = new IDEnterPriseProductDetailFragment(navigationFragment, R.id.fragment_content);
		}
		else if( articleType.equals("society")){
			f = new IDEnterPriseProductDetailFragment(navigationFragment, R.id.fragment_content);
		}
		else if(articleType.equals("designer")){
			f = new IDDesignerMainPageFragment(navigationFragment, R.id.fragment_content);

		}else if(articleType.equals("repository")){
			f = new IDSocietyDynamicDetailFragment(navigationFragment, R.id.fragment_content);
		}
		else{
			f = new IDSocietyDynamicDetailFragment(navigationFragment, R.id.fragment_content);
		}
    	
		String id = article.getId();
		
		if(f!=null){
			// The detail page gets the article's id and column id before it is pushed.
			f.fragmentInfo.setId(id);
			f.fragmentInfo.setColumnId(article.getColumnId());
		  	navigationFragment.pushNext(f, true);
		}

	}
    
	/**
	 * Carries the chosen id from the delete callback to deleteRecordByID, which runs only after
	 * the user confirms.
	 */
	private  String  deleteID = "";
	@Override
	public void userCenterMyFavListCellAdapterDidDelete(
			IDUserCenterMyFavListCellAdapter adapter, int position) {

		AppsArticle article = dataSource.get(position);
		final   String id = article.getId();
		deleteID = id;
		 // Cancel closes the dialog without a request; confirm sends the delete.
		 new AlertDialog.Builder(getActivity())
         .setMessage("确定删除?")
         .setNegativeButton("取消", null)
         .setPositiveButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteRecordByID();					
				}
		}).show();
	}
	
	public  void  deleteRecordByID()
	{
		AppsLog.e("delete position", deleteID+"");
		
		String articleId = deleteID;		
		String types = "article";
		int  currentType = currentTabType;
		
		// The delete type follows the current tab, not the row: type 4 sends designer and every
		// other type sends article.
		if(currentType==4){
		  types = "designer";
		}
		
		Map<String,String>  params = new HashMap<String,String>();					  
		params.put("articleId", articleId);
		params.put("memberId", IDSessionCenter.getCurrentMemberId(getActivity()));
		params.put("types", types);
		
		// The loading dialog shown here is dismissed in the delete branch of httpRequestDidFinish.
		showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_submiting), this);
		request.post(this,"visitor/cms/article/delete.htm", params,"deleteRecordByID");
	}

	private   String   currentColumn = "所有"; 	
	
	@Override
	public void enterPriseColumnViewDidSelectColumn(
			AppsEnterPriseColumnView view, String column, int index) {

		// The column index becomes the tab type, so index 4 switches to the designer list just as
		// the fifth tab button does.
		currentTabType = index;
		currentColumn = column;
		columnView.setCurrentColumn(column, true);
        
		// Starts the refresh indicator, then reloads page one for the new type.
		dataListView.onRefreshStartAfterDelay(250);
		initListData(true);
		
	}
}
