/*
 * Activity that builds its root fragment by reflection from intent extras and pushes it into its
 * own container layout. onResume refreshes the title from the fragment info, and the hardware back
 * key follows the same path as the back button. The menu key is consumed or passed on according to
 * a stored config flag.
 */
package com.drareno.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.drareno.R;
import com.drareno.utilities.AppsLocalConfig;
import com.drareno.utilities.AppsLog;
import com.drareno.utilities.AppsReflectionUtil;

import java.lang.reflect.Method;

public class AppsFragmentContainerActivity extends AppsFragmentActivity {

    public AppsFragmentContainerActivity() {
    }

    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate binds the bar views from this layout before init pushes the root
        // fragment into R.id.fragment_content.
        super.onCreate(savedInstanceState, R.layout.activity_fragment_container);
        this.init();
    }

    public void onResume() {
        super.onResume();
        super.initTitle();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Forwards container lifecycle calls to the current fragment; does nothing before a fragment
     * has been set.
     */
    public void onContainerResume() {
        if (this.currentFragment != null) {
            this.currentFragment.onResume();
        }
    }

    public void onContainerPause() {
        if (this.currentFragment != null) {
            this.currentFragment.onPause();
        }
    }

    public void init() {
        // Requires intent extras; a null extras bundle fails here, outside the try. "fragment"
        // must name an AppsRootFragment class with a no-argument constructor.
        String className = super.getIntent().getExtras().getString("fragment");
        String customizedTabId = super.getIntent().getExtras().getString("customizedTabId");
        String sysTabName = super.getIntent().getExtras().getString("sysTabName");
        String homePage = super.getIntent().getExtras().getString("homePage");
        String title = super.getIntent().getExtras().getString("title");
        String keyword = super.getIntent().getExtras().getString("keyword");
        // getInt yields 0 when "index" is absent.
        this.index = super.getIntent().getExtras().getInt("index");
        // Filled before the fragment exists so onResume's initTitle has a title.
        super.initFragmentInfo(customizedTabId, className, title, sysTabName, homePage);
        try {
            Class<?> clazz = Class.forName(className);
            Object object = clazz.newInstance();
            this.rootFragment = (AppsRootFragment) object;
            // The activity is handed over reflectively before setBundle and pushRoot run. Any
            // failure in this block, such as an unknown class, a failed cast or a missing method,
            // is only printed.
            Method method = AppsReflectionUtil.getDeclaredMethod(object,
                    "setCurrentFragmentActivity", AppsFragmentActivity.class);
            method.invoke(object, this);
            Bundle bundle = new Bundle();
            bundle.putString("fragment", className);
            bundle.putString("customizedTabId", customizedTabId);
            bundle.putString("sysTabName", sysTabName);
            bundle.putString("homePage", homePage);
            bundle.putString("title", title);
            bundle.putString("keyword", keyword);
            bundle.putInt("index", this.index);
            this.rootFragment.setBundle(bundle);
            this.rootFragment.pushRoot(R.id.fragment_content, true, bundle);
            // getParent is non-null only when this activity is embedded in another; that parent is
            // then cast to AppsFragmentActivity.
            Activity activity = this.getParent();
            if (activity != null) {
                AppsFragmentActivity parentActivity = ((AppsFragmentActivity) activity);
                super.setFragmentContainerActivityListener(parentActivity);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Does not call the superclass version, so the back key never closes the activity directly; at
     * the root it only shows the exit dialog.
     */
    public void onBackPressed() {
        super.back();
        if (this.currentFragment != null) {
            this.currentFragment.onBackPressed();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Consumes the menu key (returns true) unless the stored flag, false by default, is
            // set.
            boolean isInDiscuss = (Boolean) AppsLocalConfig.readConfig(this,
                    "iDesign.data", "IsInDiscuss", false, 2);
            AppsLog.e("isInDiscuss", isInDiscuss + "");
            return !isInDiscuss;
        }
        return super.onKeyDown(keyCode, event);
    }
}
