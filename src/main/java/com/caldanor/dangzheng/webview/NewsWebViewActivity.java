/*
 * Shows one news article in a WebView, loading it from a per-URL HTML file in a local cache folder
 * or, when that file is missing, downloading it into that file on a background task first. The
 * News object comes from saved state or the launching intent. When NewsManager knows the item, its
 * stored up and down counts replace those in the object. The bottom bar shows only the zan, cai,
 * ping and kanPing views that the news tag id enables. Zan and cai go to the server through
 * HttpClient, update the shared news object and are persisted through NewsManager. The WebView
 * client swaps the loading, error and content views and sends .m3u8 links to a video player, while
 * a JavaScript bridge lets the page open an image gallery.
 */
package com.caldanor.dangzheng.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.favorite.FavoriteManager;
import com.caldanor.dangzheng.news.ImagesActivity;
import com.caldanor.dangzheng.news.News;
import com.caldanor.dangzheng.news.NewsImage;
import com.caldanor.dangzheng.news.NewsManager;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import io.vov.vitamio.VideoViewPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.util.LogUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsWebViewActivity extends ActionBarActivity implements View.OnClickListener {

	private final String TAG = "NewsWebViewActivity";
	private News news;
	private WebView webView;
	private View errorView;
	private View loadingView;
	private WebSettings ws;
	private View webViewContainer;
	private TextView zan;
	private TextView cai;
	/**
	 * Path ending in a slash, because file names from changeUrlToName are appended to it directly;
	 * it is kept in saved state so a recreated activity looks in the same folder.
	 */
	private String cacheFolder;
	/**
	 * Set only after a server response parses without error, so a failed request leaves the user
	 * free to try again; it is not saved across recreation.
	 */
	private boolean zanOrCaiDone = false;
	/**
	 * Index 0..3 into both the font dialog choices and changeFontSize; the default 2 maps to
	 * NORMAL text size.
	 */
	private int fontSize;
	private SharedPreferences preferences;
	
	private Button refreshBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_webview);
		zan = (TextView)findViewById(R.id.zan);
		cai = (TextView)findViewById(R.id.cai);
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
		// Computed before init runs, because the download task appends it to the article URL.
		token = DeviceParamters.getInstance().getDeviceId()+"";
		// Saved state takes precedence over the intent extra, so counts changed by zanOrCai
		// survive a rotation.
		if(savedInstanceState != null) {
			news = (News)savedInstanceState.getSerializable("news");
			cacheFolder = savedInstanceState.getString("cache_folder");
		}
		if (cacheFolder == null) {
			cacheFolder = DeviceParamters.getInstance().getDataFolder() + "WebViewCache/";
		}
		if(news == null) {
			news = (News)getIntent().getSerializableExtra("news");
		}
		// The call returns a boolean; when it is true, the stored counts override the ones carried
		// by the extra.
		if(newsManager.getNewsCountById(news.getId())) {
			news.setUpCount(newsManager.getUpCountById(news.getId()));
			news.setDownCount(newsManager.getDownCountById(news.getId()));
		}
		// Null counts become "0" so the Integer.valueOf calls in zanOrCai and the labels in
		// tagsControll get a number.
		if(news.getUpCount() == null) {
			news.setUpCount("0");
		}
		if(news.getDownCount() == null) {
			news.setDownCount("0");
		}
		webView = (WebView)findViewById(R.id.webview);
		webViewContainer = findViewById(R.id.webview_ll);
		loadingView = findViewById(R.id.web_view_loadingview_ll);
		errorView = findViewById(R.id.web_view_error_ll);
		refreshBtn = (Button)findViewById(R.id.web_view_refresh_btn);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);  
		webView.setBackgroundColor(Color.WHITE);
		// ws must be assigned here, before changeFontSize uses it below.
		ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setGeolocationEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setDefaultTextEncodingName("UTF-8");
		ws.setGeolocationDatabasePath(DeviceParamters.getInstance().getDataFolder());
		ws.setDomStorageEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		ws.setAllowFileAccess(true);
		ws.setAllowFileAccessFromFileURLs(false);
		ws.setAllowUniversalAccessFromFileURLs(false);
		changeFontSize(fontSize);
		
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		// Page scripts reach the inner class below as window.WebViewInterface.
		webView.addJavascriptInterface(new WebViewJavaScriptInterface(), "WebViewInterface");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(news.getTitle());
		Drawable bg = getResources().getDrawable(Resource.getInstance().getActionBarBackgroundDrawableId());
		getSupportActionBar().setBackgroundDrawable(bg);
		getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());
		
		// Runs after the clients are set so the first load, cached or downloaded, goes through
		// onPageStarted and onPageFinished.
		init();
		tagsControll();
	}
	
	/**
	 * Only ever makes views visible; any view not enabled here keeps the visibility set by the
	 * layout. Matching is by substring, so a tagId of "1005" shows ping and kanPing, and the bar
	 * is hidden only when all four views end up GONE.
	 */
	private void tagsControll() {
		zan.setText("(" + news.getUpCount() + ")");
		cai.setText("(" + news.getDownCount() + ")");
		String tagId = news.getTagId();
		if(TextUtils.isEmpty(tagId)) {
			if(zanView.getVisibility() == View.GONE && caiView.getVisibility() == View.GONE && pingView.getVisibility() == View.GONE && kanPingView.getVisibility() == View.GONE){
				findViewById(R.id.news_webview_bottom_bar).setVisibility(View.GONE);
			}
			return;
		}
		if(tagId.contains("1006")) {
			zanView.setVisibility(View.VISIBLE);
		}
		if(tagId.contains("1007")) {
			caiView.setVisibility(View.VISIBLE);
		}
		if(tagId.contains("1005")) {
			pingView.setVisibility(View.VISIBLE);
			kanPingView.setVisibility(View.VISIBLE);
		}
		if(zanView.getVisibility() == View.GONE && caiView.getVisibility() == View.GONE && pingView.getVisibility() == View.GONE && kanPingView.getVisibility() == View.GONE){
			findViewById(R.id.news_webview_bottom_bar).setVisibility(View.GONE);
		}
	}
	
	/**
	 * A cache hit loads the local file with no network request; the read count is raised only on a
	 * cache miss for a news item NewsManager already knows.
	 */
	private void init() {
		File file = new File(cacheFolder);
		if(!file.exists()) {
			file.mkdirs();
		}
		String filePath = cacheFolder + changeUrlToName(news.getUrl());
		LogUtil.d(TAG, "news.getUrl()"+news.getUrl());
		LogUtil.d(TAG, "缓存文件路径："+ filePath);
		File htmlFile = new File(filePath);
		LogUtil.d(TAG, "缓存文件是否存在htmlFile.exists()" + htmlFile.exists());
		if(htmlFile.exists()) {
			webView.loadUrl("file://" + filePath);
			LogUtil.d(TAG, "缓存文件存在");
		} else {
			LogUtil.d(TAG, "缓存文件不存在需要下载");
			HtmlDownloadAsyncTask htmlDownloadAsyncTask = new HtmlDownloadAsyncTask();
			htmlDownloadAsyncTask.execute(news.getUrl());
			if(newsManager.getNewsCountById(news.getId())) {
				// getReadCount must hold a numeric string here, or Integer.valueOf throws.
				news.setReadCount(String.valueOf(Integer.valueOf(news.getReadCount()) + 1));
				newsManager.updateReadCount(news);
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both values are restored in onCreate before the intent is consulted.
		if(cacheFolder != null) {
			outState.putString("cache_folder", cacheFolder);
		}
		if(news != null) {
			outState.putSerializable("news", news);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Back first walks the WebView history; the activity handles the key normally only when
		// there is no page to go back to.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && webView.canGoBack()) {
			webView.goBack();
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}
	
	private String changeUrlToName(String url) {
		url = url.replaceAll(":", "_");
		url = url.replaceAll("//", "_");
		url = url.replaceAll("/", "_");
		url = url.replaceAll("=", "_");
		url = url.replaceAll(",", "_");
		url = url.replaceAll("&", "_");
		// "?" is a regex metacharacter, so it is quoted to be matched literally.
		url = url.replaceAll(Pattern.quote("?"), "_");
		url = url.replaceAll(" ", "_");
		return url;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The submenu with an empty title appears as a single overflow icon that is always shown;
		// item ids 1 to 3 are matched in onOptionsItemSelected.
		SubMenu moreMenu = menu.addSubMenu("");
		moreMenu.add(Menu.FIRST,1,0,"收藏");
		moreMenu.add(Menu.FIRST,2,0,"分享");
		moreMenu.add(Menu.FIRST,3,0,"文字大小");
		MenuItem moreMenuItem = moreMenu.getItem();
		moreMenuItem.setIcon(R.drawable.abc_ic_menu_moreoverflow_normal_holo_dark);
		MenuItemCompat.setShowAsAction(moreMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else if(item.getItemId() == 1) {
			LogUtil.d(TAG, "收藏");
			FavoriteManager favoriteManager = new FavoriteManager();
			// Favorites are matched by URL, so the same article is stored only once.
			if(favoriteManager.haveThisNews(news.getUrl())) {
				Toast.makeText(getApplicationContext(), "已经收藏过了", Toast.LENGTH_LONG).show();
			} else {
				// The type is rewritten on the in-memory news object itself, before it is
				// inserted.
				if (news.getType().equals("00")) {
					news.setType("02");
				}
				favoriteManager.insertFavoriteNews(news, news.getColumnId());
				Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_LONG).show();
			}
		} else if(item.getItemId() == 2) {
			LogUtil.d(TAG, "分享");
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, news.getTitle());
			// The shared text is the title, two spaces, then the URL.
			shareIntent.putExtra(Intent.EXTRA_TEXT, news.getTitle() + "  " + news.getUrl());
			startActivity(Intent.createChooser(shareIntent, getTitle()));
		} else if(item.getItemId() == 3) {
			AlertDialog.Builder builder =  new AlertDialog.Builder(this)  
		       .setTitle("字体大小")  
		       .setSingleChoiceItems(new String[]{"特大号字","大号字","中号字", "小号字"}, fontSize, new DialogInterface.OnClickListener() {  
		
		         public void onClick(DialogInterface dialog, int which) {  
		        	 fontSize = which;
		         }  
		        }  
		       )
		       .setPositiveButton("确定", new DialogInterface.OnClickListener() {    
		        public void onClick(DialogInterface dialog, int which)    
		        {    	   
		        	// Applied and written to preferences only on confirm, so onCreate restores the
		        	// confirmed size next time.
		        	changeFontSize(fontSize);
		        	dialog.dismiss();    
		        	SharedPreferences.Editor editor = preferences.edit();
		        	editor.putInt("font_size", fontSize);
		        	editor.commit();
		        }    
		       })    
		       .setNegativeButton("取消", new DialogInterface.OnClickListener() {    
		        public void onClick(DialogInterface dialog, int which)    
		        {    
		        	dialog.dismiss();    
		        }    
		       });    
		     builder.show(); 
		}
		// The superclass result is returned even for items handled above.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Indices outside 0..3 leave the current text size unchanged.
	 */
	private void changeFontSize(int fontSizeIndex) {
		if(fontSizeIndex == 0) {
			ws.setTextSize(WebSettings.TextSize.LARGEST);
		} else if(fontSizeIndex == 1) {
			ws.setTextSize(WebSettings.TextSize.LARGER);
		} else if(fontSizeIndex == 2){
			ws.setTextSize(WebSettings.TextSize.NORMAL);
		} else if(fontSizeIndex == 3) {
			ws.setTextSize(WebSettings.TextSize.SMALLER);
		}
	}
	
	/**
	 * Device id as a string, sent with zan and cai requests and appended to the download URL.
	 */
	String token = "";
	
	private View zanView;
	private View pingView;
	private View kanPingView;
	private void ping() {
		Intent intent = new Intent();
		intent.setClass(this, ReplyNewsActivity.class);
		// Both comment screens receive the news id under the key "gjid".
		intent.putExtra("gjid", news.getId());
		startActivity(intent);
	}

	private void kanPing() {
		Intent intent = new Intent();
		intent.setClass(this, ReplyListNewsActivity.class);
		intent.putExtra("gjid", news.getId());
		startActivity(intent);
	}
	
	private View caiView;
	@Override
	public void onClick(View v) {
		// Views are compared by identity. The codes "0" for zan and "1" for cai are sent to the
		// server and checked again in the response callback.
		if(v == zanView) {
			LogUtil.d(TAG, "赞");
			zanOrCai("0");
		} else if(v == caiView) {
			LogUtil.d(TAG, "踩");
			zanOrCai("1");
		} else if(v == pingView) {
			LogUtil.d(TAG, "评论");
			ping();
		} else if(v == kanPingView) {
			LogUtil.d(TAG, "看评论");
			kanPing();
		}
	}
	
	private NewsManager newsManager = new NewsManager();
	
	/**
	 * The request carries the current user's account, password and area code, the news id, the
	 * operation code and the token. The zanOrCaiDone guard takes effect only once a successful
	 * response has set it.
	 */
	private void zanOrCai(final String operation) {
		if(zanOrCaiDone) {
			Toast.makeText(getApplicationContext(), "赞踩只能操作一次", Toast.LENGTH_SHORT).show();
		} else {
			HttpClient httpClient = new HttpClient();
			String urlStr = ServerAddress.getInstance().bind("phoneClient/gj_dingORcai.do");
			LogUtil.d(TAG, "zan urlStr:" + urlStr);
			ZanOrCaiXml xml = new ZanOrCaiXml();
			User user = UserManager.getInstance().getUser();
			String userlogin = user.getAccount();
			String password = user.getPassword();
			String appid = UserManager.getInstance().getUserAreaCode();
			String releasesID = news.getId();
			LogUtil.d(TAG, "zan releasesID:" + releasesID);
			String data = xml.getRequest(userlogin, password, appid, releasesID, operation,token);
			httpClient.sendRequest(urlStr, data, new HttpClient.Callback() {
				@Override
				public void onResponse(String result, String url) {
					ZanOrCaiXml xml = new ZanOrCaiXml();
					try {
						LogUtil.d(TAG, "zan result:" + result);
						// A ServerResponseException means the server refused the operation: a
						// toast is shown and the counts stay untouched.
						xml.getResponse(result);
					} catch (ServerResponseException e) {
						Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
						return;
					}
					if(operation.equals("0")) {
						Toast.makeText(getApplicationContext(), "已赞", Toast.LENGTH_SHORT).show();
						// The new count is the local value plus one, not a value read from the
						// server. For example, "4" becomes 5 and the label shows "(5)".
						int zanCount = Integer.valueOf(news.getUpCount()) + 1;
						zan.setText("(" + zanCount + ")");
						news.setUpCount(String.valueOf(zanCount));
						zanOrCaiDone = true;
					} else if(operation.equals("1")) {
						Toast.makeText(getApplicationContext(), "已踩", Toast.LENGTH_SHORT).show();
						int caiCount = Integer.valueOf(news.getDownCount()) + 1;
						cai.setText("(" + caiCount + ")");
						news.setDownCount(String.valueOf(caiCount));
						zanOrCaiDone =true;
					}
					// Both branches persist the updated counts, so the next onCreate for this news
					// item reads them back through NewsManager.
					newsManager.updateUpOrDownCount(news);
				}
				
				// Cancellation and the pre-request hook change nothing on screen.
				@Override
				public void onCancelled() {

				}
				
				@Override
				public void onBeforeRequest() {
				}
			});
		}
	}
	
	/**
	 * Downloads the article into the cache file that init looks up, returning the full path on
	 * success or null on any failure.
	 */
	private final class HtmlDownloadAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String httpUrl = params[0];
			// The name is taken from the URL before the token parameters are added, so it matches
			// the name init builds.
			String fileName = changeUrlToName(httpUrl);
			HttpURLConnection connection = null;
			InputStream is = null;
			File file = null;
			FileOutputStream fos = null;
			try {
				// The parameters are joined with "&", so the article URL must already carry a
				// query string.
				httpUrl = httpUrl+"&token="+token+"&appID="+DeviceParamters.getInstance().getDeviceId();
				Log.d("httpUrl", "httpurl!!!!!!!!!!"+httpUrl);
				URL url = new URL(httpUrl);
				connection = (HttpURLConnection)url.openConnection();
				connection.setRequestMethod("GET");
				// Ten seconds apply to connecting and to each read separately; the loop below adds
				// an overall limit.
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				is = connection.getInputStream();
				file = new File(cacheFolder, fileName);
				if(!file.exists()) {
					file.createNewFile();
				}
				fos = new FileOutputStream(file);
				long startTime = System.currentTimeMillis();
				byte[] buffer = new byte[512];
				int len;
				while((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0 ,len);
					long endTime = System.currentTimeMillis();
					// give up after ten minutes of downloading
					if((endTime - startTime) > 1000 * 60 * 10) {
						// Thrown to reach the catch block, which deletes the partial file.
						throw new Exception();
					}
				}
				fos.flush();
				fos.close();
				return cacheFolder + fileName;
			} catch (Exception e) {
				e.printStackTrace();
				if(fos != null) {
					try {
						fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				if(file != null) {
					file.delete();
				}
			} finally {
				// Runs on both outcomes, releasing the input stream and the connection.
				if(is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(connection != null) {
					connection.disconnect();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null) {
				webView.loadUrl("file://"+result);

			} else {
				errorView.setVisibility(View.VISIBLE);
				webViewContainer.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Methods of this class are called from page scripts on a WebView thread, not on the UI
	 * thread.
	 */
	class WebViewJavaScriptInterface {
		@JavascriptInterface
		public boolean isDownloadImage() {
			boolean enable = false;
			ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	        NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
	        if(networkInfo == null) {
	        	// 未连接网络
	        	enable = true;
	        } else {
	        	int netType = networkInfo.getType();
	        	if(netType == ConnectivityManager.TYPE_MOBILE) {
	        		// 移动网络
	                SharedPreferences preferences = getSharedPreferences("app_config", MODE_PRIVATE);
	        		boolean wifiOnly = preferences.getBoolean("download_image", false);
	        		if(!wifiOnly) { // 非仅连wifi下载图片
	        			enable = true;
	        		}
	        		
	        	} else {
	        		// 其他网络
	        		enable = true;
	        	}
	        }
			return enable;
		}
		
		
		@JavascriptInterface
		public void callWebView(String info) {
			LogUtil.d(TAG, info);
			String[] array = info.split("\\|\\|");
			LogUtil.d(TAG, array[0]);
			JSONArray jsonArray;
			ArrayList<NewsImage> imageUrls = new ArrayList<NewsImage>();
			try {
				jsonArray = new JSONArray(array[0]);
				for(int i=0; i<jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					NewsImage image = new NewsImage();
					image.setImageUrl(jsonObject.getString("url"));
					image.setDescription(jsonObject.getString("description"));
					imageUrls.add(image);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(NewsWebViewActivity.this, ImagesActivity.class);
			intent.putExtra("images", imageUrls);
			// The second part must be an integer string; the key name must match the one
			// ImagesActivity reads.
			intent.putExtra("derault_page", Integer.parseInt(array[1]));
			intent.putExtra("news", news);
			startActivity(intent);
		}
	}
	
	/**
	 * Shared by onReceivedError and onPageFinished, and reset by onPageStarted for each new load.
	 */
	private boolean loadFailed = false;
	
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			loadFailed = false;
			// While a page loads, only the loading view is visible.
			loadingView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			webViewContainer.setVisibility(View.GONE);
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view,
				String url) {
			LogUtil.d(TAG, url);
			boolean handled = false;
			// Playlist links open in VideoViewPlayer under "path"; returning false lets the
			// WebView load every other URL itself.
			if(url.endsWith(".m3u8")) {
				Intent intent = new Intent(NewsWebViewActivity.this, VideoViewPlayer.class);
				intent.putExtra("path", url);
				startActivity(intent);
				handled = true;
			}
			return handled;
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
			// Set so that the onPageFinished that follows keeps the error view rather than showing
			// the page.
			loadFailed = true;
			errorView.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			webViewContainer.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
		}
	};
	
	private WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			new AlertDialog.Builder(NewsWebViewActivity.this)
				.setTitle("位置信息")
				.setMessage(origin + " 请求获取您的位置信息")
				.setPositiveButton("允许", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, true, false);
					}
				})
				.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, false, false);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						callback.invoke(origin, false, false);
					}
				})
				.show();
		}
	};
}
