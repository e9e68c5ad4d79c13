/*
 * Each start stops the service at once for that start id and returns START_NOT_STICKY, so the
 * system does not restart it. onBind returns null, refusing binding.
 */
package com.drareno.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 更新服务: 版本检测由首页 (AppsPushBand) 完成, 它的对话框需要 Activity
 */
public class IDUpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
