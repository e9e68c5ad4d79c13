/*
 * Shows a paged list of articles for one column in a pull-to-refresh list and opens a detail
 * screen when a row is tapped. onCreate fills dataSource from cached pages, and onCreateView then
 * builds the list and adapter over it and starts the first load. Pulling down or asking for more
 * calls initListData, which posts a request; httpRequestDidFinish parses the reply off the main
 * thread, then merges it into dataSource and rewrites the cache. The paging state (currentPage,
 * totalPage, clear) comes from the superclass and is shared between sending a request and handling
 * its reply.
 */
package com.drareno.main.knowledge;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.drareno.R;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsPageFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.common.AppsCacheManager;
import com.drareno.pull.lib.AppsPullToRefreshBase;
import com.drareno.pull.lib.AppsPullToRefreshListView;
import com.drareno.tabs.main.society.IDSocietyDynamicDetailFragment;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.vo.AppsArticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IDKnowledgeListFragment extends AppsPageFragment implements AdapterView.OnItemClickListener {

    private AppsPullToRefreshListView			dataListView;
    private IDKnowledgeListFragmentAdapter 		adapter;
    /**
     * Backing list for the adapter; httpRequestDidFinish replaces or extends it and then notifies
     * the adapter.
     */
    private List<Object>						dataSource = new ArrayList<Object>();
    /**
     * Separates the first view creation, which always loads, from later re-creations, which load
     * only when the list is empty.
     */
    private boolean                             viewDidLoad = false;
    /**
     * When set, cached pages are neither read nor written, so search results never mix with the
     * column's cache.
     */
    private boolean                             isFromSearch = false;

    public IDKnowledgeListFragment(AppsRootFragment root, int vid) {
        super(root, vid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_knowledge_list, container, false);

        initView(v);
        initListeners();
        initData();

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so cached rows are already in dataSource when the
        // adapter is built, and setIsFromSearch must be called before this point to skip them.
        if(!isFromSearch) {
            // Show cached pages until the first network load finishes
            Map<String, String> params = generateParams(true);
            String url = request.toUrl("visitor/cms/article/list.htm", params);
            // Each cached entry is a page map whose "pageList" holds that page's articles; the
            // pages are concatenated in order.
            List<Map<String, Object>> responseData = AppsCacheManager.defaultManager().fromListCache(getActivity(), url, fragmentInfo.getColumnId() + "-" + "nnnnn");

            dataSource.clear();
            for (int i = 0; i < responseData.size(); i++) {
                Map<String, Object> info = responseData.get(i);
                List<Object> list = info.get("pageList") != null ? (List<Object>) info.get("pageList") : null;
                if (list != null) {
                    dataSource.addAll(list);
                }
            }

            // Paging restarts at zero so the first network load is treated as page 1, whatever the
            // cache held.
            currentPage = 0;
            totalPage = 0;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.destroyBitmaps();
        request.cancelRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle("知识库");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initView(View v) {
        dataListView = (AppsPullToRefreshListView)v.findViewById(R.id.dataListView);
        dataListView.setDisableScrollingWhileRefreshing(false);
        dataListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
        dataListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
        // Hands the current paging state to the list before any response has arrived.
        dataListView.setPageInfo(currentPage, totalPage);

        if (adapter == null) {
            adapter = new IDKnowledgeListFragmentAdapter(getActivity(), 0, 0, dataSource);
        }
        dataListView.getRefreshableView().setAdapter(adapter);
    }

    private void initListeners() {
        dataListView.getRefreshableView().setOnItemClickListener(this);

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
    }

    private void initData() {
        if (!viewDidLoad) {
            viewDidLoad = true;
            // The refresh indicator appears after 250 ms while the request for page 1 is already
            // sent.
            dataListView.onRefreshStartAfterDelay(250);
            initListData(true);

        }else {
            // On a re-created view, data that survived in dataSource is shown as it is instead of
            // reloading.
            if (dataSource.size() == 0) {
                dataListView.onRefreshStartAfterDelay(250);
                initListData(true);
            }
        }
    }

    /**
     * Builds the request parameters. Example: a refresh resets paging, so pageNum is "1"; loading
     * more with currentPage 2 sends pageNum "3".
     */
    public Map<String, String> generateParams(boolean isRefresh) {
        if (isRefresh) {
            currentPage = 0;
            totalPage = 0;
        }
        int page = currentPage+1;

        String columnId = fragmentInfo.getColumnId();

        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNum", page + "");
        params.put("columnId", columnId + "");

        return params;
    }

    public void initListData(boolean isRefresh) {
        // The response arrives asynchronously, so this flag tells the handler whether to replace
        // the list or append to it.
        clear = isRefresh;
        Map<String, String> params = generateParams(isRefresh);
        request.post(this, "visitor/cms/article/list.htm", params, "ListData");
    }

    @Override
    public void httpRequestDidFinish(final AppsHttpRequest request, String action, String responseData, String tag) {
        final String json = AppsCommonUtil.replaceCallback(responseData, "null");

        if (tag.equals("ListData")) {
            // Parsing runs in the background; the second callback touches views and dataSource, so
            // it runs on the foreground side.
            AppsSynCallback.call(
                new AppsSynCallback.BackgroundCallback() {
                    @Override
                    public Object callback() {
                        return AppsArticle.toPageList(json);
                    }
                },
                new AppsSynCallback.ForegroundCallback() {
                    @Override
                    public void callback(Object result) {
                        if (result != null) {
                            try {
                                Map<String, Object> info = (Map<String, Object>)result;
                                // Called before setPageInfo and before the caching below, which
                                // both read currentPage and totalPage afterwards.
                                filterPageInfo(info);

                                List<Object> list = info.get("pageList") != null ? (List<Object>)info.get("pageList") : null;

                                dataListView.setPageInfo(currentPage, totalPage);
                                if (list != null) {
                                    if (clear) {
                                        dataSource.clear();
                                    }
                                    dataSource.addAll(list);
                                }

                                if (!isFromSearch) {
                                    if (clear) {
                                        // A refresh removes every cached page for this column
                                        // first, so pages from an older, longer list do not
                                        // remain.
                                        AppsCacheManager.defaultManager().clearAll(getActivity(),request.absoluteUrl,fragmentInfo.getColumnId() + "-" + "nnnnn");
                                    }
                                    // Stores the raw JSON under the current page number, in the
                                    // same form onCreate reads back.
                                    AppsCacheManager.defaultManager().save(getActivity(),request.absoluteUrl,fragmentInfo.getColumnId() + "-"+"nnnnn",json,currentPage);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Runs even when parsing gave null, so the refresh indicator always stops.
                        adapter.notifyDataSetChanged();
                        dataListView.onRefreshCompleteAfterDelay(500);
                    }
                }
            );
        }
    }

    @Override
    public void httpRequestDidFail(AppsHttpRequest request, String action, String tag) {
        // On failure the shown data and paging state stay unchanged; only the indicator is
        // stopped.
        dataListView.onRefreshCompleteAfterDelay(500);
    }

    @Override
    public void onCancelLoadingDialog() {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position,
            long id) {
        // Acts only on taps in the inner list view that this fragment registered on.
        if (adapterView == dataListView.getRefreshableView()) {

            AppsArticle data = (AppsArticle)dataSource.get(position);

            AppsFragment nextFragment = new IDSocietyDynamicDetailFragment(navigationFragment, R.id.fragment_content);
            // The detail screen gets the article id and this fragment's column id, and is pushed
            // onto the navigation stack.
            nextFragment.fragmentInfo.setId(data.getId());
            nextFragment.fragmentInfo.setColumnId(fragmentInfo.getColumnId());

            navigationFragment.pushNext(nextFragment, true);
        }
    }

    public void setIsFromSearch(boolean isFromSearch) {
        this.isFromSearch = isFromSearch;
    }
}
