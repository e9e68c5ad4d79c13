/*
 * Lists the articles of type "need" that the current member has published, fetched page by page
 * from the server into a pull-to-refresh list. onCreateView inflates the layout and wires the list
 * through initView. onResume starts a full load only while dataSource is empty, and the pull and
 * load-more gestures call initListData with true or false. The response arrives in
 * httpRequestDidFinish, is parsed off the main thread, and then replaces or extends dataSource
 * according to the inherited clear flag that initListData set. Tapping a row opens that article's
 * detail screen, and the back button pops this fragment.
 */
package com.drareno.tabs.usercenter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.drareno.R;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsPageFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.common.IDSessionCenter;
import com.drareno.pull.lib.AppsPullToRefreshBase;
import com.drareno.pull.lib.AppsPullToRefreshListView;
import com.drareno.tabs.main.detail.IDMain5Level1DetailFragment;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.vo.AppsArticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 发布需求
 * 
 * 
 */
public class IDUserCenterMyPostDesignFragment extends AppsPageFragment
  implements AdapterView.OnItemClickListener {
    
  private View view;
  private IDUserCenterMyPostDesignListCellAdapter adapter;
  private AppsPullToRefreshListView dataListView;
  /**
   * Backing list shared with the adapter; it is changed in place and never reassigned, so the
   * adapter keeps seeing the same rows.
   */
  private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
  private Button backButton;
  /**
   * 需求
   */
  private static final String TYPE = "need";

  public IDUserCenterMyPostDesignFragment(AppsRootFragment rootFragment, int id) {
      super(rootFragment, id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
     view = inflater.inflate(R.layout.fragement_user_center_my_post_design, container, false);
      initView();
      return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
  }
  
  @Override
  public void onResume() {
      super.onResume();
      setTitle("我发布的需求");
      
      // Keeps rows already loaded when the fragment resumes, for example after returning from a
      // detail screen, instead of fetching page 1 again.
      if (dataSource.size() == 0) {
          initListData(true);
      }
  }

  public void initView() {
      backButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.backButton, this);
      dataListView = (AppsPullToRefreshListView)view.findViewById(R.id.dataListView);
      dataListView.setDisableScrollingWhileRefreshing(true);
      dataListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
      dataListView.getRefreshableView().setBackgroundDrawable(null);
      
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
      
      // The adapter is created once and reused when the view is rebuilt, so it stays bound to the
      // same dataSource.
      if (adapter == null) {
          adapter = new IDUserCenterMyPostDesignListCellAdapter(getActivity(), 0,0, dataSource);
      }
      dataListView.getRefreshableView().setAdapter(adapter);
      dataListView.getRefreshableView().setOnItemClickListener(this);
  }

  public void initListData(boolean clear) {
      // Stored so the response handler knows whether to replace or append; a second call before
      // the first response arrives overwrites it.
      this.clear = clear;
      if (clear) {
          currentPage = 0;
          currentPage = 0;
      }
      
      // Example: on a refresh currentPage is reset to 0, so pageNum is "1"; if currentPage is 2
      // during a load-more, pageNum is "3".
      int requestPage = currentPage + 1;
      Map<String, String> parameters = new HashMap<String, String>();
     
      parameters.put("memberId", IDSessionCenter.getCurrentMemberId(getActivity()));
      parameters.put("pageNum", requestPage + "");
      parameters.put("type", TYPE);
      // This fragment is passed as the dialog's listener, so cancelling the dialog reaches
      // onCancelLoadingDialog.
      showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading), this);
      
      request.post(this, "visitor/cms/article/listByPublish.htm", parameters, "initListData");
      
  }

  @Override
  public void onClick(View view) {
      if (view == backButton) {
          navigationFragment.pop();
      }
  }

  @Override
  public void httpRequestDidFinish(AppsHttpRequest request, String urlString, String data, String tag) {
      // The JSON is parsed in the background callback, and the resulting map is applied in the
      // foreground callback, where the list widgets are touched.
      final String json = AppsCommonUtil.replaceCallback(data, "null");
      AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){

          @Override
          public Object callback() {
              Map<String, Object> result = AppsArticle.toPageList(json);
              return result;
          }
          
      }, new AppsSynCallback.ForegroundCallback(){

          @Override
          public void callback(Object value) {
              if (value != null) {
                  try {
                      Map<String, Object> map = (Map<String, Object>)value;
                      // The inherited paging fields are updated from the response before being
                      // handed to the list.
                      filterPageInfo(map);
                      dataListView.setPageInfo(currentPage, totalPage);
                      
                      List<AppsArticle> bookList = null;
                      if (map.get("pageList") != null) {
                          bookList = (List<AppsArticle>)map.get("pageList");
                      }
                      // A response without a pageList leaves dataSource unchanged, even on a
                      // refresh.
                      if (bookList != null) {
                          if (clear) {
                              dataSource.clear();
                          }
                          dataSource.addAll(bookList);
                          adapter.notifyDataSetChanged();
                          
                      }
                  } catch(Exception e) {
                      e.printStackTrace();
                  }
              }
              // Runs even when value is null or parsing threw, so the refresh indicator and the
              // loading dialog are released in every case.
              dataListView.onRefreshComplete();
              dismissLoading();
          }
          
      });
  }

  @Override
  public void httpRequestDidFail(AppsHttpRequest request, String urlString, String tag) {
      dataListView.onRefreshComplete();
      dismissLoading();
      // Shows the loading-error string for 1500 ms; dataSource keeps its rows.
      showToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading_error), 1500);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The tapped position is used directly as an index into dataSource, and only the article id
      // is passed to the detail fragment.
      AppsArticle article = dataSource.get(position);
      String articleId = article.getId();
      AppsFragment fragment = new IDMain5Level1DetailFragment(navigationFragment, R.id.fragment_content);
      fragment.fragmentInfo.setId(articleId);
      navigationFragment.pushNext(fragment, true);
      
  }

  @Override
  public void onCancelLoadingDialog() {
      dataListView.onRefreshComplete();
      // Ends the refresh animation, then cancels the request started by initListData.
      request.cancelRequest();
  }
}
