/*
 * Downloads files for clients bound through DownloadBinder.getService. Each startDownload call
 * runs its own AsyncTask that streams the URL into folderPath/fileName and pushes progress into
 * one shared notice under NOTIFICATION_ID. On success it cancels that notice, may offer a dialog
 * to open the file, and posts a completion notice under id 123 whose tap broadcasts
 * OPEN_MY_FILE_ACTION with a file_path extra. On failure it calls stopSelf and shows a failure
 * dialog.
 */
package org.caldanor.android.service;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.caldanor.android.R;
import org.caldanor.android.receiver.OpenFileIntent;

/**
 * 文件下载服务
 */
public class DownloadService extends Service {

	/**
	 * Id of the progress notice, distinct from the completion id 123, so cancelling one leaves the
	 * other.
	 */
	private static final int NOTIFICATION_ID = 18;

	private DownloadBinder binder = new DownloadBinder();
	/**
	 * One notification object is reused by every download, so concurrent downloads write into the
	 * same progress view.
	 */
	private Notification notification = null;
	private NotificationManager manager = null;

	// 已下载条数
	private int countSize = 0;

	// 成功
	private int DOWNLOAD_SUCCESS = 0;
	// 失败
	private int DOWNLOAD_FAILUE = -1;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(getClass().getSimpleName(), "download service bind");
		// Built once per service instance, showing 0 of 100 until the first update.
		notification = new Notification(R.drawable.download, "文件正在下载",
				System.currentTimeMillis());
		notification.contentView = new RemoteViews(getApplication()
				.getPackageName(), R.layout.download_notify_content);
		notification.contentView.setProgressBar(
				R.id.download_notify_progress_bar, 100, 0, false);
		notification.contentView.setTextViewText(R.id.download_notify_tv,
				"进度0%");
		notification.contentIntent = PendingIntent.getBroadcast(this, 0,
				new Intent(), 0);
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// 必须覆盖 因为继承是抽象类
		return binder;
	}

	@Override
	public void onDestroy() {
		// 关闭通知
		manager.cancel(NOTIFICATION_ID);
		super.onDestroy();
	}

	public class DownloadBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

	/**
	 * 开始文件下载
	 * 
	 * @param filePath
	 *            文件下载URL
	 * @param fileName
	 *            文件名字
	 * @param folderPath
	 *            要保存文件夹的路径 没有默认路径,文件夹路径
	 */
	public void startDownload(String filePath, String fileName,
			String folderPath) {
		startDownload(filePath, fileName, folderPath, true);
	}

	/**
	 * 开始文件下载
	 * 
	 * @param filePath
	 *            文件下载URL
	 * @param fileName
	 *            文件名字
	 * @param folderPath
	 *            要保存文件夹的路径 没有默认路径,文件夹路径
	 * @param isOpen下载完成后打开
	 */
	public void startDownload(final String filePath, final String fileName,
			final String folderPath, final boolean isOpen) {

		AsyncTask<String, Integer, Integer> asyncTask = new AsyncTask<String, Integer, Integer>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Integer doInBackground(String... params) {

				int result = DOWNLOAD_SUCCESS;
				String filePath = params[0];
				String fileName = params[1];
				String folderPath = params[2];
				HttpURLConnection conn = null;
				InputStream is = null;
				OutputStream os = null;
				// e.g. "/sdcard/dl" and "a.pdf" become "/sdcard/dl/a.pdf"; this local copy leaves
				// the captured folderPath unchanged.
				if (!folderPath.endsWith("/")) {
					folderPath = folderPath + "/";
				}
				// 进度
				int countProgress = 0;
				int contentLength = 0;
                File folder = new File(folderPath);
                if(!folder.exists()){
                    // If the folder cannot be created, opening the file below throws IOException
                    // and the download counts as failed.
                    folder.mkdirs();
                }
				File file = new File(folderPath + fileName);
				try {
					URL url = new URL(filePath);
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(100000);
					is = conn.getInputStream();
					// createNewFile leaves an existing file in place and FileOutputStream then
					// truncates it, so an old file is overwritten.
					file.createNewFile();
					os = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int i = 1, length = 0;
					// getContentLength returns -1 when the server sends no length.
					contentLength = conn.getContentLength();
					while (true) {
						if ((length = is.read(buffer)) == -1) {

							break;
						}
						os.write(buffer, 0, length);
						i++;
						// Progress comes from the chunk count, counting each read as a full 1 KB
						// even when it returns less. Because i starts at 1, after the 5th read of
						// a 102400-byte file i is 6, and 6*1024*100/102400 = 6. The long cast
						// keeps the product from overflowing int, and with length -1 the result is
						// negative, so nothing is published.
						int percent = (int) ((long) i * 1024 * 100 / contentLength);
						// 进度增长5才更新
						if (percent - countProgress >= 5) {
							countProgress = percent;
							publishProgress(countProgress, contentLength);
						}
					}
					os.flush();
				} catch (MalformedURLException e) {
					// 连接网络地址错误
					e.printStackTrace();
					DownloadService.this.stopSelf();
					result = DOWNLOAD_FAILUE;
				} catch (IOException e) {
					e.printStackTrace();
					DownloadService.this.stopSelf();
					result = DOWNLOAD_FAILUE;
				} finally {
					// This block runs on success and failure alike and ends with
					// publishProgress(100), so the bar shows 100% before onPostExecute cancels the
					// notice either way.
					countSize = 0;
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// 文件下载完成
					publishProgress(100);
				}
				return result;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// onPostExecute runs on the main thread, where the dialogs are built and shown.
				if (result == DOWNLOAD_SUCCESS) {
					manager.cancel(NOTIFICATION_ID);
					if (isOpen) {
						// 创建弹出框
						AlertDialog.Builder builder = new AlertDialog.Builder(
								DownloadService.this);
						builder.setTitle("提示");
						builder.setMessage("文件下载完成");
						// 打开按钮
						builder.setPositiveButton("打开",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 取消完成通知
										manager.cancel(123);
										dialog.dismiss();
										String filePath;

										if (folderPath.endsWith("/")) {
											filePath = folderPath + fileName;
										} else {
											filePath = folderPath + "/"
													+ fileName;
										}

										Log.d(getClass().getSimpleName(),
												filePath);
										Intent openIntent = OpenFileIntent.getInstance()
												.getFileIntent(filePath);
										if (openIntent != null) {
											startActivity(openIntent);
										}
									}
								});
						// 取消按钮
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});

						AlertDialog dialog = builder.create();
						// A Service has no activity window, so the dialog is shown as a system
						// alert, which needs the app to hold the system-alert-window permission.
						dialog.getWindow().setType(
								WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
						dialog.show();
					}

					// 把成功发到通知栏 给出提示
					Notification doneNotification = new Notification();
					doneNotification.icon = R.drawable.ic_launcher;
					doneNotification.tickerText = "文件下载已完成";
					doneNotification.when = System.currentTimeMillis();
					doneNotification.flags = Notification.FLAG_AUTO_CANCEL;
					Intent intent = new Intent();
					intent.setAction("OPEN_MY_FILE_ACTION");
					// Restricts the broadcast to receivers inside this app.
					intent.setPackage(getPackageName());
					String filePath;

					// folderPath here is the outer parameter, not the slash-corrected local copy,
					// so the path is rebuilt the same way.
					if (folderPath.endsWith("/")) {
						filePath = folderPath + fileName;
					} else {
						filePath = folderPath + "/" + fileName;
					}
					intent.putExtra("file_path", filePath);
					Log.d(getClass().getSimpleName(), filePath);
					// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a later
					// completion replaces its file_path extra.
					PendingIntent pi = PendingIntent.getBroadcast(
							DownloadService.this, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					doneNotification.setLatestEventInfo(DownloadService.this,
							doneNotification.tickerText, "文件下载已完成，点击打开文件", pi);
					// Posting under the fixed id 123 replaces any earlier completion notice.
					manager.notify(123, doneNotification);
					// 重置下载条数
					countSize = 0;
				} else if (result == DOWNLOAD_FAILUE) {
					// 取消原来的通知
					manager.cancel(NOTIFICATION_ID);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							DownloadService.this);
					builder.setTitle("提示");
					builder.setMessage("文件下载失败");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 取消完成通知
									manager.cancel(123);
									dialog.dismiss();
								}
							});
					AlertDialog dialog = builder.create();
					dialog.getWindow().setType(
							WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					dialog.show();
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {

				notification.contentView.setProgressBar(
						R.id.download_notify_progress_bar, 100, values[0],
						false);
				notification.contentView.setTextViewText(
						R.id.download_notify_tv, "进度" + values[0] + "%");
				// Re-posting under the same id updates the existing notice instead of adding one.
				manager.notify(NOTIFICATION_ID, notification);
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

		};

		// The values go in as params, which doInBackground reads into locals.
		asyncTask.execute(filePath, fileName, folderPath);
	}

	/**
	 * 返回下载的文件条数
	 * 
	 * @return
	 */
	public int getDownloadCount() {
		return countSize;
	}

}
