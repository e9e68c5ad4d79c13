/*
 * Hosts the home tabs in a TabHost backed by a LocalActivityManager. Each entry of the
 * AppsDataInfo home page tab list becomes an AppsFragmentContainerActivity, started with that
 * entry's fragment class, ids and titles. The unread-message count lives in the UN_READ_MESSAGE
 * entry: refreshUnReadCount asks the server, httpRequestDidFinish stores the count and broadcasts
 * RECEIVE_MESSAGE_NOTIFICATION, and messageReceiver reads the count back to retitle the fourth
 * tab. showPhotoOptions starts a pick-or-capture then crop flow that ends in onActivityResult with
 * a broadcast of the saved file.
 */
package com.drareno.home_page.layout15;

import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.TabHost;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.base.AppsFragmentContainerActivity;
import com.drareno.base.AppsTabFragmentContainerActivity;
import com.drareno.common.IDSessionCenter;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsAudioPlayer;
import com.drareno.utilities.AppsDateUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsLocalConfig;
import com.drareno.utilities.AppsPushBand;
import com.drareno.vo.AppsArticle;
import com.drareno.vo.AppsDataInfo;
import com.drareno.vo.AppsFragmentInfo;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页: 五个标签, 每个标签是一个 AppsFragmentContainerActivity
 */
public class Home_PageLayout15FragmentActivity extends AppsTabFragmentContainerActivity implements AppsHttpRequest.AppsHttpRequestListener {

	/**
	 * Given to showPhotoOptions and sent back unchanged as optionType in the result broadcast, so
	 * the receiver can tell which request it answers.
	 */
	private int photoOptionType;
	/**
	 * Set before the camera starts, so request 2 can find the captured file to crop; later
	 * replaced by the path of the saved bitmap.
	 */
	private String selectFilePath;
	/**
	 * The count now shown; messageReceiver compares the stored count with it to decide on the
	 * sound.
	 */
	private int unReadCount;
	private AppsHttpRequest request = new AppsHttpRequest();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_tabs);
		mHost = (TabHost) findViewById(android.R.id.tabhost);
		lam = new LocalActivityManager(this, false);
		// The manager gets the saved state before the TabHost uses it to start the tab activities.
		lam.dispatchCreate(savedInstanceState);
		mHost.setup(lam);
		List<AppsFragmentInfo> tabList = AppsDataInfo.getInstance(this).getHomePageTabList();
		for (int i = 0; i < tabList.size(); i++) {
			AppsFragmentInfo info = tabList.get(i);
			Intent intent = new Intent(this, AppsFragmentContainerActivity.class);
			intent.putExtra("fragment", info.getClassName());
			intent.putExtra("customizedTabId", info.getCustomizeTabId());
			intent.putExtra("sysTabName", info.getSysTabName());
			intent.putExtra("homePage", info.getHomePage());
			intent.putExtra("title", info.getTitle());
			intent.putExtra("keyword", info.getKeyword());
			intent.putExtra("index", i);
			mHost.addTab(mHost.newTabSpec(info.getSysTabName()).setIndicator(info.getTitle()).setContent(intent));
		}
		// Read before the server is asked, so the fourth tab shows the last stored count at once.
		unReadCount = (Integer) AppsLocalConfig.readConfig(this, "iDesign.data", "UN_READ_MESSAGE", 0, 1);
		showUnReadCount();
		IntentFilter filter = new IntentFilter("RECEIVE_MESSAGE_NOTIFICATION");
		registerReceiver(messageReceiver, filter);
		registerReceiver(refreshReceiver, new IntentFilter("RECEIVE_REFRESH_MESSAGE_NOTIFICATION"));
		refreshUnReadCount();
		// 检测版本
		AppsPushBand.getInstance(this).checkVersion();
	}

	@Override
	public void onDestroy() {
		// Both receivers registered in onCreate are unregistered here, so neither outlives the
		// activity.
		unregisterReceiver(messageReceiver);
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	public void selectHome() {
		mHost.setCurrentTab(0);
	}

	/**
	 * 未读消息数显示在个人中心标签上, 有新消息时提示音
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int count = (Integer) AppsLocalConfig.readConfig(context, "iDesign.data", "UN_READ_MESSAGE", 0, 1);
			// Example: stored count 3, unReadCount 1 and ShouldSound true play the sound, then
			// unReadCount becomes 3; a count that did not grow only updates the title.
			if (intent.getBooleanExtra("ShouldSound", false) && count > unReadCount) {
				AppsAudioPlayer.getInstance(context).playSound();
			}
			unReadCount = count;
			showUnReadCount();
		}
	};

	/**
	 * 登录或注册后从服务器取未读消息数
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshUnReadCount();
		}
	};

	private void refreshUnReadCount() {
		// Nothing is requested while logged out, so the stored count stays as it is.
		if (IDSessionCenter.isLogin(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("pageNum", "1");
			params.put("type", "society");
			params.put("memberId", IDSessionCenter.getCurrentMemberId(this));
			request.post(this, "visitor/designer/message/list.htm", params, "refreshUnReadCount");
		}
	}

	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action, String data, String key) {
		Map<String, Object> map = AppsArticle.toPageList(AppsCommonUtil.replaceCallback(data, "null"));
		// A msgCount that objToInt turns into -1 is ignored, and then nothing is stored or
		// broadcast.
		if (map != null && AppsCommonUtil.objToInt(map.get("msgCount")) != -1) {
			AppsLocalConfig.saveConfig(this, "iDesign.data", "UN_READ_MESSAGE", map.get("msgCount"), 1, true);
			Intent intent = new Intent("RECEIVE_MESSAGE_NOTIFICATION");
			// ShouldSound lets messageReceiver play the sound, but only when the new count is
			// higher than the one shown.
			intent.putExtra("ShouldSound", true);
			sendBroadcast(intent);
		}
	}

	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
	}

	private void showUnReadCount() {
		// Index 3 is the fourth tab, so the tab list needs at least four entries.
		TextView title = (TextView) mHost.getTabWidget().getChildTabViewAt(3).findViewById(android.R.id.title);
		String text = AppsDataInfo.getInstance(this).getHomePageTabList().get(3).getTitle();
		// Example: a title T with 2 unread shows "T(2)"; a count of 0 or less shows T alone.
		title.setText(unReadCount > 0 ? text + "(" + unReadCount + ")" : text);
	}

	/**
	 * 选择图片或拍照, 结果以 RECEIVE_PHOTO_RESULT 广播
	 */
	public void showPhotoOptions(int optionType) {
		// Stored now because the answer arrives later, in onActivityResult.
		photoOptionType = optionType;
		new AlertDialog.Builder(this).setItems(new String[] { "选择图片", "拍照" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					if (which == 0) {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
						intent.setType("image/*");
						// Request 1 picks from the gallery with the crop extras, so the result
						// carries the cropped bitmap.
						startActivityForResult(cropExtras(intent), 1);
					} else {
						selectFilePath = AppsImageFactory.getInstance().getStoragePath(Home_PageLayout15FragmentActivity.this,
								getPackageName() + "/cachedImages") + "/" + AppsDateUtil.getStringFromDate(new Date(), "yyyyMMddHHmmss") + ".jpg";
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(selectFilePath)));
						// Request 2 has the camera write to selectFilePath; onActivityResult then
						// sends that file to crop as request 3.
						startActivityForResult(intent, 2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Requests 1 and 3 both end in a cropped image, which cropExtras asks to be returned
			// in the "data" extra.
			if ((requestCode == 1 || requestCode == 3) && resultCode == RESULT_OK && data != null) {
				Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
				// 新的图库不返回 data, 从返回的 Uri 读取
				if (bitmap == null && data.getData() != null) {
					bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
				}
				if (bitmap != null) {
					selectFilePath = AppsImageFactory.getInstance().saveBitmap(this, bitmap, AppsDateUtil.timeStampString() + ".jpg");
					Intent intent = new Intent("RECEIVE_PHOTO_RESULT");
					// setPackage limits the broadcast to receivers in this app's package.
					intent.setPackage(getPackageName());
					intent.putExtra("optionType", photoOptionType);
					intent.putExtra("selectFilePath", selectFilePath);
					sendBroadcast(intent);
				}
			} else if (requestCode == 2 && resultCode == RESULT_OK) {
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(Uri.fromFile(new File(selectFilePath)), "image/*");
				startActivityForResult(cropExtras(intent), 3);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 裁剪为 320x320, 以 data 返回
	 */
	private Intent cropExtras(Intent intent) {
		// Aspect 1:1 with output 320 by 320 gives a square image 320 pixels wide.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		return intent;
	}
}
