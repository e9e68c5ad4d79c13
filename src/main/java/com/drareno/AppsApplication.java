/*
 * Keeps a static reference to the running Application and sets up the Baidu map engine when the
 * process starts, then destroys that engine in onTerminate. Other code reaches this object through
 * getInstance, which returns null until onCreate has run. The nested listener turns engine network
 * and permission callbacks into toasts. It also clears m_bKeyRight when permission error 300
 * arrives, so other code can read whether the map key was accepted.
 */
package com.drareno;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

public class AppsApplication extends Application {

	public static AppsApplication mInstance = null;
	/**
	 * Starts true and is set false only by MyGeneralListener on permission error 300.
	 */
	public boolean m_bKeyRight = true;	
	public BMapManager mBMapManager = null;
	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		initEngineManager(this);
	}
	
	@Override
	public void onTerminate() {
		if(mBMapManager!=null){
			mBMapManager.destroy();
			mBMapManager = null;
		}
		super.onTerminate();
	}	
	
	public void initEngineManager(Context context) {
		// An existing manager is reused, but init is called again on every call.
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		// A false return only shows a toast; later errors come through MyGeneralListener.
		if (!mBMapManager.init("YOUR_BAIDU_MAP_KEY",new MyGeneralListener())) {
			Toast.makeText(AppsApplication.getInstance().getApplicationContext(), 
					"BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}
	}
	
	public static AppsApplication getInstance(){
		return mInstance;
	}
	
	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	public static class MyGeneralListener implements MKGeneralListener {
		
		@Override
		public void onGetNetworkState(int iError) {
			// Only codes 2 and 3 show a toast; any other code is ignored.
			if (iError == 2) {
				Toast.makeText(AppsApplication.getInstance().getApplicationContext(), "您的网络出错啦！",
					Toast.LENGTH_LONG).show();
			}
			else if (iError == 3) {
				Toast.makeText(AppsApplication.getInstance().getApplicationContext(), "输入正确的检索条件！",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// Only code 300 is handled; other permission codes change nothing.
			if (iError == 300) {
				//授权Key错误：
				Toast.makeText(AppsApplication.getInstance().getApplicationContext(), 
						"请在 DemoApplication.java文件输入正确的授权Key！", Toast.LENGTH_LONG).show();
				AppsApplication.getInstance().m_bKeyRight = false;
			}
		}
	}
}
