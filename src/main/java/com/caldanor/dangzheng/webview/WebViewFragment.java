/*
 * Hosts a tab page whose WebView reloads its column's URL on every resume, appending app, column,
 * device and user parameters for some URLs. onCreateView inflates the layout, finds the loading,
 * error and web views, enables JavaScript, DOM storage and geolocation, and installs a chrome
 * client that asks the user before sharing location. The WebViewClient keeps the three views in
 * step through the loadFailed flag, set on error and read when the page finishes. onBack walks the
 * page history before deferring to the superclass.
 */
package com.caldanor.dangzheng.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.tab.TabPageFragment;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.util.LogUtil;

public class WebViewFragment extends TabPageFragment {

	private final String TAG = "WebViewFragment";

	private WebView webView;
	private View loadingView;
	private Button refreshBtn;
	private View errorView;
	/**
	 * Cleared by onPageStarted and set by onReceivedError; onPageFinished reads it to choose
	 * between the page and the error view.
	 */
	private boolean loadFailed = false;
	

	@Override
	public void onShow() {
		super.onShow();
	
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		LogUtil.d(TAG, "onCreateView" + this.toString());

		View view = inflater.inflate(R.layout.fragment_webview, null);

		webView = (WebView) view.findViewById(R.id.webview);
		loadingView = view.findViewById(R.id.web_view_loadingview_ll);
		errorView = view.findViewById(R.id.web_view_error_ll);
		refreshBtn = (Button) view.findViewById(R.id.web_view_refresh_btn);
		// 滚动条覆盖在内容之上
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		webView.setBackgroundColor(Color.WHITE); // 设置WebView背景
		WebSettings webSettings = webView.getSettings();
		// 支持javascript脚本
		webSettings.setJavaScriptEnabled(true);

		webSettings.setGeolocationEnabled(true);

		// 允许JS自动打开窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setDefaultTextEncodingName("UTF-8"); // 设置原始数据的编码格式
		webSettings.setGeolocationDatabasePath(DeviceParamters.getInstance()
				.getDataFolder());

		webSettings.setDomStorageEnabled(true);
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
				// With no activity there is no context for a dialog, so location is denied at once
				// and the answer is not retained.
				if (getActivity() == null) {
					callback.invoke(origin, false, false);
					return;
				}
				// OK, Cancel and dismissing the dialog each answer the callback, always with
				// retain false, so the page asks again next time.
				new AlertDialog.Builder(getActivity())
						.setMessage(origin + " 请求获取您的位置信息")
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										callback.invoke(origin, true, false);
									}
								})
						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										callback.invoke(origin, false, false);
									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								callback.invoke(origin, false, false);
							}
						})
						.show();
			}
			});
		webView.setWebViewClient(webViewClient);

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
		
	}

	@Override
	public void onResume() {
		// Every resume reloads the column URL, so returning to the tab restarts the page from its
		// start URL.
		webView.onResume();
		User user = UserManager.getInstance().getUser();
		String url = "";
		if (column.getUrl().contains("?")) {
			LogUtil.d(TAG,"有问号 用&连接");
			url = "&AppID=" + UserManager.getInstance().getUserAreaCode() 
			+ "&ColumnID="+ column.getId() + "&DeviceID=" + DeviceParamters .getInstance().getDeviceId() 
			+ "&UserName=" + user.getAccount();
		} else {
			LogUtil.d(TAG,"没有问号 用？连接");
			url = "?AppID=" + UserManager.getInstance().getUserAreaCode() 
			+"&ColumnID="+ column.getId() + "&DeviceID=" + DeviceParamters .getInstance().getDeviceId() 
			+ "&UserName=" + user.getAccount();
		}
		// 只有本系统服务器的地址才附加参数
		if (column.getUrl().contains(
				ServerAddress.getInstance().bind("").substring(0, 19))) {
			url = column.getUrl() + url;
		} else {
			url = column.getUrl();
		}
		LogUtil.d(TAG, TAG + " 打开的url：column.getUrl()" + url);
		webView.loadUrl(url);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// webView is null if onCreateView never ran; it is cleared after destroy so no later call
		// reaches a destroyed view.
		if (null != webView) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onBack() {
		boolean result = false;
		if (webView.canGoBack()) {
			// 返回上一页面
			webView.goBack();
			result = true;
		} else {
			result = super.onBack();
		}
		return result;
	}

	private WebViewClient webViewClient = new WebViewClient() {

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Reset on each load so an error from an earlier page does not mark this one as
			// failed.
			loadFailed = false;
			loadingView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			// The page stays hidden while it loads, so only the loading view is seen until
			// onPageFinished.
			webView.setVisibility(View.GONE);
			super.onPageStarted(view, url, favicon);
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// onPageFinished also fires after an error: then the error view stays.
			webView.setVisibility(loadFailed ? View.GONE : View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			errorView.setVisibility(loadFailed ? View.VISIBLE : View.GONE);
			LogUtil.d(TAG, "onPageFinished " + url);
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The flag stays set until the next onPageStarted, so the onPageFinished that follows
			// this error keeps the error view showing.
			loadFailed = true;
			errorView.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
		}
	};
	
}
