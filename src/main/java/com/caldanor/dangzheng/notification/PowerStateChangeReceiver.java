/*
 * Schedules the periodic status ping from screen-state broadcasts. When the screen turns off, it
 * sets a repeating wake-up alarm every interval_time minutes, read from the "config" preferences
 * with a default of 10. When the screen turns on, it restarts NoticeService and sets the alarm to
 * every minute. Each alarm broadcast goes to AlarmNoticeReceiver, which sends the status packet.
 */
package com.caldanor.dangzheng.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import org.caldanor.android.util.LogUtil;

public class PowerStateChangeReceiver extends BroadcastReceiver
{
    private final String TAG = "PowerStateChangeReceiver";

    @Override
    public void onReceive( Context context, Intent intent )
    {
        LogUtil.d( TAG, intent.getAction() );
        if ( intent.getAction().equals( Intent.ACTION_SCREEN_OFF ) )
        {
            // The stored value is in minutes; interval*60000 converts it to milliseconds, so the
            // default 10 gives 600000 ms.
            int interval = context.getSharedPreferences( "config", Context.MODE_PRIVATE ).getInt( "interval_time",
                    10 );
            Intent alarmIntent = new Intent( context.getApplicationContext(), AlarmNoticeReceiver.class );
            alarmIntent.setAction( "ACTION_ALARM_NOTICE" );
            // Both branches build a PendingIntent with request code 0 and the same component and
            // action, so they match. Each setRepeating call therefore replaces the schedule set by
            // the other branch instead of adding a second alarm.
            PendingIntent sender = PendingIntent.getBroadcast(
                    context.getApplicationContext(),
                    0,
                    alarmIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT );
            AlarmManager alarm = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
            // Uses the elapsed time since boot, including sleep, so the first alarm fires
            // immediately and the later ones wake the device.
            alarm.setRepeating( AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), interval*60000,
                    sender );
        }
        else if ( intent.getAction().equals( Intent.ACTION_SCREEN_ON ) )
        {
            // Starting an already running service only triggers onStartCommand again, which sends
            // another login packet.
            Intent serviceIntent = new Intent( context.getApplicationContext(), NoticeService.class );
            context.startService( serviceIntent );
            Intent alarmIntent = new Intent( context.getApplicationContext(), AlarmNoticeReceiver.class );
            alarmIntent.setAction( "ACTION_ALARM_NOTICE" );
            PendingIntent sender = PendingIntent.getBroadcast(
                    context.getApplicationContext(),
                    0,
                    alarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT );
            AlarmManager alarm = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
            alarm.setRepeating( AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 60000,
                    sender );
        }
    }

}
