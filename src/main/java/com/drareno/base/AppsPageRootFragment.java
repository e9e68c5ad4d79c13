/*
 * Base fragment for paged, searchable screens. It turns a map holding totalRecord, pageNum and
 * pageSize into current and total page counts, and finds the login and register buttons, search
 * box and two logo views by id in a view the caller passes in. Clicks on the two buttons go to
 * checkLogin and checkRegister. The init methods must run on the inflated layout before the fields
 * they fill are read: hideSearchView and getKeyword cope with a missing layout, but clearLogoView
 * does not.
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

public class AppsPageRootFragment extends AppsRootFragment implements KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener, AppsFragment.AppsRefreshFragmentListener
{
    /**
     * These two fields hide the currentPage and totalPage of AppsRootFragment. Code in this class,
     * including the overriding filterPageInfo, reads and writes these copies, while superclass
     * code that names the fields uses its own.
     */
    protected int currentPage = 0;
    protected int totalPage = 0;
    protected boolean clear = true;
    /**
     * initSearchView sets this from fragmentInfo, and keywordChanged compares it with
     * previousKeyword. Both start as "", so keywordChanged returns false until one of them is
     * reassigned.
     */
    protected String currentKeyword = "";
    protected String previousKeyword = "";
    public LinearLayout welcomeLayout,sessionLayout;
    public RelativeLayout searchLayout;
    public TextView welcomeTextView;
    public Button loginButton,registerButton;
    public EditText searchEditText;

    public AppsImageView logoImageView1;
    public AppsImageView logoImageView2;

    public AppsPageRootFragment()
    {
        super();
    }

    public AppsPageRootFragment(AppsFragmentActivity fragmentActivity,int containerId)
    {
        super(fragmentActivity,containerId);
    }

    /**
     * Updates currentPage and totalPage from the map. A field is left unchanged when its inputs
     * come back as -1 from objToInt or when pageSize is 0, which also avoids division by zero. A
     * null map changes nothing and logs nothing.
     */
    public void filterPageInfo(Map<String, Object> map)
    {
        if (map != null)
        {
            Integer totalRecord;
            Integer pageNum;
            Integer pageSize;
            totalRecord = AppsCommonUtil.objToInt(map.get("totalRecord"));
            pageNum = AppsCommonUtil.objToInt(map.get("pageNum"));
            pageSize = AppsCommonUtil.objToInt(map.get("pageSize"));
            // Ceiling division: 25 records at 10 per page leave a remainder, giving 25/10+1 = 3
            // pages, while 20 records divide evenly into 2.
            if(totalRecord!=-1 && pageSize!=-1 && pageSize!=0)
            {
                if(totalRecord%pageSize==0)
                {
                    totalPage = totalRecord / pageSize;
                }
                else
                {
                    totalPage = totalRecord / pageSize + 1;
                }
            }
            if(pageNum!=-1)
            {
                currentPage = pageNum;
            }
            AppsLog.e("PageInfo", "(" + currentPage + ","
                    + totalPage + ")");
        }
    }
    /**
     * Works out pageNum the same way filterPageInfo does but returns it instead of storing it. It
     * returns 0 for a null map or when pageNum is -1, and never touches currentPage.
     */
    public Integer filterCurrentPageInfo(Map<String, Object> map)
    {
        Integer pageNum;
        if(map==null)
        {
            pageNum = 0;
        }
        else
        {
            pageNum = AppsCommonUtil.objToInt(map.get("pageNum"));
            if(pageNum==-1)
            {
                pageNum = 0;
            }
        }
        return pageNum;
    }
    /**
     * Applies the same page-count rule as filterPageInfo but returns the result instead of storing
     * it. The result is 0 when the map is null, when either value is -1, or when pageSize is 0.
     */
    public Integer filterTotalPageInfo(Map<String, Object> map)
    {
        Integer totalPageValue = 0;
        if(map==null)
        {
            totalPageValue = 0;
        }
        else
        {
            Integer totalRecord;
            Integer pageSize;
            totalRecord = AppsCommonUtil.objToInt(map.get("totalRecord"));
            pageSize = AppsCommonUtil.objToInt(map.get("pageSize"));
            if(totalRecord!=-1 && pageSize!=-1 && pageSize!=0)
            {
                if(totalRecord%pageSize==0)
                {
                    totalPageValue = totalRecord / pageSize;
                }
                else
                {
                    totalPageValue = totalRecord / pageSize + 1;
                }
            }
        }
        return totalPageValue;
    }

    /**
     * Fills the session fields from the given view. A logged-in user sees the welcome layout and a
     * logged-out user sees the session layout, and the two are always set to opposite visibility.
     */
    public void initSessionView(View view)
    {
        if(view==null)
        {
            return;
        }
        welcomeTextView = AppsUIFactory.defaultFactory().findTextViewById(view,R.id.welcomeTextView);
        // The buttons receive this fragment as the third argument, and dispatchOnClick matches
        // clicks against these exact instances, so they must be looked up here first.
        loginButton = AppsUIFactory.defaultFactory().findButtonById(view,R.id.loginButton,this);
        registerButton = AppsUIFactory.defaultFactory().findButtonById(view,R.id.registerButton,this);
        welcomeLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(view,R.id.welcomeLayout,null);
        sessionLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(view,R.id.sessionLayout,null);
        searchLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(view,R.id.searchLayout,null);

        final boolean isLoginSuc = IDSessionCenter.isLogin(getActivity());
        // Both layouts are used without a null check, so the view must contain sessionLayout and
        // welcomeLayout.
        sessionLayout.setVisibility(isLoginSuc?View.GONE:View.VISIBLE);
        welcomeLayout.setVisibility(isLoginSuc?View.VISIBLE:View.GONE);
    }

    /**
     * Copies the pending keyword from fragmentInfo into currentKeyword, and into the search box if
     * it is not empty. It then sets fragmentInfo's keyword to "" so that a later call does not
     * apply it again.
     */
    public void initSearchView(View view)
    {
        if(view==null)
        {
            return;
        }
        searchEditText = AppsUIFactory.defaultFactory().findEditTextById(view,R.id.searchEditText);
        String keyword = fragmentInfo.getKeyword();
        currentKeyword = keyword;
        if(!AppsCommonUtil.stringIsEmpty(keyword))
        {
            searchEditText.setText(keyword);
            fragmentInfo.setKeyword("");
        }
    }

    /**
     * Passing true hides the search bar. Nothing happens if initSessionView has not found
     * searchLayout.
     */
    public void hideSearchView(boolean value)
    {
        if (searchLayout != null)
        {
            searchLayout.setVisibility(value ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Reads the live text of the search box rather than currentKeyword, and returns "" before
     * initSearchView has run.
     */
    public String getKeyword()
    {
        if (searchEditText != null)
        {
            return searchEditText.getText().toString();
        }
        else
        {
            return "";
        }
    }

    /**
     * Any failure, such as a view of another type failing the AppsImageView cast, is printed and
     * swallowed, so either logo field may stay null.
     */
    public void initLogoView(View view)
    {
        if(view==null)
        {
            return;
        }
        try
        {
            logoImageView1 = (AppsImageView)AppsUIFactory.defaultFactory().findViewById(view, R.id.logoImageView1);
            logoImageView2 = (AppsImageView)AppsUIFactory.defaultFactory().findViewById(view, R.id.logoImageView2);
            Integer ID = AppsCommonUtil.objToInt(fragmentInfo.getColumnId());
            AppsLog.e("ID", ID + "");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Needs both logo fields set by initLogoView, because neither is checked for null.
     */
    public void clearLogoView()
    {
        logoImageView1.setBackgroundDrawable(null);
        logoImageView2.setImageViewBackgroundDrawable(null);
    }
    /**
     * Compares by identity against the buttons stored by initSessionView, and ignores any other
     * view.
     */
    public void dispatchOnClick(View view)
    {
        if(view==loginButton)
        {
            checkLogin();
        }
        else if(view==registerButton)
        {
            checkRegister();
        }
    }

    /**
     * Does nothing here; subclasses may override it to react to keyboard state.
     */
    @Override
    public void onKeyboardStateChanged(int state)
    {

    }

    /**
     * Calls equals on currentKeyword, so currentKeyword must be non-null when this runs.
     */
    public boolean keywordChanged()
    {
        return !currentKeyword.equals(previousKeyword);
    }

    @Override
	public void onResume()
	{
		super.onResume();
	}

    /**
     * An empty refresh callback that subclasses may override.
     */
    @Override
    public void appsRefreshFragment(AppsFragment fragment)
    {
    }
}
