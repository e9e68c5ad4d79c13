/*
 * A modal loading dialog showing a message beside a frame animation. show(String) sets the text
 * and starts the animation, dismiss stops it, and a back press cancels the dialog and notifies the
 * listener. The one-argument constructor uses the default theme and leaves the listener null.
 */
package com.drareno.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.utilities.AppsLog;

public class AppsLoadingDialog extends Dialog {
	public interface AppsLoadingDialogListener{
		public void onCancelLoadingDialog();
	}
	
    private TextView loadingTextView;
	private String message;
	private ImageView loadingImageView;
	
	private AppsLoadingDialogListener listener;
	
	public AppsLoadingDialog(Context context, AppsLoadingDialogListener listener) {
		super(context, R.style.LoadingDialog);
		this.listener = listener;
	}
	public AppsLoadingDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views are looked up only here, and this runs on the first show, so they stay null
		// until then.
		setContentView(R.layout.apps_loading_dialog);
		loadingTextView = (TextView) findViewById(R.id.loadingTextView);
		loadingImageView = (ImageView) findViewById(R.id.progressImageView);
		loadingTextView.setText(message);
		// Touches outside do not close it; only back or dismiss() do.
		this.setCanceledOnTouchOutside(false);
	}
	public void show(String content){
		// Stored before super.show() because the first show runs onCreate, which copies it into
		// the text view; a later show sets the text itself, since onCreate runs only once.
		message = content;
		super.show();
		loadingTextView.setText(message);
		// The cast requires the image's background to be an AnimationDrawable.
		AnimationDrawable loadingBackground = (AnimationDrawable) loadingImageView.getBackground();
		loadingBackground.start();
	}
	@Override
	public void dismiss() {
		AppsLog.e("111 111", isShowing()+" |");
		// The guard also covers a dismiss before any show, when loadingImageView is still null.
		if(isShowing()){
			AnimationDrawable loadingBackground = (AnimationDrawable) loadingImageView.getBackground();
			loadingBackground.stop();
			super.dismiss();
		}
	}
	@Override
	public void onBackPressed() {
		// Super cancels the dialog first; the listener is told afterwards.
		super.onBackPressed();
		if(listener != null){
			listener.onCancelLoadingDialog();
		}
	}
}
