/*
 * Starts a background thread that receives a Handler, so its work can send Messages back to the
 * thread that called run().
 */
package org.caldanor.android.thread;

import android.os.Handler;
import android.os.Message;

public class SimpleThread {

    private OnThreadRun onThreadRun;
    private Handler handler;

    public void setOnThreadRun(OnThreadRun onThreadRun) {
        this.onThreadRun = onThreadRun;
    }

    public void run() {

        // Binds to the calling thread's Looper, so the caller of run() needs one.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (onThreadRun != null) {
                    onThreadRun.onHandleMessage(msg);
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                // With no callback set, the thread ends at once.
                if (onThreadRun != null) {
                    onThreadRun.onRun(handler);
                }
            }
        }.start();
    }

    public interface OnThreadRun {
        public void onRun(Handler handler);

        public void onHandleMessage(Message msg);
    }

}
