/*
 * Reacts to connectivity broadcasts by checking whether mobile data or Wi-Fi is connected or
 * connecting. If either is, it sends a CLIENT_LOGIN status packet and starts NoticeService. A
 * counter kept on the receiver instance makes it act on only every other broadcast that finds a
 * connection. Broadcasts with no connection leave the counter untouched.
 */
package com.caldanor.dangzheng.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.caldanor.android.notice.Network;
import org.caldanor.android.util.LogUtil;

public class NetworkChangeReceiver extends BroadcastReceiver
{
    private final String TAG = "NetworkChangeReceiver";

    /**
     * Per-instance toggle: 0 means the next connected broadcast sends and starts the service, and
     * 1 means that broadcast is skipped and resets the toggle to 0.
     */
    int count = 0;

    @Override
    public void onReceive( Context context, Intent intent )
    {
        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo mobNetInfo = connectMgr
                .getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
        NetworkInfo wifiNetInfo = connectMgr
                .getNetworkInfo( ConnectivityManager.TYPE_WIFI );
        // A type the device lacks, such as mobile on a Wi-Fi-only tablet, has no info.
        boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnectedOrConnecting();
        boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnectedOrConnecting();

        LogUtil.d( TAG, "3G connected is " + mobConnected + " wifi connected is "
                + wifiConnected );
        if ( mobConnected || wifiConnected )
        {
            LogUtil.d( TAG, "send" );
            // Example: three connected broadcasts in a row give send, skip, send; a disconnected
            // broadcast between them does not change that sequence.
            if ( count == 0 )
            {
                LogUtil.d( TAG, "send msg" );
                Network.getInstance().sendStatusPkg( Network.CLIENT_LOGIN );
                Intent serviceIntent = new Intent( context, NoticeService.class );
                context.startService( serviceIntent );
                count++;
            }
            else
            {
                count = 0;
            }

        }

    }

}
