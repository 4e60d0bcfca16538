/*
 * Runs one HTTP request per sendRequest call on an AsyncTask. onBeforeRequest fires on the calling
 * thread, the connection and read happen in the background, and onResponse comes on the main
 * thread with the body. On any exception or non-200 status it gets ERROR_XML instead. The client
 * remembers only its latest task and callback, and cancel acts on those: it marks the task,
 * disconnects it and reports onCancelled.
 */
package org.caldanor.android.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求一般都是非常耗时的操作，这里需要开启线程或者使用异步机制来访问网络
 * 
 */
public class HttpClient {

	/**
	 * 连接超时时间
	 */
	private int timeoutMillis = 30000;

	private HttpAsyncTask httpAsyncTask;

	private Callback callback;

    /**
     * 请求出错时返回的模拟xml
     */
    private final String ERROR_XML = "<?xml version='1.0' encoding='UTF-8' ?><result><response>-1</response></result>";

	/**
	 * Http请求设置连接超时时间,默认为30000毫秒
	 */
	public void setConnectTimeOut(int timeoutMillis) {
		// This is only the connect timeout; each task reads it when it connects, so a change
		// reaches requests that have not yet connected.
		this.timeoutMillis = timeoutMillis;
	}

	/**
	 * 使用HttpUrlConnection 发送请求
	 * 
	 * @param urlStr
	 */
	public void sendRequest(String urlStr) {
		// There is no callback here, so the result is dropped.
		sendRequest(urlStr, null);
	}

	/**
	 * 使用HttpUrlConnection 发送请求
	 * 
	 * @param urlStr
	 * @param callback
	 */
	public void sendRequest(String urlStr, Callback callback) {
		sendRequest(urlStr, null, callback);
	}

	/**
	 * 使用HttpUrlConnection 发送请求
	 * 
	 * @param urlStr
	 * @param data
	 * @param callback
	 */
	public void sendRequest(String urlStr, String data, Callback callback) {
		// Each call overwrites the callback here, but its task keeps its own url, data and callback,
		// so every request on one instance is sent and answered as it was asked.
		httpAsyncTask = new HttpAsyncTask(urlStr, data, callback);
		this.callback = callback;
        if (this.callback != null)
            this.callback.onBeforeRequest();
		// A task can be executed only once, so each request needs the new task built above.
		httpAsyncTask.execute();
	}

	public void cancel() {
		// Cancels the latest request: checked by its task's read loop and onPostExecute, so it
		// ends reading early and never reaches onResponse.
		HttpAsyncTask task = httpAsyncTask;
		if (task != null)
			task.isCancel = true;
        Log.d("HttpClient", "cancel " + (task != null) + " " + (callback == null));
		if (task != null && task.conn != null)
			task.conn.disconnect();
        if (callback != null)
            callback.onCancelled();
	}

	private final class HttpAsyncTask extends
			AsyncTask<Object, Integer, String> {

		/**
		 * 请求的URL
		 */
		private final String urlStr;
		private final String data;
		private final Callback callback;
		/**
		 * Set on the background thread and read by cancel on the caller's thread, which
		 * disconnects it mid-request.
		 */
		private HttpURLConnection conn = null;
		private boolean isCancel = false;

		HttpAsyncTask(String urlStr, String data, Callback callback) {
			this.urlStr = urlStr;
			this.data = data;
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			// 开始执行
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {

			try {
				URL url = new URL(urlStr);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestMethod("GET");
				conn.setUseCaches(false);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestProperty("Content-Type",
						"text/xml; charset=UTF-8");
				byte[] bytes = null;
				// Content-Length counts UTF-8 bytes, e.g. "é" is 2 bytes though it is 1 char.
				if (data != null) {
					bytes = data.getBytes("UTF-8");
					conn.setRequestProperty("Content-Length",
							String.valueOf(bytes.length));
				}
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setConnectTimeout(timeoutMillis);

				conn.connect();
                if(bytes != null) {
                    DataOutputStream dos = new DataOutputStream(
                            conn.getOutputStream());
                    dos.write(bytes);
                    dos.flush();
                    dos.close();
                }
                Log.i("HttpClient", "" + conn.getResponseCode());
				// Only status 200 is read; other statuses and every exception fall through to
				// ERROR_XML.
				if (conn.getResponseCode() == 200) {
					InputStream is = conn.getInputStream();
					ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
					byte buffer[] = new byte[1024];
					int count = 0;
					// Ends at end of stream or once cancel sets isCancel; onPostExecute then drops
					// the partial body.
					while ((count = is.read(buffer)) != -1 && !isCancel) {

						bytearrayoutputstream.write(buffer, 0, count);
					}
					// Decodes with the platform default charset.
					String result = bytearrayoutputstream.toString();
					is.close();
					return result;
				}

			} catch (Exception e) {
				try {
					e.printStackTrace();
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
			return ERROR_XML;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 执行结束后 异步回调
            if (callback != null && !isCancel)
                callback.onResponse(result, urlStr);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

	}

	/**
	 * HTTP请求回调 接口
	 */
	public static interface Callback {
        /**
         * Runs on the calling thread before the task starts.
         */
        public void onBeforeRequest();

        /**
         * Runs on the main thread with the body or ERROR_XML and the requested URL.
         */
        public void onResponse(String response, String url);

        /**
         * Called by cancel on its caller's thread, even when the request has already finished.
         */
        public void onCancelled();
	}

}
