/*
 * Base for a process-wide server address singleton whose concrete subclass is picked by class name
 * at startup and built through its Context constructor. bind joins a base URL, taken from the
 * "app_config" preferences or else from the subclass default, with a service name, and subclasses
 * also supply the push service host and port.
 */
package org.caldanor.android.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class ServerAddress {

	protected Context context;
	private String baseUrl = null;
	private static ServerAddress serverAddress;

	/**
	 * Any failure, such as an unknown class name or a subclass without a (Context) constructor, is
	 * only printed and leaves the singleton unset, so getInstance then returns null.
	 */
	protected static void init(Context context, String className) {
		try {
			Class<?> clazz = Class.forName(className);
			Class<?>[] argtype = new Class[] { Context.class };
			Object[] arg = new Object[] { context };
			Constructor<?> constructor = clazz.getDeclaredConstructor(argtype);
			constructor.setAccessible(true); // 强制访问私有的
			serverAddress = (ServerAddress) constructor.newInstance(arg);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	protected ServerAddress(Context context) {
		this.context = context;
	}

	public static ServerAddress getInstance() {
		return serverAddress;
	}

	public void setServerAddress(String baseUrl) {
		SharedPreferences sp = context.getSharedPreferences(
				"app_config", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("base_url", baseUrl);
		edit.commit();
	}

	public String bind(String serverName) {
		// The base is read on the first call and then kept; setServerAddress writes only the
		// stored preference, not this cached field.
		if (baseUrl == null) {
			SharedPreferences sp = context.getSharedPreferences(
					"app_config", Context.MODE_PRIVATE);
			baseUrl = sp.getString("base_url", getDefaultAddress());
		}
		// Plain concatenation with no separator added: a base ending in "/api/" and "login" give
		// ".../api/login".
		return baseUrl + serverName;
	}

	protected abstract String getDefaultAddress();

	/**
	 * These zero and null defaults apply unless a subclass overrides them.
	 */
	public long getPushServerId() {
		return 0L;
	};

	public long getClientGroup() {
		return 0L;
	};

	public String[] getScanPackageNames() {
		return null;
	};
	
	/**
	 * 获取推送服务地址
	 */
	public abstract String getPushServiceServerAddress();

	/**
	 * 获取推送服务端口号
	 */
	public abstract int getPushServiceServerPort();

	/**
	 * 获取推送服务UDP端口号 (app_config/push_udp_port), 默认与TCP端口号相同
	 */
	public int getPushServiceUdpPort() {
		return context.getSharedPreferences("app_config", Context.MODE_PRIVATE)
				.getInt("push_udp_port", getPushServiceServerPort());
	}
}
