/*
 * Keeps the application context in a process-wide singleton and answers device queries from it: a
 * device ID with a stored fallback, the phone number, an external-storage folder named after the
 * package, and the current network type. getInstance returns null until init has run, which
 * BaseApplication.onCreate does.
 */
package org.caldanor.android.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

/**
 * 设备参数单例类
 * 
 */
public class DeviceParamters {

	private static DeviceParamters instance;

	private Context context;

	protected static void init(Context c) {
		instance = new DeviceParamters(c);
	}

	private DeviceParamters(Context c) {
		this.context = c;
	}

	public static DeviceParamters getInstance() {
		return instance;
	}

	private static final String DEVICE_ID = "device_id";

	/**
	 * 获取设备ID，如果没有获取到，则产生一个ID保存在配置文件中
	 * 
	 * @return 返回设备ID
	 */
	public synchronized String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		// When the telephony ID is null or empty, an ID is read from, or first created in, the
		// private "app_config" preferences, so the fallback stays the same across restarts;
		// synchronized keeps two first calls from each writing a different value.
		if ((deviceId == null) || "".equals(deviceId)) {
			SharedPreferences sp = context.getSharedPreferences(
					"app_config", Context.MODE_PRIVATE);
			deviceId = sp.getString(DEVICE_ID, null);
			if (deviceId == null) {
				// The fallback is the current millisecond clock as decimal text, e.g.
				// 1234567890123 becomes "1234567890123".
				deviceId = System.currentTimeMillis() + "";
				SharedPreferences.Editor edit = sp.edit();
				edit.putString(DEVICE_ID, deviceId);
				edit.commit();
			}
		}
		return deviceId;
	}

	/**
	 * 获取手机号
	 */
	public String getPhoneNumber() {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A null line number comes back as an empty string, so callers never get null here.
		return tm.getLine1Number() == null ? "" : tm.getLine1Number();
	}

	/**
	 * 获取应用在SD卡的主目录
	 */
	public String getDataFolder() {
		// The result ends with a slash, so a file name can be appended directly.
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/" + context.getPackageName() + "/";
	}

	public final static String MOBILE_NETWORK = "2G/3G";
	public final static String WIFI_NETWORK = "wifi";
	public final static String NO_NETWORK = "no_network";

	/**
	 * 获取网络状态
	 */
	public String getNetworkState() {
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile is checked first, so it wins when both are connected. A type the device lacks,
		// such as mobile on a Wi-Fi-only tablet, has no info and counts as not connected.
		NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? null : conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null ? null : conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		// Only CONNECTED counts; states such as CONNECTING fall through to the next check.
		if (mobile == NetworkInfo.State.CONNECTED) {
			return MOBILE_NETWORK;
		} else if (wifi == NetworkInfo.State.CONNECTED) {
			return WIFI_NETWORK;
		} else {
			return NO_NETWORK;
		}
	}
}
