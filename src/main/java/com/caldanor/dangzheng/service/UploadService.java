/*
 * A bound service that exposes IUploadFile so callers in other processes can start uploads. Every
 * bind returns the same UploadFileImpl. Each startUploadFile call shows the in-progress
 * notification, then uploads each path as a File with forumid set to the id inside a SimpleThread.
 * It sends message 1 after all files succeed, or 0 on the first exception. onHandleMessage passes
 * that code to finishUpload, which replaces the progress notification with a result notification.
 * The result reaches the user only through that notification; nothing is returned to the caller.
 */
package com.caldanor.dangzheng.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.fileupload.Upload;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.caldanor.android.thread.SimpleThread;
import org.caldanor.android.util.LogUtil;

/**
 * 上传文件服务
 */
public class UploadService extends Service {
    private static final String TAG = "UploadService";
    private Notification notification = null;
    private NotificationManager manager = null;
    private static final int NOTIFICATION_ID = 22;
    /**
     * Created once per service instance and returned by every onBind call.
     */
    private IBinder binder = new UploadFileImpl();

    @Override
    public void onCreate() {
        super.onCreate();

        notification = new Notification(R.drawable.ic_launcher, "文件开始上传", System.currentTimeMillis());
        notification.icon = R.drawable.ic_launcher;
        notification.tickerText = "文件开始上传";
        notification.contentIntent = PendingIntent.getBroadcast(UploadService.this, 0, new Intent(), 0);
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private class UploadFileImpl extends IUploadFile.Stub {

        @Override
        public void startUploadFile(final List<String> filePathList, final String id, final String url) throws RemoteException {
            notification.setLatestEventInfo(UploadService.this, "文件上传", "文件正在上传中，请稍后...", null);
            manager.notify(NOTIFICATION_ID, notification);

            SimpleThread st = new SimpleThread();
            st.setOnThreadRun(new SimpleThread.OnThreadRun() {
                @Override
                public void onRun(Handler h) {
                    try {
                        // A single forumid map is shared by every file in this call.
                        HashMap<String, String> param = new HashMap<String, String>();
                        param.put("forumid", id);

                        // One Upload instance is reused for the whole list.
                        Upload upload = new Upload();
                        // Example: an empty list skips the loop and reports 1. A null list throws
                        // inside the try, and the exception is caught and reported as 0.
                        for (String localPath : filePathList) {
                            File file = new File(localPath);
                            upload.uploadFile(param, "files", file, file.getName(), url);
                        }
                        h.sendEmptyMessage(1);
                    } catch (Exception e) {
                        // The exception is dropped without logging; only code 0 records that the
                        // upload failed.
                        h.sendEmptyMessage(0);
                    }
                }

                @Override
                public void onHandleMessage(Message msg) {
                    finishUpload(msg.what);
                }
            });
            st.run();


        }

    }

    /**
     * Code 0 means failure and any other value means success; with 1, the text is "上传成功！".
     */
    private void finishUpload(int result) {
        LogUtil.d(TAG, "finishUpload(String result)");
        String resultText = "上传成功！";
        if (result == 0) {
            resultText = "上传失败!";
        }
        manager.cancel(NOTIFICATION_ID);
        Notification n = new Notification();
        n.icon = R.drawable.ic_launcher;
        n.tickerText = resultText;
        n.when = System.currentTimeMillis();
        n.flags = Notification.FLAG_AUTO_CANCEL;

        Intent intent = new Intent();
        PendingIntent pi = PendingIntent.getBroadcast(UploadService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        n.setLatestEventInfo(UploadService.this, "文件上传完成", resultText, pi);
        // Uses a fixed id of 456, separate from NOTIFICATION_ID, so the result notification
        // survives the cancel above.
        manager.notify(456, n);
    }
}
