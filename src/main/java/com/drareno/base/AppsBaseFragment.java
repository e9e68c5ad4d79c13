/*
 * Fragment base that holds a container view id for subclasses, set through setContainerId.
 */
package com.drareno.base;

import android.support.v4.app.Fragment;

/**
 * @ClassName: AppsBaseFragment
 * @Description: Fragment基类
 */
public class AppsBaseFragment extends Fragment {
	/** 容器ID的 **/
	protected int containerId;
	
	public void setContainerId(Integer containerId){
		this.containerId=containerId;
	}
}
