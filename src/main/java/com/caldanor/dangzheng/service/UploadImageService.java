/*
 * An in-process bound service that uploads a list of image files. startUpload first shows an
 * in-progress notification and then runs uploadImageFiles inside a SimpleThread. onRun turns the
 * outcome into message code 1 when every file was sent, or 2 when any exception occurred.
 * onHandleMessage maps that code to finishUpload and to the listener's "success" or "failed"
 * callback. onCreate must have run before startUpload, because it builds the notification and
 * manager that both startUpload and finishUpload use.
 */
package com.caldanor.dangzheng.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.fileupload.Upload;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.caldanor.android.thread.SimpleThread;
import org.caldanor.android.util.LogUtil;

/**
 * Bound service. A client gets this instance through UploadImageBinder and sets id, url, pics and
 * the listener before calling startUpload.
 */
public class UploadImageService extends Service {

    private String id;
    private String url;
    private Notification notification = null;
    private NotificationManager manager = null;
    /**
     * The in-progress notification uses id 22 and is cancelled on finish; the result notification
     * uses a separate id, 456, so it stays visible after the cancel.
     */
    private static final int NOTIFICATION_ID = 22;
    private UploadImageBinder binder = new UploadImageBinder();
    private String TAG = "UploadImageService";

    /**
     * Each file is sent in its own request. A null or empty list sends nothing and still ends as
     * "success".
     */
    private ArrayList<File> pics;
    /**
     * Optional; both call sites null-check it before calling callback.
     */
    private OnUploadImageListener onUploadListener;

    public interface OnUploadImageListener {
        public void callback(String message);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ArrayList<File> getPics() {
        return pics;
    }

    public void setPics(ArrayList<File> pics) {
        this.pics = pics;
    }

    public OnUploadImageListener getOnUploadListener() {
        return onUploadListener;
    }

    public void setOnUploadListener(OnUploadImageListener onUploadListener) {
        this.onUploadListener = onUploadListener;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    public void startUpload() {

        // The Notification object built in onCreate is reused, and only its text is reset on each
        // call.
        notification.setLatestEventInfo(this, "文件上传", "文件正在上传中，请稍后...", null);
        manager.notify(NOTIFICATION_ID, notification);

        SimpleThread st = new SimpleThread();
        st.setOnThreadRun(new SimpleThread.OnThreadRun() {
            @Override
            public void onRun(Handler h) {
                LogUtil.d(TAG, "UploadImageService onRun()");
                try {
                    // The first file that throws ends the loop, so later files are not sent and
                    // message 2 is reported.
                    uploadImageFiles();
                    h.sendEmptyMessage(1);
                } catch (Exception e) {
                    h.sendEmptyMessage(2);
                    e.printStackTrace();
                }
            }

            @Override
            public void onHandleMessage(Message msg) {
                LogUtil.d(TAG, "UploadImageService onHandleMessage()");
                // Only code 1 counts as success; any other value, including 2, takes the failure
                // branch.
                if (msg.what == 1) {
                    finishUpload("success");
                    if (onUploadListener != null) {
                        onUploadListener.callback("success");
                    }
                } else {
                    finishUpload("failed");
                    if (onUploadListener != null) {
                        onUploadListener.callback("failed");
                    }
                }
            }
        });
        st.run();
    }

    private void uploadImageFiles() throws Exception {
        LogUtil.d(TAG, "上传文件的Action url:" + getUrl());
        // The same params map, with forumid set to the id, goes with every file, under field name
        // "files" and the file's own name.
        Map<String, String> params = new HashMap<String, String>();
        params.put("forumid", getId());
        LogUtil.d(TAG, "getPics():" + getPics());
        // Example: when pics is empty the loop is skipped and the method returns normally, so
        // onRun sends 1 and the listener receives "success".
        if (getPics() != null && getPics().size() > 0) {
            LogUtil.d(TAG, "getPics().size():" + getPics().size());
            for (File file : getPics()) {
                LogUtil.d(TAG, "开始上传" + file.getName());
                new Upload().uploadFile(params, "files", file, file.getName(), getUrl());
                LogUtil.d(TAG, "上传调用结束");
            }
        }

    }

    /**
     * Only the exact string "failed" selects the failure text; any other value shows success.
     * result must be non-null because equals is called on it.
     */
    private void finishUpload(String result) {
        LogUtil.d(TAG, "finishUpload(String result)");
        String resultText = "上传成功！";
        if (result.equals("failed")) {
            resultText = "上传失败!";
        }
        // Removes the in-progress notification (id 22) before the result notification (id 456) is
        // posted.
        manager.cancel(NOTIFICATION_ID);
        Notification n = new Notification();
        n.icon = R.drawable.ic_launcher;
        n.tickerText = resultText;
        n.when = System.currentTimeMillis();
        // FLAG_AUTO_CANCEL makes the result notification disappear when the user taps it.
        n.flags = Notification.FLAG_AUTO_CANCEL;

        Intent intent = new Intent();
        // An empty Intent wrapped as a broadcast gives the notification a content intent;
        // FLAG_UPDATE_CURRENT reuses any matching PendingIntent and updates its extras.
        PendingIntent pi = PendingIntent.getBroadcast(UploadImageService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        n.setLatestEventInfo(UploadImageService.this, "文件上传完成", resultText, pi);
        manager.notify(456, n);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "UploadImageService 创建");

        // Built once per service instance and reused by every startUpload.
        notification = new Notification(R.drawable.ic_launcher, "文件开始上传", System.currentTimeMillis());
        notification.icon = R.drawable.ic_launcher;
        notification.tickerText = "文件开始上传";
        notification.contentIntent = PendingIntent.getBroadcast(UploadImageService.this, 0, new Intent(), 0);
        // startUpload and finishUpload both depend on this manager, so neither can run before
        // onCreate.
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Hands the service object itself to a bound client, which then calls the setters and
     * startUpload directly.
     */
    public class UploadImageBinder extends Binder {
        public UploadImageService getService() {
            return UploadImageService.this;
        }
    }

}
