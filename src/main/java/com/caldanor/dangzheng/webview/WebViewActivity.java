/*
 * Shows one news item's page in a WebView, reading it from a local cache file and downloading that
 * file first when it is absent. onCreate takes the news item and cache folder from saved state
 * when there is one. Otherwise it takes the news item from the launch intent and builds the
 * default folder, then sets up the WebView and calls init. init maps the URL to a file name; on a
 * hit it loads the file, on a miss it starts HtmlDownloadAsyncTask. That task writes the file on a
 * background thread, then loads it or switches to the error layout.
 */
package com.caldanor.dangzheng.webview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.news.News;
import com.caldanor.dangzheng.resource.Resource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.util.LogUtil;

public class WebViewActivity extends ActionBarActivity {
	private final String TAG = "NewsWebViewActivity";
	private WebView webView;
	/**
	 * Always ends with "/", because file paths are built by appending a bare file name straight
	 * onto it.
	 */
	private String cacheFolder;
	private News news;
	
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_webview);
		// Saved state is read first so a recreated activity keeps showing the same item and
		// folder; the intent and default folder are only fallbacks.
		if (null != savedInstanceState) {
			news = (News) savedInstanceState.getSerializable("news");
			cacheFolder = savedInstanceState
					.getString("cache_folder");
		}
		if (null == cacheFolder) {
			cacheFolder = DeviceParamters.getInstance().getDataFolder()
					+ "WebViewCache/";
		}
		if(null == news){
			news = (News)this.getIntent().getSerializableExtra("news");
		}
		
		webView = (WebView) findViewById(R.id.webview);
		// 滚动条覆盖在内容之上
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(Color.WHITE); // 设置WebView背景
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// the page is opened from its cached file: its scripts may not read other files
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);

		webSettings.setGeolocationEnabled(true);
		// 允许JS自动打开窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		webSettings.setDefaultTextEncodingName("UTF-8"); // 设置原始数据的编码格式
		webView.setWebViewClient(webViewClient);
		
		// enable Up button
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setTitle("");
		this.getSupportActionBar().setLogo(
				Resource.getInstance().getAppLogoImageId());
		init();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		if (cacheFolder != null) {
			outState.putString("cache_folder", cacheFolder);
		}
		if (news != null) {
			outState.putSerializable("news", news);
		}
	}
	
	private void init() {
		File folder = new File(cacheFolder);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// news must be set by now; the cache key is the whole URL flattened into one name, so the
		// same URL always maps to the same file.
		String filePath = cacheFolder + changeUrlToName(news.getUrl());
		File file = new File(filePath);
		// An existing file is loaded as it is, with no check of its age.
		if (file.exists()) {
			webView.loadUrl("file://" + filePath);
		} else {
			HtmlDownloadAsyncTask task = new HtmlDownloadAsyncTask();
			task.execute(news.getUrl());
		}

	}
	@Override
	public boolean onOptionsItemSelected( final MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/*
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key first walks the WebView's own history; only when there is none does the
		// activity's default handling run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (webView.canGoBack()) {
				// 返回上一页面
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private WebViewClient webViewClient = new WebViewClient() {

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			LogUtil.d(TAG, url);
		}
	};
	
	
	/**
     * 将url中的特殊字符替换为_，作为缓存文件名
     * @param url
     * @return
     */
	private String changeUrlToName(String url){
		url = url.replaceAll(":", "_");
		url = url.replaceAll("//", "_");
		url = url.replaceAll("/", "_");
		url = url.replaceAll("=", "_");
		url = url.replaceAll(",", "_");
		url = url.replaceAll("&", "_");
		url = url.replaceAll(Pattern.quote("?"), "_");
		url = url.replaceAll(" ", "_");
		return url;
	}

	/**
	 * Downloads one URL into the cache folder and hands the file's path, or null on any failure,
	 * to onPostExecute on the UI thread.
	 */
	private final class HtmlDownloadAsyncTask extends
			AsyncTask<String, Integer, String> {
		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected String doInBackground(String... params) {
			InputStream inputStream = null;
			HttpURLConnection connection = null;
			FileOutputStream fileOutputStream = null;
			// Only the first argument is used; the name matches init's lookup because both use
			// changeUrlToName.
			String httpUrl = params[0];
			String fileName = changeUrlToName(httpUrl); 
			try {
				URL url = null;
				try {
					url = new URL(httpUrl);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

				File file = null;
				try {
					connection = (HttpURLConnection) url
							.openConnection();
					connection.setRequestMethod("GET");
					// Connecting and each read have this 10 second limit; the whole copy is limited
					// by the 10 minute check in the copy loop below.
					connection.setConnectTimeout(10 * 1000);
					connection.setReadTimeout(10 * 1000);

					inputStream = connection.getInputStream();
					file = new File(cacheFolder, fileName);
					if (!file.exists()) {
						file.createNewFile();
					}

					// FileOutputStream truncates an existing file, so a leftover file is
					// overwritten rather than appended to.
					fileOutputStream = new FileOutputStream(
							file);
					int bufferSize = 512;
					long starttime = System.currentTimeMillis();

					byte buffer[] = new byte[bufferSize];
					while (true) {
						int byteRead = inputStream.read(buffer);
						if (byteRead == -1) {
							break;
						} else {
							fileOutputStream.write(buffer, 0, byteRead);
							// The elapsed time is checked only after a chunk is written, so a read
							// that stalls is cut off by the read timeout, not by this check.
							long costtime = System.currentTimeMillis()
									- starttime;
							// 下载超过10分钟视为失败
							if (costtime > (10 * 60 * 1000)) {
								// Thrown so the catch below runs the same cleanup as for a network
								// error.
								throw new Exception();
							}
						}
					}
					fileOutputStream.flush();
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
					// The stream is closed before the delete, so the partial file is no longer
					// held open when it is removed.
					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					// 删除未下载完整的文件
					if (file != null) {
						file.delete();
					}
					return null;
				}

			} finally {
				// Runs on every exit, including the early returns, to close the input stream and
				// drop the connection.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
			// Reached only when the copy loop ended at end of stream without throwing.
			return cacheFolder + fileName;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result shows the error layout and hides both the page and the loading layout.
			if (result != null) {
				webView.loadUrl("file://" + result);
			} else {
				findViewById(R.id.web_view_error_ll).setVisibility(View.VISIBLE);
				findViewById(R.id.webview_ll).setVisibility(View.GONE);
				findViewById(R.id.web_view_loadingview_ll).setVisibility(View.GONE);
			}
		}
	}

}
