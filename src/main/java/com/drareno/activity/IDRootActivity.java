/*
 * Base activity for the screens here, handling requests and on-screen feedback. It holds one
 * request object, at most one tracked loading dialog and one tracked toast. Each show method
 * dismisses the current one before creating a replacement, so tracked toasts never stack.
 * onDestroy cancels the request and starts a thread that calls System.gc. The listener callbacks
 * here only log or do nothing, leaving subclasses to override onCancelToast.
 */
package com.drareno.activity;

import android.app.Activity;
import android.os.Bundle;

import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsLog;
import com.drareno.views.AppsLoadingDialog;
import com.drareno.views.AppsToast;

public class IDRootActivity extends Activity implements AppsLoadingDialog.AppsLoadingDialogListener,AppsToast.AppsToastListener{
	
	/**
	 * Created with the activity and shared by all its requests; subclasses pass themselves as the
	 * listener when posting.
	 */
	protected AppsHttpRequest request = new AppsHttpRequest();
	protected AppsLoadingDialog loginDialog;
	protected AppsToast toast;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A request still running answers no one once the screen is gone.
		request.cancelRequest();
		new Thread(){
			@Override
			public void run(){
				System.gc();
			}
		}.start();
	}
	
	// 查询loading
	public void showLoadingDialog(String msg,AppsLoadingDialog.AppsLoadingDialogListener listener){
		if(loginDialog!=null){
			this.dismissLoading();
		}
		loginDialog = new AppsLoadingDialog(this,listener);
		loginDialog.show(msg);
	}
	
    public void dismissLoading(){
    	if(loginDialog!=null){
    		loginDialog.dismiss();
    	}    	
    }
    
	// 加载或查询状态
	public void showLoadingToast(String msg,AppsToast.AppsToastListener listener){
		if(toast!=null){
			this.dismissToast();
		}
		toast = new AppsToast(this,listener);
		toast.showLoading(msg);
	}
	
	public void showToast(String msg,int after,AppsToast.AppsToastListener listener){
		if(toast!=null){
			this.dismissToast();
		}
		toast = new AppsToast(this,listener);
		toast.showInDelay(msg, after);
	}
	
	public void showToast(String msg,int after){
		if(toast!=null){
			this.dismissToast();
		}
		toast = new AppsToast(this);
		toast.showInDelay(msg, after);
	}
	
	// 关闭加载
    public void dismissToast(){
    	if(toast!=null){
    		toast.dismiss();
    	}
    }    
    
    /**
     * The default only logs; subclasses that send requests override it.
     */
    @Override
    public void onCancelToast() {
    	AppsLog.e("onCancelToast", "===11");
	}

	@Override
	public void onCancelLoadingDialog() {
		AppsLog.e("onCancelLoadingDialog", "===11");
	}

	@Override
	public void toastDidCancelled() {}

}
