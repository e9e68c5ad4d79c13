/*
 * Base activity whose onCreate starts IDUpdateService each time an activity extending it is
 * created.
 */
package com.drareno;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drareno.service.IDUpdateService;

public class AppsPredoActivity extends Activity {
	
	// ------------------------------------------------------------
	// Base
	// ------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initApp();
	}
	
	public void initApp(){
		Intent intent = null;
		// 启动更新服务
		intent = new Intent();
		intent.setClass(this, IDUpdateService.class);
		this.startService(intent);
	}
	
	/**
	 * Always returns null here.
	 */
	public String isFromPushNotification(){
		return null;
	}
	
}
