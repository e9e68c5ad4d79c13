/*
 * Base for the app's fragments. It passes navigation-bar, title and current-fragment calls to an
 * AppsFragmentListener, which onCreate takes from the host activity. Dialog and toast calls go to
 * currentFragmentActivity and are skipped when it is null. Fragment transactions and back-stack
 * pops use manager, which is set only when an activity arrives through the two-argument
 * constructor or setCurrentFragmentActivity, so those methods need one of these first.
 * currentIndex counts navigation depth for pop and popLevel.
 */
package com.drareno.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drareno.activity.IDLoginActivity;
import com.drareno.activity.IDRegisterActivity;
import com.drareno.common.IDSessionCenter;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsImageLoader;
import com.drareno.utilities.AppsLocalConfig;
import com.drareno.utilities.AppsLog;
import com.drareno.views.AppsLoadingDialog;
import com.drareno.views.AppsToast;
import com.drareno.vo.AppsFragmentInfo;

/**
 * * @ClassName: AppsFragment
 * * @Description: 根Fragment父类
 */
public class AppsFragment extends AppsBaseFragment implements View.OnClickListener,AppsHttpRequest.AppsHttpRequestListener,AppsToast.AppsToastListener, AppsLoadingDialog.AppsLoadingDialogListener{
	/***Fragement 基本信息**/
	public AppsFragmentInfo fragmentInfo=new AppsFragmentInfo();
	/** 宿主Activity **/
	protected AppsFragmentActivity currentFragmentActivity;
	/** 管理器 **/
	protected FragmentManager manager;
	/** 异步请求请 **/
	protected AppsHttpRequest request=new AppsHttpRequest();
	/** 主Fragment **/
	protected AppsRootFragment navigationFragment;
	/** Fragment是否被销毁 **/
	public boolean isDestroyed=false;
	/** Fragment监听事件 **/
	protected AppsFragmentListener fragmentListener;
	/** 刷新Fragment监听事件 **/
	private AppsRefreshFragmentListener refreshFragmentListener;
	/** 是否是由更多进入的Fragment **/
	protected boolean fromMore=false;
	/** Fragment顺序标示 主要用于导航功能 **/
	public int currentIndex=-1;
	/** 图片下载器 **/
	protected AppsImageLoader imageLoader = new AppsImageLoader();
	

	/**
	 * The no-argument constructor leaves manager null until setCurrentFragmentActivity is called.
	 */
	public AppsFragment(){}
	/**
	 * Reads the fragment manager from the given activity; a null activity leaves it unset.
	 */
	public AppsFragment(AppsFragmentActivity currentFragmentActivity, int containerId){
		this.currentFragmentActivity = currentFragmentActivity;
		this.containerId=containerId;
		if(this.currentFragmentActivity != null) manager = currentFragmentActivity.getSupportFragmentManager();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns what Fragment returns, which is null, so subclasses override this to supply a
		// view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must implement AppsFragmentListener, or this cast throws
		// ClassCastException when the fragment is created.
		setFragmentListener((AppsFragmentListener) getActivity());
		
		// Reset on each create, so the flag that onDestroy sets does not stay true for a new
		// creation.
		isDestroyed=false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from a popped fragment makes this one current again
		// and redraws the bar for it.
		setCurrentFragment(this);
		initNavigationBar();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// System.gc only asks the runtime to collect; it runs on a new thread so onDestroy does
		// not wait for it.
		new Thread(){
			public void run() {
				System.gc();
			};
		}.start();
		// Marks the instance as gone and clears its position, so later reads of isDestroyed or
		// currentIndex show that.
		isDestroyed=true;
		currentIndex=-1;
		
		/**不可以评论**/
		AppsLocalConfig.saveConfig(getActivity(), "iDesign.data", "IsInDiscuss", false, 2,true);

	}
	
	/** Fragment Resume时指引回调 **/
	public void onFragmentResume(){}
	/** Fragment Pause时指引回调 **/
	public void onFragmentPause(){}
	
	// #region 弹出框
	
	/**
	 * @Title: showLoadingDialog
	 * @Description: 显示带进度的通知
	 */
	public void showLoadingDialog(String info, AppsLoadingDialog.AppsLoadingDialogListener listener) {
		// Does nothing when no host activity has been set; each toast and dismiss call below uses
		// the same guard.
		if(currentFragmentActivity != null) currentFragmentActivity.showLoadingDialog(info, listener);
	}

	/**
	 * @Title: showLoadingToast
	 * @Description: 显示带进度的Toast
	 */
	public void showLoadingToast(String info, AppsToast.AppsToastListener listener) {
		if(currentFragmentActivity != null) currentFragmentActivity.showLoadingToast(info,listener);
	}
	
	/**
	 * @Title: showToast
	 * @Description: 显示消息
	 */
	public void showToast(String info, int time) {
		if(currentFragmentActivity != null) currentFragmentActivity.showToast(info, time);
	}
	
	/**
	 * @Title: showToast
	 * @Description: 显示消息，并带监听事件
	 */
	public void showToast(String info, int time, AppsToast.AppsToastListener listener) {
		if(currentFragmentActivity != null) currentFragmentActivity.showToast(info, time, listener);
	}
	
	/**
	 * @Title: dismissLoading
	 * @Description: 关闭显示带进度的通知
	 */
	public void dismissLoading(){
		if (currentFragmentActivity != null) currentFragmentActivity.dismissLoading();
		// The log line is written even when there is no host activity.
		AppsLog.e("this.currentFragmentActivity", currentFragmentActivity + ":dismiss");
	}
	
	/**
	 * @Title: dismissToast
	 * @Description: 关闭消息
	 */
	public void dismissToast(){
		if (currentFragmentActivity != null) currentFragmentActivity.dismissToast();
	}

	// #endregion
	
	/**
	 * @Title: setCurrentFragmentActivity
	 * @Description: 设置宿主Activity
	 * @param baseApp
	 * @return void
	 */
	public void setCurrentFragmentActivity(AppsFragmentActivity baseApp) {
		currentFragmentActivity = baseApp;
		// Also takes manager from the new activity. Passing null clears the activity but keeps the
		// old manager.
		if (currentFragmentActivity != null) manager=currentFragmentActivity.getSupportFragmentManager();
	}
	
	public void setCurrentFragment(AppsFragment fragment) {
		if (fragmentListener != null) fragmentListener.appsFragmentSetCurrentFragment(fragment);
	}
	
	public boolean isCurrentFragment() {
		// True only when the listener reports this very instance, compared by reference; false
		// when no listener is set.
		if (fragmentListener != null) if (fragmentListener.appsFragmentGetCurrentFragment(this) == this) {
			return true;
		}
		return false;
	}
	
	/**
	 * @Title: setBundle
	 * @Description: 初始Bundle化数据
	 * @param @param savedInstanceState
	 * @return void
	 */
	public void setBundle(Bundle savedInstanceState) {		
		// A null bundle leaves fragmentInfo as it was. A missing key sets its field to null, since
		// Bundle.getString returns null then.
		if (savedInstanceState != null) {
			String className = savedInstanceState.getString("fragment");
			String customizeTabId = savedInstanceState.getString("customizedTabId");
			String sysTabName=savedInstanceState.getString("sysTabName");
			String homePage=savedInstanceState.getString("homePage");
			String title=savedInstanceState.getString("title");
			String keyword=savedInstanceState.getString("keyword");
			String recordId=savedInstanceState.getString("recordId");
			
			this.fragmentInfo.setClassName(className);
			this.fragmentInfo.setCustomizeTabId(customizeTabId);
			this.fragmentInfo.setSysTabName(sysTabName);
			this.fragmentInfo.setHomePage(homePage);
			this.fragmentInfo.setTitle(title);
			this.fragmentInfo.setKeyword(keyword);
			// The value stored under recordId goes into the column id.
			this.fragmentInfo.setColumnId(recordId);
		}
	}

	/**
	 * @Title: replace
	 * @Description: 设置一个fragment平滑的切换到另外一个fragment
	 * @param @param currentFragmentId
	 * @param @param fragment
	 * @return void
	 */
	public void replace(final int currentFragmentId, AppsFragment fragment, boolean dropFragment) {
		// manager must already be set. The new fragment takes the place of whatever is in the
		// container with that id.
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.replace(currentFragmentId, fragment);
		// With dropFragment true the change joins the back stack, so back or pop undoes it;
		// otherwise it cannot be popped.
		if (dropFragment) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}
	
	public void replace(final int currentFragmentId, AppsFragment fragment, boolean dropFragment,boolean isRoot,boolean animation) {
		FragmentTransaction transaction = manager.beginTransaction();
		
		// With animation false the switch uses TRANSIT_NONE instead of the open transition.
		if(animation) transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		else
		{
			transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		}
		
		transaction.replace(currentFragmentId, fragment);
		
		if (dropFragment) transaction.addToBackStack(null);
		transaction.commit();
	}

	
	/**
	 * @Title: remove
	 * @Description: 移除Fragment
	 * @param @param fragment
	 * @return void
	 */
	public void remove(AppsFragment fragment) {
		// remove and detach each commit a single-step transaction on manager without adding it to
		// the back stack.
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.remove(fragment);
		transaction.commit();
	}
	
	/**
	 * @Title: detach
	 * @Description: fragment处于detach状态，instance状态不变，如果其次又有个动作，则会状态由detach转为attach
	 * @param @param fragment
	 * @return void
	 */
	public void detach(AppsFragment fragment) {
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.detach(fragment);
		transaction.commit();
	}

	public void setRootFragment(AppsRootFragment rootFragment){
		navigationFragment=rootFragment;
	}
	
	public void setFromMore(boolean fromMore,AppsFragment nextFragment){
		this.fromMore=fromMore;
		// Only when fromMore is true does the next fragment get this fragment's navigation
		// fragment.
		if(this.fromMore)
			nextFragment.navigationFragment=this.navigationFragment;
	}
	
	/**
	 * @Title: setNavigationFragment
	 * @Description:主Fragment 
	 * @param @param navigationFrgment
	 * @return void
	 */
	public void setNavigationFragment(AppsRootFragment navigationFrgment){
		this.navigationFragment = navigationFrgment;
	}
	
	/**
	 * @Title: setFragmentListener
	 * @Description: Fragment事件创建监合理
	 * @param @param fragmentListener
	 * @return void
	 */
	public void setFragmentListener(AppsFragmentListener fragmentListener){
		this.fragmentListener = fragmentListener;
	}
	
	/**
	 * @Title: back
	 * @Description: 回退
	 * @return void
	 */
	public void back(){
		// Pops one back-stack entry but leaves currentIndex unchanged, unlike pop.
		manager.popBackStack();
	}
	
	/**
	 * @Title: pop
	 * @Description: 回退一个页面
	 * @return void
	 */
	public void pop(){
		// Lowers currentIndex before each pop to keep it in step with the stack.
		currentIndex--;
		manager.popBackStack();
	}
	
	/**
	 * @Title: popLevel
	 * @Description: 回退几个页面
	 * @param @param level
	 * @return void
	 */
	public void popLevel(int level){
		// Stops early once currentIndex reaches 0. From index 2 with level 5 it pops twice and
		// ends at 0.
		for (int i = 0; i < level; i++) {
			if(currentIndex == 0) break;
			currentIndex--;
			manager.popBackStack();
		}
	}
	
	/**
	 * @Title: initNavigationBar
	 * @Description: 初始化标题
	 * @return void
	 */
	public void initNavigationBar(){
		if (fragmentListener != null) {
			fragmentListener.appsFragmentInitNavigationBar(this);
		}
	}
	
	/**
	 * @Title: showNavigationBar
	 * @Description: Fragment是否显示导航
	 * @param @param isShow
	 * @return void
	 */
	public void showNavigationBar(boolean isShow){
		if (fragmentListener != null) {
			fragmentListener.appsFragmentShowNavigationBar(this,isShow);
		}
	}
	
	/**
	 * @Title: setTitle
	 * @Description: 设置Title
	 * @param @param title
	 * @return void
	 */
	public void setTitle(String title){
		if (fragmentListener != null) {
			fragmentListener.appsFragmentSetTitle(this,title);
		}
	}
	
	/**
	 * @Title: getNavigationView
	 * @Description: 返回导航视图
	 * @return View
	 */
	public View getNavigationView(){		
		// Returns null when no listener is set.
		return fragmentListener != null ? fragmentListener.appsFragmentGetNavigationView(): null;
	}
	
	/**
	 * @Title: setCustomLayout
	 * @Description: 设置自定义界面
	 * @param @param customLayout
	 * @return void
	 */
	public void setCustomLayout(int customLayout){
		if (fragmentListener != null) {
			fragmentListener.appsFragmentSetCustomLayout(customLayout);
		}
	}

	/**
	 * @Title: setAppsRefreshFragment
	 * @Description: 设置刷新Fragment监听
	 * @return void
	 */
	public void setAppsRefreshFragment(AppsRefreshFragmentListener refreshFragmentListener) {
		this.refreshFragmentListener= refreshFragmentListener;
	}

	@Override
	public void onClick(View arg0) {}


	/**
	 * Returns true when a session exists; otherwise it starts the login screen and returns false,
	 * so callers go on only on true.
	 */
	public boolean checkLogin() {
		boolean ok = false;
		
		if (!IDSessionCenter.isLogin(getActivity())) {
			Intent intent = new Intent(getActivity(), IDLoginActivity.class);
			getActivity().startActivity(intent);
		}
		else
		{
			ok = true;
		}
		
		return ok;
	}
	
	/** 未登录时打开注册页面并返回true **/
	public boolean checkRegister() {
		boolean ok = false;
		
		// The opposite sense to checkLogin: a logged-in user gets false and no screen is started.
		if (!IDSessionCenter.isLogin(getActivity())) {
			Intent intent = new Intent(getActivity(), IDRegisterActivity.class);
			getActivity().startActivity(intent);
			ok = true;
		}
		else
		{
			ok = false;
		}
		
		return ok;
	}
	
	/**
	 * @ClassName: AppsFragmentListener
	 * @Description: 导航事件监合理
	 */
	public interface AppsFragmentListener{
		/**
		 * Host-side callbacks. isCurrentFragment asks appsFragmentGetCurrentFragment for the
		 * current fragment and compares the answer with itself.
		 */
		public void appsFragmentInitNavigationBar(AppsFragment fragment);
		public void appsFragmentSetTitle(AppsFragment baseFragment,String title);
		public void appsFragmentShowNavigationBar(AppsFragment baseFragment,boolean isShow);
		public View appsFragmentGetNavigationView();
		public void appsFragmentSetCustomLayout(int customLayout);
		public void appsFragmentSetCurrentFragment(AppsFragment fragment);
		public AppsFragment appsFragmentGetCurrentFragment(AppsFragment baseFragment);
	}
	
	/**
	 * * @ClassName: AppsRefreshFragmentListener
	 * * @Description: 刷新Fragment界面事件
	 */
	public interface AppsRefreshFragmentListener{
		/**
		 * Receives the fragment that called sendRefreshNotification.
		 */
		public void appsRefreshFragment(AppsFragment fragment);
	}


	/**
	 * Empty defaults for the request, toast and dialog callbacks; subclasses override the ones
	 * they use.
	 */
	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action, String data, String key) {
		
	}


	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
		
	}


	@Override
	public void onCancelToast() {
		AppsLog.e("onCancelToast", "===11");
	}


	@Override
	public void onCancelLoadingDialog() {
		AppsLog.e("onCancelLoadingDialog", "===11");
	}
	
	@Override
	public void toastDidCancelled() {

	}

	/**
	 * 发送通知更新对应的Fragment
	 * @Title: sendRefreshNotification 
	 *
	 */
	public void sendRefreshNotification() {
		// Without a refresh listener set through setAppsRefreshFragment, this does nothing.
		if (this.refreshFragmentListener != null ) {
			this.refreshFragmentListener.appsRefreshFragment(this);
		}
	}
	
	/**
	 * 
	 * @Title: onBackPressed 
	 * @Description: 监听 手机上对 返回按键 
	 *
	 */
	public void onBackPressed() {
		
	}
}
