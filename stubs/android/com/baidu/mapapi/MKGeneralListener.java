// Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: only the members
// AppsApplication uses.
package com.baidu.mapapi;

/**
 * Receives the map engine's general errors: network state and key (permission) check.
 */
public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
