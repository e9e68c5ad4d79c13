/*
 * Lists the articles of type "topic" that the current member has published, showing cached pages
 * at once and then refreshing them from the server. onCreate rebuilds dataSource from the member's
 * list cache. onCreateView builds the list and calls initData, which starts a full reload with an
 * animated refresh header. Each successful response is parsed in the background and merged into
 * dataSource according to the inherited clear flag. Its raw JSON is written back to the same cache
 * so the next onCreate can replay it. Refresh and load-more gestures go through initListData and
 * generateParams, and tapping a row opens the topic's detail fragment.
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
import com.drareno.common.AppsCacheManager;
import com.drareno.common.IDSessionCenter;
import com.drareno.pull.lib.AppsPullToRefreshBase;
import com.drareno.pull.lib.AppsPullToRefreshListView;
import com.drareno.tabs.main.detail.IDMain8Level1DetailFragment;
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
 * 我的话题
 * 
 * 
 */
public class IDUserCenterMyTopicsFragment extends AppsPageFragment
  implements AdapterView.OnItemClickListener {

    private View view;
    private IDUserCenterMyTopicsListCellAdapter adapter;
    private AppsPullToRefreshListView dataListView;
    private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
    private Button backButton;
    /**
     * 话题
     */
    private static final String TYPE = "topic";
    
    /**
     * Set on the first initData call and kept for as long as the fragment object lives, so a
     * rebuilt view reloads only when nothing is shown.
     */
    private boolean viewDidLoad = false;
    
    public IDUserCenterMyTopicsFragment(AppsRootFragment rootFragment, int id) {
        super(rootFragment, id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       view = inflater.inflate(R.layout.fragement_user_center_my_topics, container, false);
        initView();
        initData();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cache entries are keyed by the member id plus a fixed suffix; httpRequestDidFinish
        // builds the same expression, so both must change together.
        final String cacheKey = IDSessionCenter.getCurrentMemberId(getActivity()) + "-" + "qqqqq";
        List<Map<String, Object>> cacheList = AppsCacheManager.defaultManager().fromListCache(getActivity(), IDSessionCenter.getCurrentMemberId(getActivity()), cacheKey);
        dataSource.clear();
        // Each cache entry holds one saved page; pages are appended in cache order, and entries
        // without a pageList are skipped.
        for (int k = 0; k < cacheList.size(); k++) {
            Map<String, Object> cacheMap = cacheList.get(k);
            List<AppsArticle> pageList = null;
            if (cacheMap.get("pageList") != null) {
                pageList = (List<AppsArticle>)cacheMap.get("pageList");
            }
            if (pageList != null) {
                dataSource.addAll(pageList);
            }
        }
        
        // Paging restarts from zero even when cached rows exist, so the first request asks for
        // page 1, and its response, with clear set, replaces the cached rows.
        this.currentPage = 0;
        this.totalPage = 0;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        setTitle("我的话题");
        
    }

    private void initData() {
        if (!viewDidLoad) {
            viewDidLoad = true;
            // The refresh header appears after 250 ms, while the request is already being sent.
            dataListView.onRefreshStartAfterDelay(250);
            initListData(true);
        } else {
            // On a rebuilt view, rows still held in dataSource are kept and no request is made.
            if (dataSource.size() == 0) {
                dataListView.onRefreshStartAfterDelay(250);
                initListData(true);
            } 
        }
    }

    public void initView() {
        backButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.backButton, this);
        dataListView = (AppsPullToRefreshListView)view.findViewById(R.id.dataListView);
        dataListView.setDisableScrollingWhileRefreshing(true);
        dataListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
        dataListView.getRefreshableView().setBackgroundDrawable(null);
        // Passes the paging values that onCreate zeroed to the list before any response arrives.
        dataListView.setPageInfo(currentPage, totalPage);
        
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
        
        if (adapter == null) {
            adapter = new IDUserCenterMyTopicsListCellAdapter(getActivity(), 0,0, dataSource);
        }
        dataListView.getRefreshableView().setAdapter(adapter);
        dataListView.getRefreshableView().setOnItemClickListener(this);
    }
    
    public Map<String, String> generateParams(boolean clear) {
        // The clear field read in httpRequestDidFinish is set here as a side effect, so
        // generateParams must run before each request.
        this.clear = clear;
        if (clear) {
            currentPage = 0;
            currentPage = 0;
        }
        
        // Example: a refresh resets currentPage to 0 and requests pageNum "1"; with currentPage at
        // 3, a load-more requests "4".
        int requestPage = currentPage + 1;
        Map<String, String> parameters = new HashMap<String, String>();
        
        parameters.put("memberId", IDSessionCenter.getCurrentMemberId(getActivity()));
        parameters.put("pageNum", requestPage + "");
        parameters.put("type", TYPE);
        return parameters;
    }

    public void initListData(boolean clear) {
        Map<String, String> parameters = generateParams(clear);
        // No loading dialog is shown here; progress is visible only through the list's refresh
        // header.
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
                        filterPageInfo(map);
                        dataListView.setPageInfo(currentPage, totalPage);
                        
                        List<AppsArticle> bookList = null;
                        if (map.get("pageList") != null) {
                            bookList = (List<AppsArticle>)map.get("pageList");
                        }
                        // A missing pageList leaves dataSource as it was, yet the response is
                        // still written to the cache below.
                        if (bookList != null) {
                            if (clear) {
                                dataSource.clear();
                            }
                            dataSource.addAll(bookList);
                        }
                        
                        String cacheKey = IDSessionCenter.getCurrentMemberId(getActivity()) + "-" + "qqqqq";
                        // A refresh first wipes the member's cached pages, so the cache holds only
                        // the pages fetched since the last refresh, each saved under the
                        // currentPage value left by filterPageInfo.
                        if (clear) {
                            AppsCacheManager.defaultManager().clearAll(getActivity(), IDSessionCenter.getCurrentMemberId(getActivity()), cacheKey);
                        }
                        // The raw JSON string is stored rather than the parsed list; onCreate
                        // reads the entries back as maps that carry a pageList.
                        AppsCacheManager.defaultManager().save(getActivity(), IDSessionCenter.getCurrentMemberId(getActivity()), cacheKey, json, currentPage);
                        
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                
                // Also runs when value is null or parsing failed, and then ends the refresh
                // animation after 500 ms.
                adapter.notifyDataSetChanged();
                dataListView.onRefreshCompleteAfterDelay(500);
            }
            
        });
    }

    @Override
    public void httpRequestDidFail(AppsHttpRequest request, String urlString, String tag) {
        // A failure only ends the refresh animation; no message is shown, and dataSource keeps its
        // rows.
        dataListView.onRefreshCompleteAfterDelay(500);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position is used directly as an index into dataSource, and only the article
        // id is passed to the detail fragment.
        AppsArticle article = dataSource.get(position);
        String articleId = article.getId();
        AppsFragment fragment = new IDMain8Level1DetailFragment(navigationFragment, R.id.fragment_content);
        fragment.fragmentInfo.setId(articleId);
        navigationFragment.pushNext(fragment, true);
        
    }

    @Override
    public void onCancelLoadingDialog() {
        // Stops the refresh indicator at once, then cancels the request that initListData started.
        dataListView.onRefreshComplete();
        request.cancelRequest();
    }
}
