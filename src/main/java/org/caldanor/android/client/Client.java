/*
 * Finds DataHandler classes by scanning the app's dex for the HttpURL annotation and keeps one
 * instance of each, keyed by the annotation value. init creates the single Client, so getInstance
 * returns null until init has run. loadRemoteServerData picks the handler for a key, has it build
 * the request body, and sends it with HttpClient. On the response, the same handler parses the
 * text and the DataValidator chooses between onSuccess and onFailure, so the validator must be set
 * before any response arrives.
 */
package org.caldanor.android.client;

import android.content.Context;
import android.text.TextUtils;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.http.HttpClientCallback;
import org.caldanor.android.util.LogUtil;

public class Client {

	private static Client instance;
	private final String TAG = "ClientT";
	// 业务处理HttpURL与实际业务处理方法handler对应关系
	private HashMap<String, DataHandler> handlers = new HashMap<String, DataHandler>();
	private DataValidator dataValidator;

	public DataValidator getDataValidator() {
		return dataValidator;
	}

	public void setDataValidator(DataValidator dataValidator) {
		this.dataValidator = dataValidator;
	}

	/**
	 * 初始化业务层
	 */
	protected static void init(Context context) {
		// Only the first call builds the instance; later calls keep it and do not use their
		// context.
		if (instance == null) {
			instance = new Client(context);
		}
	}

	/**
	 * 获取业务实例
	 * 
	 * @return
	 */
	public static synchronized Client getInstance() {
		return instance;
	}

	// 构造函数
	private Client(Context context) {
		// These are class-name prefixes to scan; with a null or empty array every class in the dex
		// is loaded and checked.
		String[] packages = ServerAddress.getInstance().getScanPackageNames();
		try {
			DexFile dexFile = new DexFile(context.getPackageResourcePath());
			Enumeration<String> enumeration = dexFile.entries();
			long startTime = System.currentTimeMillis();
			int count = 1;
			while (enumeration.hasMoreElements()) {
				String className = enumeration.nextElement();
				count++;
				// 获取 需要检索的包名，如果没有设置则检索应用程序所有的类名
				if (packages != null && packages.length > 0) {
					// Stays true unless the name starts with one of the prefixes, e.g. prefix
					// "x.y." keeps "x.y.Login" and skips "z.Other".
					boolean isContinue = true;
					for (int i = 0; i < packages.length; i++) {
						if (className.startsWith(packages[i])) {
							isContinue = false;
							break;
						}
					}
					if (isContinue) {
						continue;
					}
				}
				try {
					// Class.forName also runs the class's static initializer, so each scanned
					// class gets initialized here.
					Class<?> clazz = Class.forName(className);
					if (clazz.isAnnotationPresent(HttpURL.class)) {
						// Needs an accessible no-argument constructor; this one instance serves
						// every request for its key.
						DataHandler handler = (DataHandler) clazz.newInstance();
						String url = clazz.getAnnotation(HttpURL.class).value();
						// An empty value registers nothing, and a value seen twice keeps the
						// handler found later in dex order.
						if (!TextUtils.isEmpty(url)) {
							handlers.put(url, handler);
						}
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (LinkageError e) {
					// A class whose dependencies are missing or whose static initializer fails is
					// skipped like the others, so the scan goes on.
					e.printStackTrace();
				}

			}
			long endTime = System.currentTimeMillis();
			LogUtil.d(this.TAG, "count " + count + " startTime:" + startTime
					+ " endTime:" + endTime + " " + (endTime - startTime));

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载远程服务器数据<br>
	 * 
	 * <p>
	 * 数据加载有异步进行，call 会在异步中运行，其余暂时都在UI线程运行
	 * 
	 * @param httpUrl
	 *            HTTP接口声明
	 * @param callback
	 *            异步回调接口
	 * @param objs
	 *            HTTP Get URL关联 参数
	 */
	public void loadRemoteServerData(String httpUrl, final Callback callback,
			Object... objs) {
		final DataHandler handler = handlers.get(httpUrl);
		final String url = ServerAddress.getInstance().bind(httpUrl);
		final String data = handler.generateParamsString(objs); // 生成请求字符串
		LogUtil.d("ServerTAG", "服务器地址:" + url + "\n请求xml:" + data);
		HttpClient httpClient = new HttpClient();
		// HttpClientCallback supplies empty onBeforeRequest and onCancelled; onResponse runs on
		// the main thread.
		HttpClient.Callback httpCallback = new HttpClientCallback() {

			@Override
			public void onResponse(String result, String urlStr) {
				LogUtil.d("ServerTAG", "服务器地址:" + urlStr + "\n返回xml:" + result);
				Object dataBean = handler.dataParser(result);

				if (dataValidator.validate(dataBean)) {
					if (callback != null)
						callback.onSuccess(dataBean);
				} else {
					if (callback != null)
						callback.onFailure(dataValidator.getResultCode());
				}
			}
		};
		// Null or empty data goes through the overload that passes null, so no body or
		// Content-Length is sent.
		if (TextUtils.isEmpty(data)) {
			httpClient.sendRequest(url, httpCallback);
		}else{
			httpClient.sendRequest(url, data, httpCallback);
		}
	}

	/**
	 * HTTP请求 异步回调<br>
	 * 
	 * 
	 */
	public interface Callback {
		// 1.成功
		public void onSuccess(Object obj);

		// 2.失败 提供错误码
		public void onFailure(String errorCode);

	}

}
