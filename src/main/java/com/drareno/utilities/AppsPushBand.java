/*
 * Sends device and app-version details to a visitor endpoint and, when the reply names a newer
 * version, offers an update dialog that opens the returned link. checkVersion builds the request
 * on a shared AppsHttpRequest with this singleton as the listener. httpRequestDidFinish parses the
 * reply on a worker thread through AppsSynCallback and shows the dialog on the thread that
 * delivered the reply. The context last passed to getInstance is held statically and is used for
 * the device id, the dialog and the browse intent.
 */
package com.drareno.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.drareno.R;
import com.drareno.vo.AppsBaseDTO;

import java.util.HashMap;
import java.util.Map;

/**
 * 版本检测类
 */
public class AppsPushBand implements AppsHttpRequest.AppsHttpRequestListener{
	private static Context applicationContext;
	private static AppsHttpRequest httpRequest = new AppsHttpRequest();
	private static AppsPushBand instance;
	private static boolean submitSuccess = false;
	private AppsPushBand() {}
	/**
	 * Every call replaces the stored context, even when the instance already exists, so the dialog
	 * and the intent use whichever context came last.
	 */
	public static AppsPushBand getInstance(Context context) {
		applicationContext = context;
		synchronized ("AppsPushBand") {
			if (instance == null)
				instance = new AppsPushBand();
		}
		return instance;
	}
	/**
	 * 检测版本
	 */
	public void checkVersion(){//推送带，检测当前版本
		// Each value defaults to an empty string, so if a lookup below throws, the later ones are
		// skipped but every key is still sent.
		String serialNumber = "";
		String model = "";
		String systemName = "";
		String system = "";
		try {
			serialNumber =  Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			model = Build.MODEL; // 手机型号
			systemName = Build.VERSION.RELEASE; // android系统版本号
			system = Build.VERSION.SDK; // SDK版本
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("version", AppsCommonUtil.getString(applicationContext, R.string.app_version));
		params.put("token", AppsDeviceUtil.getInstance().getIMEI(applicationContext));
		params.put("platform", AppsDeviceUtil.getInstance().getPlatform());
		params.put("system", system);
		params.put("systemName", systemName);
		params.put("model", model);
		// Location is always sent as fixed zeros; nothing here reads a position.
		params.put("latitude", "0.0");
		params.put("longitude", "0.0");
		params.put("serialNumber", serialNumber);
		AppsLog.e("-----", params+" -----");
		httpRequest.post(this, "visitor/common/vistor/visit.htm", params, "checkVersion");
	}
	
	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action,
			String responseData, String key) {
		final String json = AppsCommonUtil.replaceCallback(responseData, "null");
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			@Override
			public Object callback() {
				return AppsBaseDTO.filterStatusResponse(json);
			}
		}, new AppsSynCallback.ForegroundCallback() {
			@Override
			@SuppressWarnings("unchecked")
			public void callback(Object object) {
				String version = null;
				String url = null;
				try{
					if (object != null) {
						Map<String, Object> dic = (Map<String, Object>) object;
						if(dic.get("version")!=null){
							version = AppsCommonUtil.objToString(dic.get("version"));
							url = AppsCommonUtil.objToString(dic.get("url"));
						}
					}	
				}catch(Exception ex){
					ex.printStackTrace();
				}
				// A missing version key, a non-map result or a failed cast all leave version null,
				// so no dialog appears.
				if(!AppsCommonUtil.stringIsEmpty(version)){
					submitSuccess = true;
					final String updateUrl = url;
					// The dialog is built on the stored context, so getInstance should last have
					// received an Activity; the negative button only dismisses it.
					new AlertDialog.Builder(applicationContext).setMessage("检测到新版本v" + version + ",是否更新版本?").setNegativeButton("下次再说", null).setPositiveButton("更新版本", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri uri = Uri.parse(updateUrl);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							applicationContext.startActivity(it);
						}
							}).show();
				}
			}
		});
	}
	/**
	 * A failed request is ignored, with no retry and no message.
	 */
	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action,
			String key) {
	}
}
