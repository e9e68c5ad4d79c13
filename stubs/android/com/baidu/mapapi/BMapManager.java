// Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: only the members
// AppsApplication uses.
package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Map engine manager. There is no Baidu service to check a key against, so the key check
 * refuses every key, as the real service does with a bad one: onGetPermissionState(300) is
 * posted to the main thread. init still returns true, since the engine itself starts.
 */
public class BMapManager {

	/** Permission error the real service reports for a bad key. */
	private static final int PERMISSION_CHECK_ERROR = 300;

	public BMapManager(Context context) {
	}

	public boolean init(String key, final MKGeneralListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onGetPermissionState(PERMISSION_CHECK_ERROR);
				}
			});
		}
		return true;
	}

	/**
	 * Does nothing in this stub, whereas the SDK's destroy releases the map engine.
	 */
	public void destroy() {
	}
}
