/*
 * Shows one news item's page, reached with a serialized News in the intent. onCreate fills the
 * like and dislike counts from TopNewsManager, sets up the WebView and calls init, which loads a
 * cached HTML copy of the page or first downloads it with HtmlDownloadAsyncTask. The cache file
 * name comes from changeUrlToName in both places, so a downloaded file is found on the next open.
 * The WebViewClient switches between loading, error and page views, carrying loadFailed from
 * onReceivedError to onPageFinished. Bottom buttons send a one-time like or dislike request or
 * open the reply screens for the news id.
 */
package com.caldanor.dangzheng.webview;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.media.VideoPlayerActivity;
import com.caldanor.dangzheng.news.News;
import com.caldanor.dangzheng.news.TopNewsManager;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.util.LogUtil;

public class NewsWebTopViewActivity extends ActionBarActivity implements
		View.OnClickListener {

	private final String TAG = "NewsWebTopViewActivity";

	private SharedPreferences preferences;
	/**
	 * Preference index 0 to 3, mapped to a WebView text size by changeFontSize.
	 */
	private int fontSize;

	private View zanView;
	private View caiView;
	private View pingView;
	private View kanPingView;
	

	private TextView zan;

	private TextView cai;
	/**
	 * Set only after the server accepts a vote; it lives in this activity instance, so reopening
	 * the page resets it.
	 */
	private boolean zanOrCaiDone = false;
	
	
	private String cacheFolder;
	private News news;

	private View webViewContainer;
	private WebView webView;
	private WebSettings ws;
	private View loadingView;
	private View errorView;
	private Button refreshBtn;
	private boolean loadFailed = false;

	/**
	 * Device id, appended to the page download URL and sent with the vote request.
	 */
	String token="";

	private TopNewsManager topNewsManager=new TopNewsManager();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_webview);
		
		zan = (TextView) findViewById(R.id.zan);
		cai = (TextView) findViewById(R.id.cai);
		
		zanView = findViewById(R.id.webview_zan_ll);
		zanView.setOnClickListener(this);
		caiView = findViewById(R.id.webview_cai_ll);
		caiView.setOnClickListener(this);
		pingView = findViewById(R.id.webview_ping_ll);
		pingView.setOnClickListener(this);
		kanPingView = findViewById(R.id.webview_kan_ping_ll);
		kanPingView.setOnClickListener(this);
				
		preferences = getSharedPreferences("app_config", MODE_PRIVATE);
		fontSize = preferences.getInt("font_size", 2);
		
		
		token=DeviceParamters.getInstance().getDeviceId()+"";
		
		if (cacheFolder == null) {
			cacheFolder = DeviceParamters.getInstance().getDataFolder()
					+ "WebViewCache/";
		}
		if (news == null) {
			news = (News) getIntent().getSerializableExtra("news");
		}
		// Stored counts replace those carried by the intent; a missing one becomes "0" so the
		// Integer.valueOf in the vote handler can parse it.
		news.setUpCount(topNewsManager.getUpCountById(news.getId()));
		news.setDownCount(topNewsManager.getDownCountById(news.getId()));
		if(news.getUpCount()==null){
			news.setUpCount("0");
		}
		if(news.getDownCount()==null){
			news.setDownCount("0");
		}
		zan.setText("(" + news.getUpCount() + ")");
		cai.setText("(" + news.getDownCount() + ")");
		
		LogUtil.d(TAG, "new url " + news.getUrl());
		LogUtil.d(TAG, "new url " + news.getDescription());

		webView = (WebView) findViewById(R.id.webview);
		webViewContainer = findViewById(R.id.webview_ll);
		loadingView = findViewById(R.id.web_view_loadingview_ll);
		errorView = findViewById(R.id.web_view_error_ll);
		refreshBtn = (Button) findViewById(R.id.web_view_refresh_btn);

		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(Color.WHITE);

		ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		// the page is opened from its cached file: its scripts may not read other files
		ws.setAllowFileAccessFromFileURLs(false);
		ws.setAllowUniversalAccessFromFileURLs(false);
		ws.setGeolocationEnabled(true);
		// Must follow the assignment of ws, which changeFontSize writes to.
		changeFontSize(fontSize);

		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setDefaultTextEncodingName("UTF-8");

		webView.setWebViewClient(webViewClient);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setLogo(
				Resource.getInstance().getAppLogoImageId());
		getSupportActionBar().setIcon(R.drawable.ic_actbar_back);

		// Runs last because the download's onPostExecute and the cached-file load both use the
		// WebView and its client set above.
		init();
	}

	private void init() {
		File folder = new File(cacheFolder);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// Derived from the URL without the token, matching the name the download task saves under.
		final String htmlFilePath = cacheFolder + changeUrlToName(news.getUrl());
		LogUtil.d(TAG, "news.getUrl()" + news.getUrl());
		LogUtil.d(TAG, "缓存文件路径："+htmlFilePath);
		File htmlFile = new File(htmlFilePath);
		LogUtil.d(TAG, "缓存文件是否存在htmlFile.exists()"+htmlFile.exists());
		if (htmlFile.exists()) {
			// A cached file is shown without any network request, so the page stays as first
			// downloaded.
			webView.loadUrl("file://" + htmlFilePath);
			LogUtil.d(TAG, "缓存文件存在");
		} else {
			LogUtil.d(TAG, "缓存文件不存在需要下载");
			HtmlDownloadAsyncTask task = new HtmlDownloadAsyncTask();
			// The download runs off the main thread; onPostExecute loads the saved file or shows
			// the error view.
			task.execute(news.getUrl());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back steps through the WebView's history first and leaves the activity only when there
		// is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN
				&& webView.canGoBack()) { // webview是网页容器
			webView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 背景: WebViewClient主要帮助WebView处理各种通知、请求事件的
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		/**
		 * 当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序 参数:view当前的webview，url被重定向的新的url
		 * 描述：当webview需要载入页面的时候，让我们的程序来处理url，如果是我们处理的话就返回true，否则就返回false
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.d(TAG, url);
			boolean handled =false;
			// Stream links open VideoPlayerActivity with the URL as extra "path"; returning true
			// stops the WebView from loading them, while every other URL loads in place.
			if(url.endsWith(".m3u8")){
				Intent intent = new Intent(NewsWebTopViewActivity.this,VideoPlayerActivity.class);
				intent.putExtra("path", url);
				startActivity(intent);
				handled = true;
			}
			
			return handled;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Cleared at each page start so an earlier error does not hide the new page in
			// onPageFinished.
			loadFailed = false;
			loadingView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			webViewContainer.setVisibility(View.GONE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// it follows onReceivedError too: then the error view stays
			webView.setVisibility(loadFailed ? View.GONE : View.VISIBLE);
			webViewContainer.setVisibility(loadFailed ? View.GONE : View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			errorView.setVisibility(loadFailed ? View.VISIBLE : View.GONE);
			
			LogUtil.d(TAG, "onPageFinished " + url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			loadFailed = true;
			errorView.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			webViewContainer.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
		}
	};

	private String changeUrlToName(String url) {
		String newName = url.replaceAll(":", "_").replaceAll("//", "_")
				.replaceAll("/", "_").replaceAll("=", "_").replaceAll(",", "_")
				.replaceAll("&", "_");
		newName = newName.replaceAll(Pattern.quote("?"), "_").replaceAll(" ",
				"_");
		return newName;
	}

	private void changeFontSize(int fontSize){
		// A value outside 0 to 3 leaves the text size unchanged.
		if (fontSize == 0) {
			ws.setTextSize(WebSettings.TextSize.LARGEST);
		} else if (fontSize == 1) {
			ws.setTextSize(WebSettings.TextSize.LARGER);
		} else if (fontSize == 2) {
			ws.setTextSize(WebSettings.TextSize.NORMAL);
		} else if (fontSize == 3) {
			ws.setTextSize(WebSettings.TextSize.SMALLER);
		}		
	}
	
	private final class HtmlDownloadAsyncTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String httpUrl = params[0];
			// Taken before the token is added, so the saved name matches the one init looks up.
			String fileName = changeUrlToName(httpUrl);

			
			URL url = null;
			InputStream is = null;
			HttpURLConnection conn = null;
			File file = null;
			FileOutputStream fos = null;
			try {

				httpUrl += "&token=" + token;
				Log.d("httpUrlTop", httpUrl);
				url = new URL(httpUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				is = conn.getInputStream();
				file = new File(cacheFolder, fileName);
				// FileOutputStream truncates an existing file anyway, so an older copy is
				// overwritten.
				if (!file.exists()) {
					file.createNewFile();
				}
				fos = new FileOutputStream(file);
				int len = -1;
				byte[] buffer = new byte[512];
				long starttime = System.currentTimeMillis();
				// The ten-minute limit is checked only after each 512-byte write; a stalled read
				// is bounded by the ten-second read timeout instead.
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					// 下载超过10分钟则放弃
					if (System.currentTimeMillis() - starttime > 600000) {
						// Thrown so the catch below closes and deletes the partial file, keeping
						// init from later loading a truncated page.
						throw new Exception();
					}
				}
				fos.flush();
				fos.close();
				return cacheFolder + fileName;
			} catch (Exception e) {
				e.printStackTrace();
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				if (file != null) {
					file.delete();
				}
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}

			// Null tells onPostExecute the download failed.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				// Loading the file fires the WebViewClient callbacks, which switch from loading to
				// page or error view.
				webView.loadUrl("file://" + result);
			} else {
				errorView.setVisibility(View.VISIBLE);
				webViewContainer.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onClick(View v) {
		if (v == zanView) {
			LogUtil.d(TAG, "赞");
			// "0" is sent as the like operation and "1" as dislike; the response handler branches
			// on the same strings.
			zanOrCai("0");

		} else if (v == caiView) {
			LogUtil.d(TAG, "踩");
			zanOrCai("1");

		} else if (v == pingView) {
			LogUtil.d(TAG, "评论");
			ping();
		} else if (v == kanPingView) {
			LogUtil.d(TAG, "看评论");
			kanPing();
		}
	}
	
	private void kanPing() {
		Intent intent = new Intent();
		intent.setClass(this, ReplyListNewsActivity.class);
		intent.putExtra("gjid", news.getId());
		startActivity(intent);
	}

	private void ping() {
		Intent intent = new Intent();
		intent.setClass(this, ReplyNewsActivity.class);
		intent.putExtra("gjid", news.getId());
		startActivity(intent);
	}

	private void zanOrCai(final String operation) {
		// 操作状态记录，防止重复操作
		if (zanOrCaiDone) {
			Toast.makeText(getApplicationContext(), "赞踩只能操作一次", Toast.LENGTH_SHORT)
					.show();
		} else {
			HttpClient httpClient = new HttpClient();
			String urlStr = ServerAddress.getInstance().bind(
					"phoneClient/gj_dingORcai.do");
			LogUtil.d(TAG, "zan urlStr:" + urlStr);
			ZanOrCaiXml xml = new ZanOrCaiXml();
			User user = UserManager.getInstance().getUser();

			String userlogin = user.getAccount();
			String password = user.getPassword();
			String appid = UserManager.getInstance().getUserAreaCode();
			String releasesID = news.getId();
			LogUtil.d(TAG, "zan releasesID:" + releasesID);
			// The request body carries the logged-in user's account, password and area code along
			// with the news id, operation and device token.
			String data = xml.getRequest(userlogin, password, appid, releasesID,
					operation, token);
			httpClient.sendRequest(urlStr, data, new HttpClient.Callback() {

				@Override
				public void onBeforeRequest() {

				}

				@Override
				public void onResponse(String result, String url) {
					ZanOrCaiXml xml = new ZanOrCaiXml();
					try {
						LogUtil.d(TAG, "zan result:" + result);
						// A rejected reply throws ServerResponseException; returning here leaves
						// zanOrCaiDone false, so the user can try again.
						xml.getResponse(result);
					} catch (ServerResponseException e) {
						Toast.makeText(getApplicationContext(), "操作失败",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (operation.equals("0")) {
						Toast.makeText(getApplicationContext(), "已赞",
								Toast.LENGTH_SHORT).show();

						// Counted up from the stored string, e.g. "5" shows "(6)", and is saved
						// back through topNewsManager so the next open shows it.
						int zanNum = Integer.valueOf(news.getUpCount()) + 1;
						zan.setText("(" + zanNum + ")");
						news.setUpCount(zanNum + "");
						zanOrCaiDone = true;
						topNewsManager.updateUpCount(news);
					} else if (operation.equals("1")) {
						Toast.makeText(getApplicationContext(), "已踩",
								Toast.LENGTH_SHORT).show();

						int caiNum = Integer.valueOf(news.getDownCount()) + 1;
						cai.setText("(" + caiNum + ")");
						news.setDownCount(caiNum + "");
						zanOrCaiDone = true;
						topNewsManager.updateDownCount(news);
					}

				}

				@Override
				public void onCancelled() {

				}
			});
		}
	}

}
