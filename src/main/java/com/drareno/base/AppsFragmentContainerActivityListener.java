/*
 * Callback interface through which a fragment container changes or restores its title.
 */
package com.drareno.base;

/** 
 * @ClassName: AppsFragmentContainerActivityListener 
 * @Description: 更改title等接口
 */
public interface AppsFragmentContainerActivityListener {
	public void appsFragmentContainerActivitySetTitle(String title);
	public void appsFragmentContainerActivityResumeTitle();
}
