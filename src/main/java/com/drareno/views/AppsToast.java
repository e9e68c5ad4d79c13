/*
 * Shows a modal message dialog in one of two modes: showLoading shows a spinner and the back key
 * can cancel it, while showInDelay has no spinner and closes itself after a timeout. Each show
 * method stores the message and the mode before calling show, because onCreate reads both fields
 * to fill the layout.
 */
package com.drareno.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drareno.R;

public class AppsToast extends Dialog {
	private AppsToastListener listener;
	private ProgressBar progressBar;
	private TextView toastTextView;
	private String message;
	private boolean goneProgressBar=false;
	
	public AppsToast(Context context) {
		super(context,R.style.Toast);
	}

	public AppsToast(Context context,AppsToastListener toastListener){
		super(context, R.style.Toast);
		this.listener = toastListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.apps_toast_dialog);
		this.toastTextView = (TextView)this.findViewById(R.id.toastTextView);
		this.toastTextView.setText(this.message);
		
		this.progressBar = (ProgressBar)this.findViewById(R.id.progressBar);
		this.progressBar.setVisibility(goneProgressBar?View.GONE:View.VISIBLE);
		this.setCancelable(!goneProgressBar);
		this.setCanceledOnTouchOutside(false);
	}

    public void showLoading(String message){
    	this.message = message;
    	this.goneProgressBar=false;
        super.show();
    }
    
    /**
     * showTimeout is in milliseconds for postDelayed, and the Handler posts to the calling
     * thread's looper. When it fires, toastDidCancelled runs even if the dialog was already
     * closed.
     */
    public void showInDelay(String message,int showTimeout){
    	this.message = message;
      this.goneProgressBar=true;
      
    	Handler handle=new Handler(); 
    	handle.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(isShowing()){
					dismiss();
				}
				if(listener!=null){
					listener.toastDidCancelled();
				}
			}
		}, showTimeout);
    	super.show();
    }

    @Override
	public void dismiss() {
    	if(this.isShowing()){
    		super.dismiss();
    	}
	}
    
	/**
	 * In delay mode the dialog is not cancelable, so the back key neither closes it nor reaches
	 * onCancelToast.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(this.goneProgressBar)
			return;
		if(listener!=null){
			listener.onCancelToast();
		}
	}

	public interface AppsToastListener{
		void onCancelToast();
		void toastDidCancelled();
	}
}
