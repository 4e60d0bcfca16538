// Stands in for the Baidu location SDK's client (not served) as a device: after start() it reports,
// on the main thread, the fix that the settings give (SharedPreferences "app_config": strings
// standin_longitude, standin_latitude, standin_city), and nothing when they are not set.
package com.baidu.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		SharedPreferences sp = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
		String longitude = sp.getString("standin_longitude", null);
		String latitude = sp.getString("standin_latitude", null);
		if (longitude == null || latitude == null) {
			return;
		}
		final BDLocation location = new BDLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), sp.getString("standin_city", null));
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					if (started) {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
