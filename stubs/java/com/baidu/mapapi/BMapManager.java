// Stands in for the Baidu map SDK's engine manager (not served): there is no map service to ask, so
// init starts nothing and reports no network or key state.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}
}
