/*
 * Shows the screen that follows a successful registration; its OK button broadcasts
 * RECEIVE_REFRESH_MESSAGE_NOTIFICATION to any registered receiver, then closes.
 */
package com.drareno.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.drareno.R;
import com.drareno.utilities.AppsUIFactory;

public class IDRegisterSuccessActivity extends IDRootActivity implements View.OnClickListener {
	
	private Button okButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_success);
		okButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.okButton, this);
	}
	
	@Override
	public void onClick(View v) {

		if(v==okButton){
			// An implicit broadcast carrying only the action string, with no extras.
			Intent intent = new Intent("RECEIVE_REFRESH_MESSAGE_NOTIFICATION");
			this.sendBroadcast(intent);
			this.finish();
		}
	}
}
