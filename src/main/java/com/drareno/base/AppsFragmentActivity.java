/*
 * Base activity for a stack of fragments rooted at rootFragment. The two-argument onCreate binds
 * the back button, title and navigation bar from the given layout. The activity then acts as the
 * listener through which fragments set titles, show or hide the bar, add custom bar views and
 * record the current fragment. Back presses go to the root fragment, which pops one level or, at
 * the root, asks before finishing. A single loading-dialog reference and a single toast reference
 * are kept, and each show call replaces them.
 */
package com.drareno.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.activity.IDLoginActivity;
import com.drareno.activity.IDRegisterActivity;
import com.drareno.common.IDSessionCenter;
import com.drareno.views.AppsLoadingDialog;
import com.drareno.views.AppsToast;
import com.drareno.vo.AppsFragmentInfo;

public class AppsFragmentActivity extends FragmentActivity implements AppsLoadingDialog.AppsLoadingDialogListener,
        View.OnClickListener, AppsFragmentContainerActivityListener, AppsFragment.AppsFragmentListener {

    protected int index;
    /**
     * Stays null unless the launching intent carries a non-null "homePage" string extra.
     */
    public String homePage;

    /**
     * Holds at most the latest loading dialog; showLoadingDialog dismisses the previous one before
     * replacing it, and finish dismisses it if it is still showing.
     */
    protected AppsLoadingDialog loginDialog;
    protected AppsFragmentContainerActivityListener listener;
    protected AppsToast toast;

    protected TextView titleTextView;

    protected RelativeLayout navigationBarLayout;

    protected AppsFragmentInfo fragmentInfo;

    protected Button backButton;

    /**
     * Set by fragments through appsFragmentSetCurrentFragment; every use in this class checks it
     * for null first.
     */
    protected AppsFragment currentFragment;

    /**
     * While null, back() and initNavigationBar do nothing.
     */
    public AppsRootFragment rootFragment = null;

    /**
     * Binds no views, so the view fields stay null; methods such as showBack or setTitle need the
     * two-argument variant or a subclass that binds the views itself.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (super.getIntent().getExtras() != null
                && super.getIntent().getExtras().getString("homePage") != null) {
            this.homePage = super.getIntent().getExtras().getString("homePage");
        }
    }

    public void onCreate(Bundle savedInstanceState, int layout) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initTheViews, because findViewById searches it, and
        // initTheListeners must come after, because it uses backButton.
        this.setContentView(layout);
        if (super.getIntent().getExtras() != null
                && super.getIntent().getExtras().getString("homePage") != null) {
            this.homePage = super.getIntent().getExtras().getString("homePage");
        }
        initTheViews();
        initTheListeners();
    }

    public void initTheViews() {
        this.backButton = (Button) super.findViewById(R.id.backButton);
        this.titleTextView = (TextView) super.findViewById(R.id.titleTextView);
        this.navigationBarLayout = (RelativeLayout) super.findViewById(R.id.navigationBarLayout);
        // Gives subclasses the bound bar through the initNavBar hook, which is empty here.
        initNavBar(this.navigationBarLayout);
    }

    public void initTheListeners() {
        backButton.setOnClickListener(this);
    }

    public void initTabBar(LinearLayout view) {
    }

    public void initNavBar(RelativeLayout view) {

    }

    public void showLoadingDialog(String message, AppsLoadingDialog.AppsLoadingDialogListener listener) {
        // Only the newest dialog is kept, so any earlier one is closed first rather than left open
        // without a reference.
        this.dismissLoading();
        this.loginDialog = new AppsLoadingDialog(this, listener);
        this.loginDialog.show(message);
    }

    public void dismissLoading() {
        if (this.loginDialog != null) {
            this.loginDialog.dismiss();
        }
    }

    public void showLoadingToast(String message, AppsToast.AppsToastListener listener) {
        // Replaces the stored toast without dismissing the earlier one, so dismissToast reaches
        // only the most recent toast.
        this.toast = new AppsToast(this, listener);
        this.toast.showLoading(message);
    }

    public void showToast(String message, int interval) {
        this.toast = new AppsToast(this);
        this.toast.showInDelay(message, interval);
    }

    public void showToast(String message, int interval, AppsToast.AppsToastListener listener) {
        this.toast = new AppsToast(this, listener);
        this.toast.showInDelay(message, interval);
    }

    public void dismissToast() {
        if (this.toast != null) {
            this.toast.dismiss();
        }
    }

    public void onCancelLoadingDialog() {
    }

    /**
     * The container subclass sets this to its parent activity when it is embedded in one.
     */
    public void setFragmentContainerActivityListener(AppsFragmentContainerActivityListener listener) {
        this.listener = listener;
    }

    /**
     * Pops one fragment while fragments sit above the root; at the root it shows the exit
     * confirmation instead.
     */
    public void back() {
        if (this.rootFragment != null) {
            if (!this.rootFragment.isRoot()) {
                this.rootFragment.pop();
            } else {
                exit();
            }
        }
    }

    /**
     * The back button is visible only when the root is not at its root level, for example after
     * one push. The bar is shown in both branches, with the title taken from the current
     * fragment's info.
     */
    public void initNavigationBar() {
        if (this.rootFragment != null) {
            if (!this.rootFragment.isRoot()) {
                showBack(true);
            } else {
                showBack(false);
            }
            if (!this.rootFragment.isRoot()) {
                showNavigationBar(true);
                if (this.currentFragment != null) {
                    setTitle(this.currentFragment.fragmentInfo.getTitle());
                }
            } else {
                showNavigationBar(true);
                if (this.currentFragment != null) {
                    setTitle(this.currentFragment.fragmentInfo.getTitle());
                }
            }
        }
    }

    public void showBack(boolean b) {
        this.backButton.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    public void showNavigationBar(boolean b) {
        this.navigationBarLayout.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    public void showTabBar(boolean flag) {
    }

    /**
     * The "no" button has a null listener and only closes the dialog; "yes" calls the finish
     * override below.
     */
    public void exit() {
        new AlertDialog.Builder(this).setMessage(getString(R.string.str_exit))
                .setNegativeButton(R.string.str_no, null)
                .setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    public void initTitle() {
        // An empty title is shown when no fragment info has been set.
        titleTextView.setText(fragmentInfo == null ? "" : fragmentInfo.getTitle());
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    /**
     * Reuses an existing info object and overwrites all five fields on every call.
     */
    public void initFragmentInfo(String tabId, String className, String title, String sysColumnName, String homePage) {
        if (this.fragmentInfo == null) {
            this.fragmentInfo = new AppsFragmentInfo();
        }
        this.fragmentInfo.setCustomizeTabId(tabId);
        this.fragmentInfo.setClassName(className);
        this.fragmentInfo.setTitle(title);
        this.fragmentInfo.setSysTabName(sysColumnName);
        this.fragmentInfo.setHomePage(homePage);
    }

    public void finish() {
        // Closes a showing loading dialog so it is not left attached to the finishing window.
        if (this.loginDialog != null && this.loginDialog.isShowing()) {
            this.loginDialog.dismiss();
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // back() runs first, so the fragment notified is whatever currentFragment holds after
            // the pop.
            back();
            if (this.currentFragment != null) {
                this.currentFragment.onBackPressed();
            }
        }
    }

    /**
     * Fragment Container Activity Listener
     */

    @Override
    public void appsFragmentContainerActivitySetTitle(String title) {
        titleTextView.setText(title);
    }

    @Override
    public void appsFragmentContainerActivityResumeTitle() {
        this.initTitle();
    }

    @Override
    public void appsFragmentSetTitle(AppsFragment fragment, String title) {
        titleTextView.setText(title);
    }

    @Override
    public void appsFragmentSetCustomLayout(int layout) {
        // The inflated view is added over the bar at full size; existing children are kept, so
        // repeated calls stack views.
        View view = LayoutInflater.from(this).inflate(layout, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        navigationBarLayout.addView(view, params);
    }

    @Override
    public View appsFragmentGetNavigationView() {
        return navigationBarLayout;
    }

    @Override
    public void appsFragmentInitNavigationBar(AppsFragment fragment) {
        this.initNavigationBar();
    }

    @Override
    public void appsFragmentSetCurrentFragment(AppsFragment fragment) {
        this.currentFragment = fragment;
    }

    /**
     * The argument is ignored; the stored fragment is returned.
     */
    @Override
    public AppsFragment appsFragmentGetCurrentFragment(AppsFragment fragment) {
        return this.currentFragment;
    }

    @Override
    public void appsFragmentShowNavigationBar(AppsFragment fragment, boolean show) {
        this.showNavigationBar(show);
    }

    /**
     * Returns true when logged in; otherwise starts the login screen and returns false.
     */
    public boolean checkLogin() {
        boolean result = true;
        if (!IDSessionCenter.isLogin(this)) {
            Intent intent = new Intent(this, IDLoginActivity.class);
            startActivity(intent);
            result = false;
        }
        return result;
    }

    /**
     * Opposite sense from checkLogin: returns true only when not logged in and the register screen
     * was started.
     */
    public boolean checkRegister() {
        boolean result = false;
        if (!IDSessionCenter.isLogin(this)) {
            Intent intent = new Intent(this, IDRegisterActivity.class);
            startActivity(intent);
            result = true;
        }
        return result;
    }

}
