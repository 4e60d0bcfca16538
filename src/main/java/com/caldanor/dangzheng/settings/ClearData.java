/*
 * Clears cached data after the user confirms. clearDataDialog asks first; on confirm, clearData
 * shows a spinner and, in the SimpleThread's onRun, deletes the whole data folder tree through
 * destroyFile before sending message 1. onHandleMessage then dismisses the spinner, empties the
 * news and top_news tables and shows a toast. The context passed in must be able to show dialogs.
 */
package com.caldanor.dangzheng.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;

import org.caldanor.android.base.DatabaseHelper;
import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.thread.SimpleThread;
import org.caldanor.android.util.LogUtil;

public class ClearData {

    private Context context;

    public ClearData(Context context) {
        this.context = context;
    }

    public void clearDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("提示");

        builder.setMessage("确定要清除所有的缓存数据吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearData();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Public, so callers can start the clear directly without the confirmation dialog.
     */
    public void clearData() {
        final DeviceParamters param = DeviceParamters.getInstance();
        String path = param.getDataFolder();
        LogUtil.d(ClearData.class.getSimpleName(), "正在删除:" + path);

        final ProgressDialog progress = new ProgressDialog(context);

        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setMessage("正在删除,请稍候...");
        progress.setCancelable(true);
        progress.show();

        // The data folder itself is deleted along with everything inside it.
        final File dataFolder = new File(path);
        SimpleThread thread = new SimpleThread();
        thread.setOnThreadRun(new SimpleThread.OnThreadRun() {
            @Override
            public void onRun(Handler handler) {
                destroyFile(dataFolder);
                // destroyFile reports nothing back, so message 1 follows whatever the delete calls
                // returned.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onHandleMessage(Message msg) {
                progress.dismiss();
                // The database is cleared only after the file deletion has finished.
                clearDatabase();
                Toast.makeText(context, "清除成功", Toast.LENGTH_LONG).show();
            }
        });
        thread.run();

    }

    public void clearDatabase() {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        // Locking the singleton helper makes this clear wait for any other code that synchronizes
        // on the same instance.
        synchronized (helper) {
            SQLiteDatabase db = helper.getWritableDatabase();
            // A null where clause deletes every row; the tables themselves remain.
            db.delete("news", null, null);
            db.delete("top_news", null, null);
            db.close();
        }
    }

    /**
     * Deletes depth-first, emptying each directory before deleting it, because File.delete cannot
     * remove a non-empty directory. Example: for data/a.txt and data/img/b.png, the order is
     * a.txt, b.png, img, data.
     */
    private void destroyFile(File f) {
        LogUtil.d(getClass().getSimpleName(), "delete file is " + f.getName());
        if (f.isFile()) {
            f.delete();
        } else {
            File[] files = f.listFiles();
            // listFiles returns null for a path that is not a readable directory, such as one that
            // does not exist; the children are then skipped and only the delete is attempted.
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    destroyFile(file);
                }
            }
            f.delete();
        }
    }
}
