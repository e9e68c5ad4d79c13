/*
 * Page fragment that derives paging state from response maps, fills a search box once from a
 * stored keyword, shows a login panel or a welcome panel depending on session state, and binds two
 * logo views. Login and register clicks are routed through dispatchOnClick.
 */
package com.drareno.base;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.common.IDSessionCenter;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsLog;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.views.AppsImageView;
import com.drareno.views.KeyboardListenRelativeLayout;

import java.util.Map;

public class AppsPageFragment extends AppsNormalFragment implements
        KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener,
        AppsFragment.AppsRefreshFragmentListener {

    /**
     * Both stay 0 until filterPageInfo finds usable values.
     */
    protected int currentPage = 0;
    protected int totalPage = 0;
    protected boolean clear = true;

    protected String currentKeyword = "";
    protected String previousKeyword = "";

    public EditText searchEditText;
    public RelativeLayout searchLayout;

    public AppsImageView logoImageView1;
    public AppsImageView logoImageView2;

    public LinearLayout welcomeLayout;
    public TextView welcomeTextView;
    public LinearLayout sessionLayout;
    public Button loginButton;
    public Button registerButton;

    public AppsPageFragment(AppsRootFragment root, int containerId) {
        super(root, containerId);
    }

    /**
     * A value of -1 from objToInt is treated as missing, and missing values leave the fields
     * unchanged. Pages are totalRecord/pageSize rounded up: 45 records at size 10 gives 45%10=5,
     * so 4+1=5 pages; 40 records gives exactly 4.
     */
    public void filterPageInfo(Map<String, Object> map) {
        if (map != null) {
            Integer total = AppsCommonUtil.objToInt(map.get("totalRecord"));
            Integer current = AppsCommonUtil.objToInt(map.get("pageNum"));
            Integer size = AppsCommonUtil.objToInt(map.get("pageSize"));
            // A pageSize of 0 is skipped so the division cannot fail.
            if (total != -1 && size != -1 && size != 0) {
                int num = total % size;
                if (num == 0) {
                    this.totalPage = total / size;
                } else {
                    this.totalPage = total / size + 1;
                }
            }
            if (current != -1) {
                this.currentPage = current;
            }
            AppsLog.e("PageInfo", "(" + this.currentPage + "," + this.totalPage + ")");
        }
    }

    /**
     * Returns 0 for a null map or a missing pageNum.
     */
    public Integer filterCurrentPageInfo(Map<String, Object> map) {
        Integer current = 0;
        if (map == null) {
            current = 0;
        } else {
            Integer temp = AppsCommonUtil.objToInt(map.get("pageNum"));
            if (temp != -1) {
                current = temp;
            }
        }
        return current;
    }

    /**
     * Same rounding-up rule as filterPageInfo, but it returns 0 instead of keeping an earlier
     * value when data is missing.
     */
    public Integer filterTotalPageInfo(Map<String, Object> map) {
        Integer total = 0;
        if (map == null) {
            total = 0;
        } else {
            Integer totalRecord = AppsCommonUtil.objToInt(map.get("totalRecord"));
            Integer pageSize = AppsCommonUtil.objToInt(map.get("pageSize"));
            if (totalRecord != -1 && pageSize != -1 && pageSize != 0) {
                int num = totalRecord % pageSize;
                if (num == 0) {
                    total = totalRecord / pageSize;
                } else {
                    total = totalRecord / pageSize + 1;
                }
            }
        }
        return total;
    }

    public void initSessionView(View rootView) {
        if (rootView != null) {
            this.welcomeTextView = AppsUIFactory.defaultFactory().findTextViewById(rootView, R.id.welcomeTextView);
            // The buttons are created with this fragment as their click listener argument.
            this.loginButton = AppsUIFactory.defaultFactory().findButtonById(rootView, R.id.loginButton, this);
            this.registerButton = AppsUIFactory.defaultFactory().findButtonById(rootView, R.id.registerButton, this);

            this.welcomeLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(rootView,
                    R.id.welcomeLayout, null);
            this.sessionLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(rootView,
                    R.id.sessionLayout, null);
            this.searchLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(rootView,
                    R.id.searchLayout, null);
            boolean session = IDSessionCenter.isLogin(this.getActivity());
            // The login panel shows when logged out and the welcome panel when logged in; never
            // both.
            this.sessionLayout.setVisibility(session ? View.GONE : View.VISIBLE);
            this.welcomeLayout.setVisibility(session ? View.VISIBLE : View.GONE);
        }
    }

    public void initSearchView(View rootView) {
        if (rootView != null) {
            this.searchEditText = AppsUIFactory.defaultFactory()
                    .findEditTextById(rootView, R.id.searchEditText);
            // The stored keyword is used only once: it is copied into the box and then cleared, so
            // a later call does not apply it again. currentKeyword still takes the value even when
            // it is empty.
            String keyword = this.fragmentInfo.getKeyword();
            this.currentKeyword = keyword;
            if (!AppsCommonUtil.stringIsEmpty(keyword)) {
                this.searchEditText.setText(keyword);
                this.fragmentInfo.setKeyword("");
            }
        }
    }

    public void hideSearchView(boolean hide) {
        if (this.searchLayout != null) {
            this.searchLayout.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    public String getKeyword() {
        // Returns "" until initSearchView has bound the box.
        return this.searchEditText != null ? this.searchEditText.getText()
                .toString() : "";
    }

    public void initLogoView(View rootView) {
        if (rootView != null) {
            // Any lookup or cast failure is caught and printed; the column ID is only logged.
            try {
                this.logoImageView1 = (AppsImageView) AppsUIFactory.defaultFactory().findViewById(rootView,
                        R.id.logoImageView1);
                this.logoImageView2 = (AppsImageView) AppsUIFactory.defaultFactory().findViewById(rootView,
                        R.id.logoImageView2);

                Integer ID = AppsCommonUtil.objToInt(this.fragmentInfo.getColumnId());
                AppsLog.e("ID", "" + ID);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void clearLogoView() {
        // initLogoView must have bound both views first.
        this.logoImageView1.setBackgroundDrawable(null);
        this.logoImageView2.setImageViewBackgroundDrawable(null);
    }

    /**
     * Sends the login button to checkLogin and the register button to checkRegister; other views
     * are ignored.
     */
    public void dispatchOnClick(View v) {
        if (v == this.loginButton) {
            this.checkLogin();
        } else if (v == this.registerButton) {
            this.checkRegister();
        }
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public void onKeyboardStateChanged(int state) {

    }

    public boolean keywordChanged() {
        // Plain string comparison between the current and previous keyword.
        return !this.currentKeyword.equals(this.previousKeyword);
    }

    @Override
    public void appsRefreshFragment(AppsFragment fragment) {
    }

}
