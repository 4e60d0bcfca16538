/*
 * Handles the show-notification broadcast by reading the NotifyIQ packet stored in the intent's
 * INTENT_IQ serializable extra. It then hands that packet's message text, with the context, to a
 * new Notice. Broadcasts with any other action are only logged.
 */
package com.caldanor.tuisong.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.caldanor.dangzheng.notification.Notice;
import com.caldanor.tuisong.LogUtil;

/**
 * This class is to notify UI with Notification messages received from server.
 * 
 */
public final class NotifyReceiver extends BroadcastReceiver {

    private static final String LOGTAG = LogUtil
            .makeLogTag(NotifyReceiver.class);

    /** Intent's action for showing notification. */
    public static final String ACTION_SHOW_NOTIFICATION = "com.caldanor.tuisong.notify.NotifyReceiver.SHOW_NOTIFICATION";

    public NotifyReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOGTAG, "NotifyReceiver.onReceive()...");
        String action = intent.getAction();
        Log.d(LOGTAG, "action=" + action);

        if (ACTION_SHOW_NOTIFICATION.equals(action)) {
        
        Object extra=intent.getSerializableExtra("INTENT_IQ");	
        // A missing extra or one of another type ends the call quietly, and the instanceof test
        // guarantees that the cast below cannot fail.
        if(extra==null||!(extra instanceof NotifyIQ)){
        	return;
        }
        NotifyIQ iq=(NotifyIQ)extra;
        String notificationMessage=iq.getMessage();
            
        // A fresh Notice is made for each broadcast, so this receiver keeps no state between
        // calls.
        Notice notice=new Notice();
        notice.onNotice(notificationMessage,context);
        
        } 

    }
}
