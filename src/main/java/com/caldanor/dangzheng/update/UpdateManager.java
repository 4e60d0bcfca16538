/*
 * Asks a server whether a newer app version exists and, if one is offered, downloads the APK,
 * checks it and hands it to the system installer. update() posts the XML built by
 * getUpdateRequest(); convertResponse() parses the reply into the downloadUrl, description and
 * upgrade fields, and the response callback reads those fields to choose between the update dialog
 * and an up-to-date toast. Accepting calls downloadNewApp(), which saves the file to external
 * storage, verifies it with isSignedAsInstalledApp(), and reports the outcome through a handler
 * message whose arg1 is 2 or 3. A single progress dialog serves both the check and the download.
 */
package com.caldanor.dangzheng.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.KeyEvent;
import android.widget.Toast;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.exception.ResponseError;
import com.caldanor.dangzheng.exception.ServerResponseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.caldanor.android.http.HttpClient;
import org.caldanor.android.http.HttpClientCallback;
import org.caldanor.android.thread.SimpleThread;
import org.caldanor.android.util.LogUtil;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class UpdateManager {
	private Context context;
	/**
	 * When false, the check runs quietly: no spinner, no error dialog and no up-to-date toast,
	 * though the update dialog still appears when a download URL arrives.
	 */
	private boolean showProgress;
	private String url;
	private String description;
	/**
	 * description, upgrade and downloadUrl are set only by convertResponse and are never reset, so
	 * an element missing from a later response leaves the earlier value in place.
	 */
	private String upgrade;
	protected ProgressDialog progress = null;
	private String downloadUrl;
	
	private String account;
	private String password;
	private String appid;
	
	private String TAG = "UpdateManager";
	
	public UpdateManager(Context context, boolean showProgress, String url, String account, String password
			, String appid) {
		this.context = context;
		this.showProgress = showProgress;
		this.account = account;
		this.password = password;
		this.appid = appid;
		// Created once and reused; each phase sets its style and message again before show().
		progress = new ProgressDialog(context);
		error = new ResponseError(context);
		this.url = url;
	}
	
	ResponseError error;
	
	/**
	 * onBeforeRequest shows the spinner, and onResponse parses the reply and then picks the dialog
	 * or the toast. Every UI step happens in these callbacks, after sendRequest is called.
	 */
	public void update() {
		HttpClient httpClient = new HttpClient();
		String data = getUpdateRequest();
		LogUtil.d(TAG, "url:" + url);
		httpClient.sendRequest(url, data, new HttpClientCallback() {

			@Override
			public void onBeforeRequest() {
				if (showProgress) {
					progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progress.setMessage("正在检测新版本,请稍候...");
					progress.setCancelable(true);
					progress.show();
				}
				super.onBeforeRequest();
			}

			@Override
			public void onResponse(String result, String requestUrl) {
				LogUtil.d(TAG, "result:" + result);
					// On a parse failure or a response code other than "00", the spinner is
					// dismissed and the error shown only if showProgress is set; otherwise nothing
					// is shown, and the return skips the update dialog.
					try {
						convertResponse(result);
					} catch(ServerResponseException e){
						if (showProgress) {
							progress.dismiss();
							error.showResponseError(e.getErrorCode());
						}
						return;
					}

					if (showProgress) {
						progress.dismiss();
					}
					// An update is offered only when the reply carried a non-empty download_url.
					// An absent or empty one counts as already up to date.
					if (downloadUrl != null && !downloadUrl.equals("") && context != null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("版本更新提示");
						builder.setMessage(description);

						// When upgrade is "01", the buttons read "update"/"exit", and declining
						// ends the process below. Any other value, or none, lets the user dismiss
						// the dialog.
						String yes = "01".equals(upgrade)? "更新" : "现在更新";
						String no = "01".equals(upgrade)? "退出" : "下次再说";

						builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
							 @Override
							public void onClick(DialogInterface dialog, int which) {
								 dialog.dismiss();
								 	downloadNewApp();
							}
						});
						builder.setNegativeButton(no, new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if ("01".equals(upgrade)) {
									// Declining a required update ends the whole process at once
									// instead of only closing the dialog.
									System.exit(0);
								} else {
									dialog.dismiss();
								}
							}
						});
						
						AlertDialog dialog = builder.create();
						// Together with keyListener, this keeps the dialog from being dismissed by
						// an outside touch or by the back key.
						dialog.setCanceledOnTouchOutside(false);
						dialog.setOnKeyListener(keyListener);
						dialog.show();
					} else {
						if (showProgress) {
							Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_LONG).show();
						}
					}
			}
		});
	}
	
	/**
	 * Consumes back-key events whose repeat count is 0, which covers a single press. Other keys,
	 * and held-down repeats, return false and get the dialog's normal handling.
	 */
	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
		}
		
	};
	
	/**
	 * Shows the spinner, then onRun downloads downloadUrl to <external storage>/<app_name>.apk and
	 * posts arg1 2 on success or 3 on failure. onHandleMessage dismisses the spinner and either
	 * starts the installer or shows a failure toast.
	 */
	void downloadNewApp() {
		SimpleThread thread = new SimpleThread();
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage("正在下载新版本,请稍候...");
		progress.setCancelable(true);
		progress.show();

		thread.setOnThreadRun(new SimpleThread.OnThreadRun() {

			@Override
			public void onRun(Handler handler) {
				InputStream is = null;
				OutputStream os = null;
				// onHandleMessage builds this path again on its own, so both places must produce
				// the same file name.
				String path = Environment.getExternalStorageDirectory()+"/";
				File file = new File(path+context.getResources().getString(R.string.app_name)+".apk");

				try {
					URL url = new URL(downloadUrl);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					// The timeouts are in milliseconds, so 100000 is 100 seconds, for connecting
					// and for each read.
					connection.setConnectTimeout(100000);
					connection.setReadTimeout(100000);
					is = connection.getInputStream();
					// If the file already exists, createNewFile returns false, and the
					// FileOutputStream below truncates it, so an older download is overwritten.
					file.createNewFile();
					os = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					int len = 0;
					// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
					while ((len = is.read(buf)) != -1) {
						os.write(buf, 0, len);
					}
					os.flush();
				} catch (Exception e) {
					e.printStackTrace();
					
					Message msg = handler.obtainMessage();
					msg.arg1 = 3;
					msg.sendToTarget();
					return;
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// Only a file that parses as an APK for this package and has the installed app's
				// signatures goes on to the installer. Any other file is deleted and reported as a
				// failure.
				if (!isSignedAsInstalledApp(file)) {
					file.delete();
					Message msg = handler.obtainMessage();
					msg.arg1 = 3;
					msg.sendToTarget();
					return;
				}
			
				Message msg = handler.obtainMessage();
				msg.arg1 = 2;
				msg.sendToTarget();
			}

			@Override
			public void onHandleMessage(Message msg) {
				progress.dismiss();
				// 2 is the only success value; 3, or any other arg1, leads to the failure toast.
				if (msg.arg1 == 2) {
					String path = Environment.getExternalStorageDirectory()+"/";
					Uri uri = Uri.fromFile(new File(path+context.getResources().getString(R.string.app_name)+".apk"));
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(uri, "application/vnd.android.package-archive");
					context.startActivity(intent);
					// After handing the APK to the installer, stops the named service and ends the
					// process. The service intent names this package, as an intent without one
					// throws from Android 5 on.
					context.stopService(new Intent("com.icrm.main.NOTICE_SERVICE").setPackage(context.getPackageName()));
					System.exit(0);
				} else {
					Toast.makeText(context, "下载失败，请检查网络连接", Toast.LENGTH_LONG).show();
				}
				
			}

		});
		thread.run();
	}	

	/**
	 * Returns true only when the archive parses, has at least one signature, declares this app's
	 * package name, and has the same signatures as the installed package, in the same order, as
	 * Arrays.equals compares them. A lookup failure for the installed package returns false.
	 */
	private boolean isSignedAsInstalledApp(File apk) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo archive = packageManager.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	//<?xml version=\"1.0\" encoding=\"utf-8\" ?>
	//<response>
	//<response>errorcode</response>
	//<download_url>xxxxxx</download_url>
	//<description>xxx</description>
	//</response>
	void convertResponse(String msg) throws ServerResponseException {
		// Copies download_url, description and upgrade into fields as it meets them, and throws as
		// soon as the inner response code is not "00". For example,
		// <response><response>00</response><download_url>u</download_url></response> sets
		// downloadUrl to "u" and returns normally. A reply with no inner response element never
		// throws for its code. Fields set before an error keep their new values.
		String response = null;
		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(new StringReader(msg));
			int eventType = xmlParser.getEventType();
			while (true) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tag = xmlParser.getName();
					// The outer element is at depth 1 and the inner one at depth 2, so only the
					// inner response is read as text.
					if (tag.equalsIgnoreCase("response") && xmlParser.getDepth() > 1) {
						// The outer tag may also be named response, so nextText() is only called on
						// the inner one: calling it on a tag that has child elements throws.
						response = xmlParser.nextText();
						if (!response.equals("00")) {
							throw new ServerResponseException(
									"response error... the error code is "
											+ response, response);
						}
					} else if (tag.equalsIgnoreCase("download_url")) {
						downloadUrl = xmlParser.nextText();
					} else if (tag.equalsIgnoreCase("description")) {
						description = xmlParser.nextText();
					} else if (tag.equalsIgnoreCase("upgrade")) {
						upgrade = xmlParser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlParser.next();
				if (eventType == XmlPullParser.END_DOCUMENT) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Both the ServerResponseException thrown above and any parse error land here and are
			// rethrown. A parse error that comes before the inner response has been read carries a
			// null code.
			throw new ServerResponseException("response error... the error code is "
					+ response, response);
		}
	}
	
	/**
	 * Sends the account, password, appid, app versionName and device "android". If the version
	 * lookup fails, versionName stays "". A serializer error is printed, and whatever had been
	 * written so far is returned, possibly an empty string.
	 */
	public String getUpdateRequest() {
		PackageInfo packageInfo = null;
		PackageManager packageManager = context.getPackageManager();
		String versionName = "";
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				versionName = packageInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		
		//<?xml version=\"1.0\" encoding=\"utf-8\" ?>
		//<request>
		//<user userlogin=\"\"  password=\"\" appid=\"\"  />
		//<version>xxx</version>
		//<device>android</device>
		// </request>
		StringWriter writer = new StringWriter();
		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "request");
			serializer.startTag(null, "user");
			serializer.attribute(null, "userlogin", account);
			serializer.attribute(null, "password", password);
			serializer.attribute(null, "appid", appid);
			serializer.endTag(null, "user");
			serializer.startTag(null, "version");
			// Appending "" turns a null versionName into the text "null" instead of passing null
			// to text().
			serializer.text(versionName + "");
			serializer.endTag(null, "version");
			serializer.startTag(null, "device");
			serializer.text("android");
			serializer.endTag(null, "device");
			serializer.endTag(null, "request");
			serializer.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}
	
}
