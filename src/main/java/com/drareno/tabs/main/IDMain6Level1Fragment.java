/*
 * Shows a knowledge library page with three top tabs. Tab 0 lists software articles from one of
 * five columns, picked with the left-side buttons. Tabs 1 and 2 share a second pull-to-refresh
 * list, each fed from its own column. Every load posts pageNum, columnId and keyword to the same
 * article-list endpoint through the inherited request, parses the reply off the main thread with
 * AppsArticle.toPageList, then updates paging and the list chosen by currentTabType on the main
 * thread. The software tab keeps its own page counters and clear flag, while tabs 1 and 2 share
 * the inherited currentPage, totalPage and clear, and hiding the keyboard reloads the current list
 * when the keyword changed.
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
import android.widget.RelativeLayout;

import com.drareno.R;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsPageFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.main.knowledge.IDKnowledgeListFragmentAdapter;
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

public class IDMain6Level1Fragment extends AppsPageFragment implements AdapterView.OnItemClickListener {

    /**
     * Added to currentLeftTabType to form the software list's columnId: left tab 0 gives "37",
     * left tab 4 gives "41".
     */
    private static final Integer LEFT_TAB_BASE = 37;
    /**
     * Added to currentTabType to form the columnId for tabs 1 and 2: tab 1 gives "35", tab 2 gives
     * "36"; tab 0 never takes this path because it loads the software list instead.
     */
    private static final Integer TAB_BASE = 34;

    /**
     * In each button group the disabled button marks the current selection, and each click handler
     * below leaves exactly one button of its group disabled.
     */
    private Button typeButton1, typeButton2, typeButton3;
    private Button leftTabButton1, leftTabButton2,leftTabButton3,leftTabButton4,leftTabButton5;
    private RelativeLayout softwareDataListViewLayout;
    private AppsPullToRefreshListView dataListView;
    private AppsPullToRefreshListView softwareDataListView;
    /**
     * adapter1 is backed by dataSource (tabs 1 and 2) and adapter2 by softwareDataSource (tab 0);
     * the response callback changes those lists and then calls notifyDataSetChanged on the
     * matching adapter.
     */
    private IDKnowledgeListFragmentAdapter adapter1,adapter2;
    private KeyboardListenRelativeLayout rootLayout;
    /**
     * Inflated root, kept so initView and initKeyboardListener can look up their child views in
     * it.
     */
    private View view;

    @Override
    public void onResume() {
        super.onResume();
        setTitle("知识库");
        // Because initData fetches only when the visible tab has no rows yet, returning to this
        // page keeps rows already loaded instead of requesting again.
        initData();


    }

    public IDMain6Level1Fragment(AppsRootFragment root, int containerId) {
        super(root, containerId);
    }

    /**
     * Last parsed response map; it is written only in the foreground callback of
     * httpRequestDidFinish.
     */
    Map<String,Object> result = null;
    /**
     * 0 selects the software tab, 1 and 2 the article tabs; responses, refresh completion,
     * cancelling and item clicks are all routed by this value.
     */
    private Integer currentTabType = 0;
    private Integer currentLeftTabType = 0;
    private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
    /**
     * Paging state for tab 0 only; softwareClear records whether the pending request should
     * replace the rows rather than append to them.
     */
    private Integer softwareCurrentPage = 0;
    private Integer softwareTotalPage = 0;
    private boolean softwareClear = true;
    private List<AppsArticle> softwareDataSource = new ArrayList<AppsArticle>();

    /**
     * Has an empty body, so the calls from initData and from the response callback change nothing.
     */
    public void updateUI() {

    }

    /**
     * Example: on the first resume with tab 0 selected and softwareDataSource empty, this requests
     * page 1 of the current software column with clear set.
     */
    public void initData() {
        if(currentTabType==0){
            if(softwareDataSource.size()==0){
                initSoftwareListData(true);
            }else{
                updateUI();
            }
        }else{
            if(dataSource.size()==0){
                initArticleListData(true);
            }else{
                updateUI();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragement_main6_level1,
                container, false);
        // Must run before initView, which sets rootLayout here is needed by the bringChildToFront
        // calls there.
        initKeyboardListener(view);
        initView();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void initView() {
        typeButton1 = AppsUIFactory.defaultFactory().findButtonById(view,R.id.typeButton1, this);
        typeButton2 = AppsUIFactory.defaultFactory().findButtonById(view,R.id.typeButton2, this);
        typeButton3 = AppsUIFactory.defaultFactory().findButtonById(view,R.id.typeButton3, this);

        leftTabButton1 = AppsUIFactory.defaultFactory().findButtonById(view,R.id.leftButton1, this);
        leftTabButton2 = AppsUIFactory.defaultFactory().findButtonById(view,R.id.leftButton2, this);
        leftTabButton3 = AppsUIFactory.defaultFactory().findButtonById(view,R.id.leftButton3, this);
        leftTabButton4 = AppsUIFactory.defaultFactory().findButtonById(view,R.id.leftButton4, this);
        leftTabButton5 = AppsUIFactory.defaultFactory().findButtonById(view,R.id.leftButton5, this);

        softwareDataListViewLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(view,R.id.softwareDataListViewLayout,null);
        dataListView = (AppsPullToRefreshListView) view.findViewById(R.id.dataListView);
        dataListView.setDisableScrollingWhileRefreshing(true);
        dataListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));

        softwareDataListView = (AppsPullToRefreshListView)view.findViewById(R.id.softwareDataListView);
        softwareDataListView.setDisableScrollingWhileRefreshing(true);
        softwareDataListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
        softwareDataListView.getRefreshableView().setBackgroundDrawable(null);
        softwareDataListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);

        // Adapters are created once per fragment instance and wrap the same list fields, so rows
        // loaded earlier reappear when the view is recreated.
        if(adapter1==null){
            adapter1 = new IDKnowledgeListFragmentAdapter(getActivity(), 0,0, this.dataSource);
        }
        if(adapter2==null){
            adapter2 = new IDKnowledgeListFragmentAdapter(getActivity(), 0,0, this.softwareDataSource);
        }
        dataListView.getRefreshableView().setAdapter(adapter1);
        dataListView.getRefreshableView().setOnItemClickListener(this);

        softwareDataListView.getRefreshableView().setAdapter(adapter2);
        softwareDataListView.getRefreshableView().setOnItemClickListener(this);

        // Pull-down reloads from page one with clear set; pull-up requests the next page and
        // appends it.
        dataListView.setOnRefreshListener(new AppsPullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                initArticleListData(true);
            }

            @Override
            public void onRefreshMore() {
                initArticleListData(false);
            }
        });

        softwareDataListView.setOnRefreshListener(new AppsPullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                initSoftwareListData(true);
            }

            @Override
            public void onRefreshMore() {
                initSoftwareListData(false);
            }
        });
        // Restores the visible list and the selected top button from currentTabType, so a
        // recreated view matches the tab chosen earlier.
        if(currentTabType==0){
            typeButton1.setEnabled(false);
            typeButton2.setEnabled(true);
            typeButton3.setEnabled(true);

            softwareDataListViewLayout.setVisibility(View.VISIBLE);
            softwareDataListView.setVisibility(View.VISIBLE);
            dataListView.setVisibility(View.GONE);
            // Both the layout and the list are raised in rootLayout's drawing order so they sit
            // above the article list.
            rootLayout.bringChildToFront(softwareDataListViewLayout);
            rootLayout.bringChildToFront(softwareDataListView);

        }else if(currentTabType==1){
            typeButton1.setEnabled(true);
            typeButton2.setEnabled(false);
            typeButton3.setEnabled(true);

            softwareDataListViewLayout.setVisibility(View.GONE);
            softwareDataListView.setVisibility(View.GONE);
            dataListView.setVisibility(View.VISIBLE);
            rootLayout.bringChildToFront(dataListView);


        }else if(currentTabType==2){
            typeButton1.setEnabled(true);
            typeButton2.setEnabled(true);
            typeButton3.setEnabled(false);

            softwareDataListViewLayout.setVisibility(View.GONE);
            softwareDataListView.setVisibility(View.GONE);
            dataListView.setVisibility(View.VISIBLE);
            rootLayout.bringChildToFront(dataListView);


        }
    }

    public void initSoftwareListData(boolean clear){
        // Stored for the response callback, which reads it to choose between replacing and
        // appending rows.
        softwareClear = clear;
        if (clear) {
            softwareCurrentPage = 0;
            softwareTotalPage = 0;
        }
        // Example: with clear both counters reset so page is 1; once a response sets
        // softwareCurrentPage to 2, a load-more sends pageNum 3.
        int page = softwareCurrentPage + 1;
        String keyword = getKeyword();
        String columnId = String.valueOf(currentLeftTabType+LEFT_TAB_BASE);
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNum", page +"");
        params.put("columnId", columnId + "");
        params.put("keyword", keyword + "");
        this.showLoadingDialog(AppsCommonUtil.getString(getActivity(),
                R.string.str_app_loading), this);
        // httpRequestDidFinish does not read its action or key arguments; it decides where the
        // reply goes from currentTabType alone.
        request.post(this, "visitor/cms/article/list.htm",params, "initSoftwareListData");


    }
    /**
     * Same request shape as initSoftwareListData, but for tabs 1 and 2, using the inherited clear
     * and currentPage; columnId is built from currentTabType, so that field must be set before
     * this is called.
     */
    public void initArticleListData(boolean clear) {
        this.clear = clear;

        if (clear) {
            currentPage = 0;
            currentPage = 0;
        }
        int page = currentPage + 1;
        String keyword = getKeyword();
        String columnId = String.valueOf(currentTabType+TAB_BASE);
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNum", page +"");
        params.put("columnId", columnId + "");
        params.put("keyword", keyword + "");
        this.showLoadingDialog(AppsCommonUtil.getString(getActivity(),
                R.string.str_app_loading), this);
        request.post(this, "visitor/cms/article/list.htm",params, "initArticleListData");
    }

    @Override
    public void onClick(View v) {
        // The inherited dispatcher sees every click first; the branches below then handle this
        // page's own buttons.
        dispatchOnClick(v);
        if (v == typeButton1) {
            typeButton1.setEnabled(false);
            typeButton2.setEnabled(true);
            typeButton3.setEnabled(true);

            softwareDataListViewLayout.setVisibility(View.VISIBLE);
            softwareDataListView.setVisibility(View.VISIBLE);
            dataListView.setVisibility(View.GONE);
            rootLayout.bringChildToFront(softwareDataListViewLayout);
            rootLayout.bringChildToFront(softwareDataListView);
            // Set before loading because the response callback and later refreshes route by this
            // value.
            currentTabType=0;
            initSoftwareListData(true);

        }else if (v == typeButton2) {
            typeButton1.setEnabled(true);
            typeButton2.setEnabled(false);
            typeButton3.setEnabled(true);

            softwareDataListViewLayout.setVisibility(View.GONE);
            softwareDataListView.setVisibility(View.GONE);
            dataListView.setVisibility(View.VISIBLE);
            rootLayout.bringChildToFront(dataListView);

            // Must come before initArticleListData, which builds columnId from it: here 1 + 34 =
            // 35.
            currentTabType=1;
            initArticleListData(true);

        }else if (v == typeButton3) {
            typeButton1.setEnabled(true);
            typeButton2.setEnabled(true);
            typeButton3.setEnabled(false);

            softwareDataListViewLayout.setVisibility(View.GONE);
            softwareDataListView.setVisibility(View.GONE);
            dataListView.setVisibility(View.VISIBLE);
            rootLayout.bringChildToFront(dataListView);

            currentTabType=2;
            initArticleListData(true);

        } else if(v == leftTabButton1) {
            // Left buttons change only the software column; currentTabType stays as it was.
            leftTabButton1.setEnabled(false);
            leftTabButton2.setEnabled(true);
            leftTabButton3.setEnabled(true);
            leftTabButton4.setEnabled(true);
            leftTabButton5.setEnabled(true);


            // Example: the reload below sends columnId 0 + 37 = 37.
            currentLeftTabType=0;
            initSoftwareListData(true);

        }else if (v == leftTabButton2) {
            leftTabButton1.setEnabled(true);
            leftTabButton2.setEnabled(false);
            leftTabButton3.setEnabled(true);
            leftTabButton4.setEnabled(true);
            leftTabButton5.setEnabled(true);


            currentLeftTabType=1;
            initSoftwareListData(true);

        }else if (v == leftTabButton3) {
            leftTabButton1.setEnabled(true);
            leftTabButton2.setEnabled(true);
            leftTabButton3.setEnabled(false);
            leftTabButton4.setEnabled(true);
            leftTabButton5.setEnabled(true);

            currentLeftTabType=2;
            initSoftwareListData(true);

        }else if (v == leftTabButton4) {
            leftTabButton1.setEnabled(true);
            leftTabButton2.setEnabled(true);
            leftTabButton3.setEnabled(true);
            leftTabButton4.setEnabled(false);
            leftTabButton5.setEnabled(true);
            currentLeftTabType=3;
            initSoftwareListData(true);

        }else if (v == leftTabButton5) {
            leftTabButton1.setEnabled(true);
            leftTabButton2.setEnabled(true);
            leftTabButton3.setEnabled(true);
            leftTabButton4.setEnabled(true);
            leftTabButton5.setEnabled(false);
            currentLeftTabType=4;
            initSoftwareListData(true);

        }


    }

    @Override
    public void httpRequestDidFinish(final AppsHttpRequest request, String action,
                                     String responseData, String key) {
        // The converted text, not responseData itself, is what the background step passes to
        // toPageList.
        final String json = AppsCommonUtil.replaceCallback(responseData, "null");
        AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

            @Override
            public Object callback() {

                // Runs off the main thread; the returned object is handed to the foreground
                // callback below, which skips all list updates when it is null.
                return AppsArticle.toPageList(json);

            }
        }, new AppsSynCallback.ForegroundCallback() {

            @Override
            public void callback(Object obj) {
                if(obj!=null){

                    try
                {
                    result = (Map<String, Object>)obj;

                    updateUI();

                    AppsPullToRefreshListView listView;
                    if(currentTabType==0){
                        listView = softwareDataListView;
                    }else{
                        listView = dataListView;
                    }
                    // Tab 0 keeps page numbers in its own fields, while the other tabs let the
                    // inherited filterPageInfo update currentPage and totalPage; the list view
                    // gets the pair in both cases.
                    if(currentTabType==0){
                        softwareCurrentPage = filterCurrentPageInfo(result);
                        softwareTotalPage = filterTotalPageInfo(result);
                        listView.setPageInfo(softwareCurrentPage, softwareTotalPage);
                    }else{
                        filterPageInfo(result);
                        listView.setPageInfo(currentPage, totalPage);
                    }

                    List<AppsArticle> pageList = null;
                    // A reply without "pageList" still updates paging but leaves the rows
                    // untouched.
                    if (result.get("pageList") != null) {
                        pageList = (List<AppsArticle>) result.get("pageList");
                    }
                    if (pageList != null) {
                        if(currentTabType==0){
                            // The flag stored by the request decides replace versus append: a
                            // pull-down clears the old rows, a load-more adds the new page after
                            // them.
                            if (softwareClear) {
                                softwareDataSource.clear();
                            }
                        }else{
                            if (clear) {
                                dataSource.clear();
                            }
                        }
                            if(currentTabType==0){
                                softwareDataSource.addAll(pageList);
                                adapter2.notifyDataSetChanged();
                            }else{
                                dataSource.addAll(pageList);
                                adapter1.notifyDataSetChanged();
                            }
                    }


                } catch (Exception ex) {
                    // Any exception while handling the reply is printed and swallowed, so the
                    // cleanup steps after it still run.
                    ex.printStackTrace();
                }

                }

                // Runs whether parsing succeeded or not, so the refresh indicator and loading
                // dialog always close.
                if(currentTabType==0){
                    softwareDataListView.onRefreshComplete();
                }else{
                    dataListView.onRefreshComplete();
                }
                dismissLoading();

            }
        });

    }

    @Override
    public void httpRequestDidFail(final AppsHttpRequest request, String action,
                                   String key) {
        // On failure the rows and page counters stay as they were; counters already reset by a
        // clearing request stay at 0.
        if(currentTabType==0){
            softwareDataListView.onRefreshComplete();
        }else{
            dataListView.onRefreshComplete();
        }
        dismissLoading();
        // 1500 is passed to showToast as the display duration.
        this.showToast(AppsCommonUtil.getString(getActivity(),
                R.string.str_app_loading_error), 1500);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long itemId) {
        AppsArticle article;
        if(currentTabType==0){
            // position indexes straight into the list behind the visible adapter, chosen by
            // currentTabType.
            article = this.softwareDataSource.get(position);
        }else{
            article = this.dataSource.get(position);
        }
        String id = article.getId();
        // The detail page receives this fragment's own columnId, not the columnId used to load the
        // list.
        String columnId = this.fragmentInfo.getColumnId();
        AppsFragment f = new IDSocietyDynamicDetailFragment(this.navigationFragment, R.id.fragment_content);
        f.fragmentInfo.setId(id);
        f.fragmentInfo.setColumnId(columnId);

        this.navigationFragment.pushNext(f, true);
    }

    @Override
    public void onCancelLoadingDialog() {
        if(currentTabType==0){
            softwareDataListView.onRefreshComplete();
        }else{
            dataListView.onRefreshComplete();
        }
        // Stops the refresh indicator of the visible list first, then cancels the shared in-flight
        // request.
        request.cancelRequest();

    }


    public void initKeyboardListener(View view) {
        rootLayout = (KeyboardListenRelativeLayout) AppsUIFactory.defaultFactory()
                .findRelativeLayoutById(view, R.id.rootLayout, null);
        // Keyboard state changes are then delivered to onKeyboardStateChanged below.
        rootLayout.setOnKeyboardStateChangedListener(this);
    }

    @Override
    public void onKeyboardStateChanged(int state) {
        // -3: keyboard shown, -2: keyboard hidden
        if (state == -3) {
            AppsLog.e("keyboard show", "show");
        } else if (state == -2) {
            AppsLog.e("keyboard show", "hide");
            // The keyword is read only when the keyboard hides, so typing alone sends no request.
            currentKeyword = getKeyword();
            if(keywordChanged()){
                if(currentTabType==0){
                    initSoftwareListData(true);
                }else{
                    initArticleListData(true);
                }

            }
            // Updated even when unchanged, so the next hide compares against the keyword just
            // used.
            previousKeyword = currentKeyword;
        }
    }
}
