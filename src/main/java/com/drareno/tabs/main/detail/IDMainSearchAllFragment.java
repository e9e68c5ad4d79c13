/*
 * Runs a category search. The keyword arrives in fragmentInfo and is copied into the search box.
 * Every resume with a passed keyword, every search-button press and every pull posts the box text
 * to visitor/count.htm. The reply is parsed in a background callback. The foreground callback
 * rebuilds dataSource with one placeholder AppsArticle, carrying only a type, for each non-zero
 * count. Tapping a row opens the matching list screen with currentKeyword. The clear flag and
 * currentKeyword are set when a request is sent and read again when its reply or a row tap comes
 * later.
 */
package com.drareno.tabs.main.detail;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drareno.R;
import com.drareno.adapters.IDMainSearchAdapter;
import com.drareno.base.AppsFragmentActivity;
import com.drareno.base.AppsPageRootFragment;
import com.drareno.common.IDSessionCenter;
import com.drareno.pull.lib.AppsPullToRefreshBase;
import com.drareno.pull.lib.AppsPullToRefreshListView;
import com.drareno.tabs.main.IDMain2Level2Fragment;
import com.drareno.tabs.main.IDMain3Level2DesignerListFragment;
import com.drareno.tabs.main.IDMain3Level2EnterpriseListFragment;
import com.drareno.tabs.main.IDMain3Level2SocietyListFragment;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.vo.AppsArticle;
import com.drareno.vo.AppsBaseDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Search overview. One request fetches a match count per category for the keyword in the search
 * box, and the list shows one entry for each category whose count is not zero. Entry types "1" to
 * "4" (articles, designers, enterprises, societies) are created in httpRequestDidFinish and mapped
 * to screens in onItemClick, so the two places must change together.
 */
public class IDMainSearchAllFragment extends AppsPageRootFragment implements AdapterView.OnItemClickListener{

    private AppsPullToRefreshListView dataListView;

    /**
     * Holds placeholder rows, not search results: at most four AppsArticle objects, each with only
     * its type set.
     */
    private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();

    private IDMainSearchAdapter adapter;

    /**
     * Copied from initListData's argument and read when the reply arrives. True means the old rows
     * are dropped before the new ones are added.
     */
    private boolean clear = true;

    private View view;

    private Button searchButton;
    private Button backButton;
    private Button loginButton;
    private Button registerButton;
    private LinearLayout sessionLayout;
    private EditText searchEditText;
    private LinearLayout welcomeLayout;

    /**
     * Android recreates fragments through a public no-argument constructor.
     */
    public IDMainSearchAllFragment() {
        super();
    }

    public IDMainSearchAllFragment(AppsFragmentActivity activity,
            int containerViewId) {
        super(activity, containerViewId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragement_search, container, false);

        initView();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate runs before onCreateView, so currentKeyword is already set when initView copies
        // it into the search box.
        super.onCreate(savedInstanceState);
        
        currentKeyword = fragmentInfo.getKeyword();
    }
    
    public void initView() {
        backButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.backButton, this);
        searchButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.searchButton, this);
        loginButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.loginButton, this);
        registerButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.registerButton, this);
        // These two layouts get null as the third argument, unlike the buttons. The buttons get
        // this fragment and are told apart in onClick.
        sessionLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(view, R.id.sessionLayout, null);
        welcomeLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(view, R.id.welcomeLayout, null);
        searchEditText = AppsUIFactory.defaultFactory().findEditTextById(view, R.id.searchEditText);
        welcomeTextView = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.welcomeTextView);

        dataListView = (AppsPullToRefreshListView) view
                .findViewById(R.id.dataListView);
        dataListView.setDisableScrollingWhileRefreshing(true);

        // A fully transparent selector, so tapped rows get no highlight.
        dataListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));

        // Both pull directions call initListData(true), so either gesture requests the counts
        // again with currentPage reset and the rows replaced.
        dataListView
                .setOnRefreshListener(new AppsPullToRefreshBase.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        initListData(true);
                    }

                    @Override
                    public void onRefreshMore() {
                        initListData(true);
                    }
                });

        // The adapter and dataSource are fields, so a recreated view gets the same adapter and the
        // rows it already holds.
        if (adapter == null) {
            adapter = new IDMainSearchAdapter(getActivity(), 0, 0,
                    dataSource);
        }
        dataListView.getRefreshableView().setAdapter(adapter);
        dataListView.getRefreshableView().setOnItemClickListener(this);
        
        searchEditText.setText(currentKeyword);
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Logged-in users see the welcome layout; others see the login and register buttons.
        // Checking on every resume picks up a login made on another screen.
        boolean isLogin = IDSessionCenter.isLogin(getActivity());

        if (isLogin) {
            welcomeLayout.setVisibility(View.VISIBLE);
            sessionLayout.setVisibility(View.GONE);
        } else {
            welcomeLayout.setVisibility(View.GONE);
            sessionLayout.setVisibility(View.VISIBLE);
        }
        
        // This only checks that a keyword was passed in. The search itself uses the text in the
        // search box, which may have been edited since. It runs on every resume and replaces the
        // list.
        String keyword = fragmentInfo.getKeyword();
        // A resume with no incoming keyword leaves the list as it was, including rows the retained
        // adapter still holds.
        if (!AppsCommonUtil.stringIsEmpty(keyword)) {
            initListData(true);
        }
    }

    /**
     * Takes the keyword from the search box, not from fragmentInfo. If the box is empty, nothing
     * is sent. Otherwise keyword, columnId and pageNum are posted under a loading dialog, and the
     * reply arrives in httpRequestDidFinish.
     */
    public void initListData(boolean clear) {
        String kw = searchEditText.getText().toString();
        // With an empty box no request is made. onRefreshComplete still runs so a pull gesture
        // does not leave the indicator spinning.
        if (AppsCommonUtil.stringIsEmpty(kw)) {
            showToast(AppsCommonUtil.getString(getActivity(), R.string.str_keyword_empty),1500);
            dataListView.onRefreshComplete();
        } else {
            // currentKeyword changes only when a request is actually sent, so onItemClick passes
            // on the keyword of the last search rather than unsent edits in the box.
            currentKeyword = searchEditText.getText().toString();
            
            // Stored in a field because the response handler runs later and decides from it
            // whether to drop the old rows.
            this.clear = clear;
            
            // The screen's own column id from fragmentInfo is sent along with the keyword.
            String columnId = fragmentInfo.getColumnId();
            
            if (clear) {
                currentPage = 0;
                currentPage = 0;
            }
            
            // pageNum is sent as one past currentPage, so a request after a reset sends 1.
            int page = currentPage + 1;
            
            Map<String, String> map = new HashMap<String, String>();
            map.put("keyword", currentKeyword);
            map.put("columnId", columnId);
            map.put("pageNum", page + "");

            // This fragment is the dialog's cancel listener. Cancelling the dialog goes to
            // onCancelLoadingDialog, which also cancels the request.
            showLoadingDialog(
                    AppsCommonUtil.getString(getActivity(), R.string.str_app_loading),
                    this);
            request.post(IDMainSearchAllFragment.this, "visitor/count.htm", map, "initListData");
        }
    }

    /*
     * HttpRequestDelegate method start
     */

    @Override
    public void httpRequestDidFinish(AppsHttpRequest request, String action,
            String responseData, String key) {
        final String json = AppsCommonUtil.replaceCallback(
                responseData, "null");

        // The response is parsed in the background callback. The list, the refresh indicator and
        // the dialog are touched only in the foreground callback.
        AppsSynCallback
                .call(new AppsSynCallback.BackgroundCallback() {
                    @Override
                    public Object callback() {
                        return AppsBaseDTO
                                .filterStatusResponse(json);
                    }
                },
                        new AppsSynCallback.ForegroundCallback() {
                            @Override
                            public void callback(Object object) {
                                if (object != null) {
                                    try {
                                        // If the parsed result is not a Map, this cast throws
                                        // before the rows are cleared, and the catch leaves the
                                        // old rows in place.
                                        @SuppressWarnings("unchecked")
                                        Map<String, Object> map = (Map<String, Object>) object;

                                        // Rows are cleared only after a response has been parsed
                                        // into a map. A failed request or a null result keeps the
                                        // rows already shown.
                                        if (clear) {
                                            dataSource.clear();
                                        }
                                        
                                        // For example, articleCount 5, designerCount 0, entCount 2
                                        // and societyCount 0 give two rows, types 1 and 3, so
                                        // tapping position 1 opens the enterprise list.
                                        Integer articleCount = AppsCommonUtil.objToInt(map.get("articleCount"));
                                        Integer designerCount = AppsCommonUtil.objToInt(map.get("designerCount"));
                                        Integer entCount = AppsCommonUtil.objToInt(map.get("entCount"));
                                        Integer societyCount = AppsCommonUtil.objToInt(map.get("societyCount"));
                                        
                                        // Rows are added in a fixed order: articles, designers,
                                        // enterprises, societies. A category with a count of 0
                                        // gets no row.
                                        if (articleCount != 0) {
                                            // Each row is a new AppsArticle whose only set field
                                            // is the type string that onItemClick switches on.
                                            AppsArticle article = new AppsArticle();
                                            article.setType("1");
                                            dataSource.add(article);
                                        }
                                        if (designerCount != 0) {
                                            AppsArticle article = new AppsArticle();
                                            article.setType("2");
                                            dataSource.add(article);
                                        }
                                        if (entCount != 0) {
                                            AppsArticle article = new AppsArticle();
                                            article.setType("3");
                                            dataSource.add(article);
                                        }
                                        if (societyCount != 0) {
                                            AppsArticle article = new AppsArticle();
                                            article.setType("4");
                                            dataSource.add(article);
                                        }
                                        
                                        // A single notification after all adds redraws the list
                                        // with its final rows.
                                        adapter.notifyDataSetChanged();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                
                                // This runs whether or not parsing produced a map.
                                dataListView.onRefreshComplete();
                                dismissLoading();
                            }
                        });
    }

    @Override
    public void httpRequestDidFail(AppsHttpRequest request, String action,
            String key) {
        // On failure the refresh is cancelled rather than completed, and the existing rows stay.
        dataListView.onCancelRefresh();
        dismissLoading();
        // A network failure shows an error toast for 1500, which a reply that fails to parse does
        // not.
        showToast(
                AppsCommonUtil.getString(getActivity(), R.string.str_app_loading_error),1500);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Row positions index dataSource directly, so the row order fixed in httpRequestDidFinish
        // decides which screen each position opens.
        AppsArticle article = dataSource.get(position);
        
        String type = article.getType();
        
        // Types must match those set in httpRequestDidFinish; an unknown type does nothing. Each
        // target screen gets the last searched keyword and is marked as opened from search.
        if (type.equals("1")) {
            IDMain2Level2Fragment nextFragment = new IDMain2Level2Fragment(
                    navigationFragment, R.id.fragment_content);
            nextFragment.fragmentInfo.setKeyword(currentKeyword);
            nextFragment.setIsFromSearch(true);
            navigationFragment.pushNext(nextFragment, true);
        } else if (type.equals("2")) { 
            IDMain3Level2DesignerListFragment nextFragment = new IDMain3Level2DesignerListFragment(
                    navigationFragment, R.id.fragment_content);
            nextFragment.fragmentInfo.setKeyword(currentKeyword);
            nextFragment.setIsFromSearch(true);
            navigationFragment.pushNext(nextFragment, true);
        } else if (type.equals("3")) { 
            IDMain3Level2EnterpriseListFragment nextFragment = new IDMain3Level2EnterpriseListFragment(
                    navigationFragment, R.id.fragment_content);
            nextFragment.fragmentInfo.setKeyword(currentKeyword);
            nextFragment.setIsFromSearch(true);
            navigationFragment.pushNext(nextFragment, true);
        } else if (type.equals("4")) { 
            // Only the society list is also given a fixed column id.
            String columnId = "23";
            IDMain3Level2SocietyListFragment nextFragment = new IDMain3Level2SocietyListFragment(
                    navigationFragment, R.id.fragment_content);
            nextFragment.fragmentInfo.setColumnId(columnId);
            nextFragment.fragmentInfo.setKeyword(currentKeyword);
            nextFragment.setIsFromSearch(true);
            navigationFragment.pushNext(nextFragment, true);
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by reference against the fields assigned in initView.
        if (v == backButton) {
            navigationFragment.pop();
        } else if (v == searchButton) {
            // The keyboard is hidden first. A search started here always clears the list.
            AppsCommonUtil.hideKeyboard(getActivity(), searchEditText.getWindowToken());
            initListData(true);
        } else if (v == loginButton) {
            // Both account buttons hand off to checkLogin and checkRegister; the results are not
            // used here.
            checkLogin();
        } else if (v == registerButton) {
            checkRegister();
        }
    }

    @Override
    public void onCancelLoadingDialog() {
        // Stops the pull indicator as well as the pending request.
        dataListView.onCancelRefresh();
        request.cancelRequest();
    }
}
