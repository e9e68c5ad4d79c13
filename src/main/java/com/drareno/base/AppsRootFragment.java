/*
 * Root of a fragment navigation stack held in one container. Each push hands the new fragment this
 * stack's navigationFragment and containerId, replaces the container content with it, and
 * increments currentIndex; popToRoot later unwinds that count one back-stack pop at a time. The
 * class-name variants build the fragment by reflection and link it to this root and the hosting
 * activity first. The pushMore and pushNext variants also set fromMore, so the depth is counted on
 * navigationFragment instead. pushRoot must run first, so that this fragment becomes its own
 * navigationFragment with a depth of 0.
 */
package com.drareno.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsLog;
import com.drareno.utilities.AppsReflectionUtil;
import com.drareno.vo.AppsFragmentInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsRootFragment extends AppsFragment
{
    protected int currentPage = 0;
    protected int totalPage = 0;
    /**
     * Holds its own copy of the entries passed to setFragmentList.
     */
    public List<AppsFragmentInfo> fragmentList = new ArrayList<AppsFragmentInfo>();

    public AppsRootFragment()
    {
        super();
    }

    public AppsRootFragment(AppsFragmentActivity fragmentActivity,int containerId)
    {
        super(fragmentActivity,containerId);
    }

    /**
     * Replaces the container content with newFragment and gives it this fragment's
     * navigationFragment and containerId; a null fragment is ignored. When fromMore is set, the
     * depth is counted on navigationFragment, which must then be an AppsRootFragment or the cast
     * throws. Otherwise the depth is counted on this fragment. currentIndex rises even when
     * addStackTag is false.
     */
    public void push(AppsFragment newFragment,boolean addStackTag,Bundle bundle)
    {
        if(newFragment!=null)
        {
            setFromMore(fromMore,newFragment);

            // This overwrites any navigationFragment the caller set. Fragments pushed through
            // pushMore or pushNext therefore end up with this fragment's own navigationFragment,
            // which equals this only after pushRoot.
            newFragment.navigationFragment = navigationFragment;
            newFragment.containerId = containerId;

            newFragment.setBundle(bundle);

            super.replace(this.containerId,newFragment,addStackTag);
            if(fromMore)
                ((AppsRootFragment)navigationFragment).currentIndex ++;
            else
                currentIndex ++;
        }
    }
    /**
     * Same as the overload above, except that no bundle is set on newFragment.
     */
    public void push(AppsFragment newFragment, boolean addStackTag)
    {
        if(newFragment!=null)
        {
            setFromMore(fromMore,newFragment);

            newFragment.navigationFragment = navigationFragment;
            newFragment.containerId = containerId;
            super.replace(this.containerId,newFragment,addStackTag);
            if(fromMore)
                ((AppsRootFragment)navigationFragment).currentIndex ++;
            else
                currentIndex ++;
        }
    }
    /**
     * Builds the fragment from its class name, which requires a no-argument constructor, and calls
     * its setRootFragment and setCurrentFragmentActivity methods by reflection before pushing.
     * addStackTag is not used; the push always passes true. Any exception, such as an unknown
     * class or a type that is not an AppsFragment, is printed and null is returned.
     */
    public AppsFragment push(String fragmentClass,boolean addStackTag,Bundle bundle)
    {
        AppsFragment newFragment = null;
        try
        {
            Class<?> clazz = Class.forName(fragmentClass);
            Object obj = clazz.newInstance();
            Method setRootFragMethod = AppsReflectionUtil.getDeclaredMethod(obj,"setRootFragment",AppsRootFragment.class);
            Method setFragmentActivityMethod = AppsReflectionUtil.getDeclaredMethod(obj,"setCurrentFragmentActivity",AppsFragmentActivity.class);
            setRootFragMethod.invoke(obj, this);
            setFragmentActivityMethod.invoke(obj,currentFragmentActivity);
            newFragment = (AppsFragment)obj;
            newFragment.setRootFragment(this);
            push(newFragment,true,bundle);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            newFragment = null;
        }
        return newFragment;
    }
    /**
     * Works like push with a class name, but first sets this fragment's fromMore and makes this
     * the new fragment's navigationFragment. The push therefore adds to navigationFragment's
     * currentIndex, and addStackTag is again replaced by true.
     */
    public AppsFragment pushMore(String fragmentClass,boolean addStackTag,Bundle bundle)
    {
        AppsFragment newFragment = null;
        try
        {
            Class<?> clazz = Class.forName(fragmentClass);
            Object obj = clazz.newInstance();
            Method setRootFragMethod = AppsReflectionUtil.getDeclaredMethod(obj,"setRootFragment",AppsRootFragment.class);
            Method setFragmentActivityMethod = AppsReflectionUtil.getDeclaredMethod(obj,"setCurrentFragmentActivity",AppsFragmentActivity.class);
            setRootFragMethod.invoke(obj, this);
            setFragmentActivityMethod.invoke(obj,currentFragmentActivity);
            newFragment = (AppsFragment)obj;
            fromMore = true;
            newFragment.setContainerId(containerId);
            newFragment.setFromMore(fromMore,newFragment);
            newFragment.navigationFragment = this;
            push(newFragment,true,bundle);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            newFragment = null;
        }
        return newFragment;
    }
    /**
     * The instance form of the method above, where the caller supplies the fragment. A null
     * fragment causes a caught NullPointerException and a null return.
     */
    public AppsFragment pushMore(AppsFragment newFragment, boolean addStackTag, Bundle bundle)
    {
        try
        {
            newFragment.setRootFragment(this);
            newFragment.setCurrentFragmentActivity(currentFragmentActivity);
            fromMore = true;
            newFragment.setContainerId(containerId);
            newFragment.setFromMore(fromMore,newFragment);
            newFragment.navigationFragment = this;
            push(newFragment,true,bundle);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            newFragment = null;
        }
        return newFragment;
    }

    /**
     * Same set-up as pushMore with a class name, except that addStackTag is passed through to
     * push.
     */
    public AppsFragment pushNext(String fragmentClass,boolean addStackTag,Bundle bundle)
    {
        AppsFragment newFragment = null;
        try
        {
            Class<?> clazz = Class.forName(fragmentClass);
            Object obj = clazz.newInstance();
            Method setRootFragMethod = AppsReflectionUtil.getDeclaredMethod(obj,"setRootFragment",AppsRootFragment.class);
            Method setFragmentActivityMethod = AppsReflectionUtil.getDeclaredMethod(obj,"setCurrentFragmentActivity",AppsFragmentActivity.class);
            setRootFragMethod.invoke(obj, this);
            setFragmentActivityMethod.invoke(obj,currentFragmentActivity);
            newFragment = (AppsFragment)obj;
            fromMore = true;
            newFragment.setContainerId(containerId);
            newFragment.setFromMore(fromMore,newFragment);
            newFragment.navigationFragment = this;
            push(newFragment,addStackTag,bundle);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            newFragment = null;
        }
        return newFragment;
    }

    /**
     * The instance form of pushNext, without a bundle. Any failure, including a null fragment,
     * returns null.
     */
    public AppsFragment pushNext(AppsFragment newFragment, boolean addStackTag)
    {
        try
        {
            newFragment.setRootFragment(this);
            newFragment.setCurrentFragmentActivity(currentFragmentActivity);
            fromMore = true;
            newFragment.setContainerId(containerId);
            newFragment.setFromMore(fromMore,newFragment);
            newFragment.navigationFragment = this;
            push(newFragment,addStackTag);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            newFragment = null;
        }
        return newFragment;
    }

    /**
     * Makes this fragment the bottom of its own stack: it becomes its own navigationFragment, is
     * placed in containId, and the depth resets to 0. The bundle is not used.
     */
    public void pushRoot(int containId,boolean addStackTag,Bundle bundle)
    {
        this.navigationFragment = this;
        this.containerId = containId;
        super.replace(this.containerId, this,addStackTag);
        currentIndex = 0;
    }

    /**
     * Pops one back-stack entry for each counted push; for example, after three pushes it calls
     * popBackStack three times. This relies on currentIndex matching the number of back-stack
     * entries those pushes added.
     */
    public void popToRoot()
    {
        while (currentIndex>0)
        {
            currentIndex--;
            manager.popBackStack();
        }
        currentIndex = 0;
    }
    public boolean isRoot()
    {
        return currentIndex==0;
    }

    /**
     * Replaces the list's contents rather than the reference, so code holding fragmentList sees
     * the update. A null argument throws from addAll after the old entries have already been
     * cleared.
     */
    public void setFragmentList(List<AppsFragmentInfo> fragmentList)
    {
        this.fragmentList.clear();
        this.fragmentList.addAll(fragmentList);
    }

    ////////////////////////////////for page////////////////////////////////////
    public void filterPageInfo(Map<String, Object> map)
    {
        // Stores page counts in this class's currentPage and totalPage using ceiling division: 7
        // records at 3 per page give 7/3+1 = 3 pages. A -1 value or a zero pageSize leaves the
        // affected field as it was.
        if (map != null)
        {
            Integer totalRecord;
            Integer pageNum;
            Integer pageSize;
            totalRecord = AppsCommonUtil.objToInt(map.get("totalRecord"));
            pageNum = AppsCommonUtil.objToInt(map.get("pageNum"));
            pageSize = AppsCommonUtil.objToInt(map.get("pageSize"));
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
     * Returns pageNum without storing it, or 0 when the map is null or pageNum is -1.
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
     * Returns the page count by the same ceiling rule, or 0 when it cannot be worked out.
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

    ////////////////////////////////////////////LOGOUT NOTIFICATION////////////////////////////////
    public void didReceiveLogoutNotification()
    {

    }
    /**
     * Passing true registers logoutBroadcastReceiver for the RECEIVE_LOGOUT_NOTIFICATION action,
     * and false unregisters it from the activity, so calls should come in pairs. Any exception,
     * such as unregistering a receiver that was never registered or calling while detached from an
     * activity, is printed and swallowed.
     */
    public void registerLogoutBoradcastReceiver(boolean registerState)
    {
        try
        {
            if (registerState)
            {
                IntentFilter myIntentFilter = new IntentFilter();
                myIntentFilter.addAction("RECEIVE_LOGOUT_NOTIFICATION");
                AppsCommonUtil.registerOwnReceiver(getActivity(), logoutBroadcastReceiver, myIntentFilter);
            }
            else
            {
                getActivity().unregisterReceiver(logoutBroadcastReceiver);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * One instance per fragment, so register and unregister act on the same object. Only the
     * logout action reaches didReceiveLogoutNotification, an empty hook for subclasses.
     */
    private BroadcastReceiver logoutBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals("RECEIVE_LOGOUT_NOTIFICATION"))
            {
                didReceiveLogoutNotification();
            }
        }
    };

}
