/*
 * Sends a CLIENT_IQ status packet through the shared Network singleton whenever the
 * ACTION_ALARM_NOTICE broadcast arrives, which PowerStateChangeReceiver schedules as a repeating
 * alarm.
 */
package com.caldanor.dangzheng.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.caldanor.android.notice.Network;
import org.caldanor.android.util.LogUtil;

public class AlarmNoticeReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive( Context context, Intent intent )
	{
		LogUtil.d( "NoticeReceiver", "onReceive " + intent.getAction() );
		// Other actions are only logged.
		if ( "ACTION_ALARM_NOTICE".equals( intent.getAction() ) )
		{
			Network.getInstance().sendStatusPkg( Network.CLIENT_IQ );
		}
	}

}
