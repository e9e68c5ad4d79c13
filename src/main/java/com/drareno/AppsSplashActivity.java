/*
 * Shows a lead image, waits about two seconds on background threads, then compares the app_version
 * string with the version saved in local config. If they differ, guideHandler saves the current
 * version and shows a four-page guide gallery. If they match, homeHandler opens the home layout
 * activity with a homePage extra and finishes the splash. The Handlers are created in field
 * initializers during construction on the main thread, so the worker thread's messages are handled
 * there. The guide adapter's register and skip callbacks also lead to the home activity, and
 * onDestroy recycles the bitmaps on a background thread.
 */
package com.drareno;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drareno.activity.IDRegisterActivity;
import com.drareno.adapters.IDSplashAdapter;
import com.drareno.home_page.layout15.Home_PageLayout15FragmentActivity;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsLocalConfig;
import com.drareno.utilities.AppsLog;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.views.AppsGallery;
import com.drareno.vo.AppsDataInfo;

import java.util.ArrayList;
import java.util.List;

public class AppsSplashActivity extends AppsPredoActivity 
	implements AppsGallery.AppsGalleryListener,IDSplashAdapter.IDSplashAdapterListener {
	
	private AppsGallery gallery;
	private IDSplashAdapter adapter;
	private LinearLayout containerLayout;
	private ImageView imageView;
	/**
	 * Written by the delay thread and polled by the decision thread; volatile makes the write
	 * visible to the polling loop.
	 */
	private volatile boolean direct = false;
	private Bitmap splashBitmap = null;
	/**
	 * Guide page bitmaps, filled only by guideHandler and recycled in onDestroy.
	 */
	private List<Bitmap> dataSource = new ArrayList<Bitmap>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		gallery = (AppsGallery) findViewById(R.id.gallery);
		imageView = AppsUIFactory.defaultFactory().findImageViewById(this,R.id.imageView);
		
		splashBitmap = AppsImageFactory.getInstance().getBitmap(this, R.drawable.leadpage);
		imageView.setBackgroundDrawable(new BitmapDrawable(splashBitmap));
		
		containerLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.containerLayout,null);
		gallery.setVisibility(View.GONE);
		containerLayout.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.VISIBLE);
		
		// Delay in milliseconds before the splash can move on.
		final int delay = 2000;
		new Thread(){
			@Override
			public void run() {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				direct = true;
			}
		}.start();
		
		new Thread(){
			@Override
			public void run() {
				// The layout is read before waiting, so this lookup overlaps the two-second delay.
				final String homePageLayout = AppsDataInfo.getInstance(AppsSplashActivity.this).getHomePageLayout();
				// Waits until the delay thread sets direct, looking again every 20 ms.
				while(!direct){
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				String currentVersion = AppsCommonUtil.getString(AppsSplashActivity.this, R.string.app_version);
				String savedVersion = (String) AppsLocalConfig.readConfig(AppsSplashActivity.this, "iDesign.data", "version", "", 5);
				// A saved value of "" (the default when nothing is stored) also counts as
				// different. For example, app_version "2.0" against saved "1.0" shows the guide,
				// while "2.0" against "2.0" goes straight home.
				boolean firstInstalled = !AppsCommonUtil.isEqual(currentVersion, savedVersion);

				// On the guide path the message carries no obj; only homeHandler reads obj.
				Message message = new Message();
				if(firstInstalled){
					guideHandler.sendMessage(message);
				}else{
					message.obj = homePageLayout;
					homeHandler.sendMessage(message);
				}
			}
		}.start();
	}
	
	/**
	 * Also reached from splashAdapterDidSkip, so both routes share the isFinishing check and the
	 * finish call.
	 */
	final Handler  homeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Nothing opens once the user has left the splash with Back.
			if(isFinishing()) return;
			String homePageLayout = (String)msg.obj;
			
			Intent intent = new Intent(AppsSplashActivity.this, Home_PageLayout15FragmentActivity.class);
			intent.putExtra("homePage", homePageLayout);
			AppsSplashActivity.this.startActivity(intent);
			
			AppsSplashActivity.this.finish();
		}
	};
	
	final Handler  guideHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(isFinishing()) return;
			String currentVersion = AppsCommonUtil.getString(AppsSplashActivity.this, R.string.app_version);
			// The version is saved before the guide appears, so the next launch goes home even if
			// the user leaves the guide partway.
			AppsLocalConfig.saveConfig(AppsSplashActivity.this, "iDesign.data", "version", currentVersion, 5,true);
			
			dataSource.clear();
			dataSource.add(AppsImageFactory.getInstance().getBitmap(AppsSplashActivity.this, R.drawable.splash1));
			dataSource.add(AppsImageFactory.getInstance().getBitmap(AppsSplashActivity.this, R.drawable.splash2));
			dataSource.add(AppsImageFactory.getInstance().getBitmap(AppsSplashActivity.this, R.drawable.splash3));
			dataSource.add(AppsImageFactory.getInstance().getBitmap(AppsSplashActivity.this, R.drawable.splash4));
			
			adapter = new IDSplashAdapter(AppsSplashActivity.this,0, 0, dataSource);
			adapter.setListener(AppsSplashActivity.this);
			gallery.setVisibility(View.VISIBLE);
			containerLayout.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
			gallery.setAdapter(adapter);
			gallery.setListener(AppsSplashActivity.this);
			// An alpha of 1.0 keeps pages that are not selected fully opaque.
			gallery.setUnselectedAlpha(1.0f);
		}
	};
	
	@Override
	public void onDestroy() {
		// The bitmaps are recycled on a separate thread after super.onDestroy. Guide bitmaps stay
		// in dataSource after recycling.
		super.onDestroy();
		
		new Thread(){
			@Override
			public void run() {
				if(splashBitmap!=null && !splashBitmap.isRecycled()){
					splashBitmap.recycle();
					splashBitmap = null;
				}
				if(dataSource.size()>0){	
					for(int i=0;i<dataSource.size();i++){
						Bitmap temp = dataSource.get(i);
						if(temp!=null && !temp.isRecycled()){
							temp.recycle();
						}
					}
				}
				// Only requests a collection; the VM may ignore it.
				System.gc();
			}
		}.start();
	}
	
	// ------------------------------------------------------------
	// AppsGalleryListener
	// ------------------------------------------------------------
	@Override
	public void appsGalleryWillDisappear(AppsGallery appsGallery) {
	}
	
	/**
	 * Opens the home activity and then the register activity on top of it. The splash is finished,
	 * so leaving registration returns to home.
	 */
	@Override
	public void splashAdapterDidRegister(IDSplashAdapter splashAdapter) {
		final String homePageLayout = AppsDataInfo.getInstance(this).getHomePageLayout();
		final Intent intent = new Intent(AppsSplashActivity.this, Home_PageLayout15FragmentActivity.class);
		intent.putExtra("homePage", homePageLayout);
		AppsSplashActivity.this.startActivity(intent);
		
		// 到注册界面
		final Intent intent2 = new Intent(this, IDRegisterActivity.class);
		startActivity(intent2);
		this.finish();
	}
	
	@Override
	public void splashAdapterDidSkip(IDSplashAdapter splashAdapter) {
		final String homePageLayout = AppsDataInfo.getInstance(this).getHomePageLayout();
		// Logs the layout value with a trailing " |" so an empty or null value still shows in the
		// log.
		AppsLog.e("homePageLayout", homePageLayout+" |");
		Message message = new Message();
		message.obj = homePageLayout;
		homeHandler.sendMessage(message);
	}
		
}
