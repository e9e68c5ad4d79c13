/*
 * Fragment that takes its activity and fragment manager from a root fragment and implements the
 * weibo engine listener by only logging each callback through AppsLog.e.
 */
package com.drareno.base;

import com.drareno.utilities.AppsLog;
import com.drareno.weibo.AppsWeiboEngine;

public class AppsNormalFragment extends AppsFragment implements AppsWeiboEngine.AppsWeiboEngineListener {

    /**
     * root must be non-null; when root has no activity yet, manager stays unset while
     * navigationFragment still points at root.
     */
    public AppsNormalFragment(AppsRootFragment root, int containerId) {
        super(root.currentFragmentActivity, containerId);
        this.navigationFragment = root;
        this.currentFragmentActivity = root.currentFragmentActivity;
        if (this.currentFragmentActivity != null) {
            this.manager = this.currentFragmentActivity.getSupportFragmentManager();
        }
    }

    @Override
    public void oauthDidAuthorizeSuccess(Object weibo) {
        AppsLog.e("oauthDidAuthorizeSuccess", "| " + weibo);
    }

    @Override
    public void oauthDidNotAuthorize() {
        AppsLog.e("oauthDidNotAuthorize", "| ");
    }

    @Override
    public void oauthDidAuthorizeCancel() {
        AppsLog.e("onCancel", "onCancel");
    }

    @Override
    public void oauthDidAuthorizeError(Object err) {
        AppsLog.e("oauthDidAuthorizeError", err + " |");
    }

    @Override
    public void uCanShareHere() {
        AppsLog.e("uCanShareHere", "uCanShareHere");
    }

    @Override
    public void uShareSuccess() {
        AppsLog.e("uShareSuccess", "uShareSuccess");
    }

    @Override
    public void uShareFail() {
        AppsLog.e("uShareFail", "uShareFail");
    }

}
