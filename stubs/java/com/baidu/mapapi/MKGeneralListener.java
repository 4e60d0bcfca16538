// Stands in for the Baidu map SDK's listener of network and key state (not served).
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
