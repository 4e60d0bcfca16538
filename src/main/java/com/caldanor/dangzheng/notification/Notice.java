/*
 * Turns pushed XML messages into actions. onNotice parses the text into a News object. Type "1"
 * wipes the data folder and the news tables, and type "0" posts a status-bar notification that
 * opens NewsWebViewActivity. notice and noticeNews build almost the same notification with sound,
 * vibration and LED settings. notice takes its id from the caller, while noticeNews draws ids from
 * a static counter shared by every Notice instance.
 */
package com.caldanor.dangzheng.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.news.News;
import com.caldanor.dangzheng.webview.NewsWebViewActivity;

import java.io.File;
import java.io.StringReader;

import org.caldanor.android.base.DatabaseHelper;
import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.util.LogUtil;
import org.caldanor.android.util.MediaPlayerHelper;
import org.xmlpull.v1.XmlPullParser;

public class Notice
{
    public static final int INTENT_MSG = 1;
    /**
     * Shared across instances because NoticeService creates a new Notice for each message, so ids
     * keep rising: 1000, 1001, 1002 and so on. Each news item therefore gets its own notification
     * and its own PendingIntent.
     */
    private static int requestCode = 1000;
    
    private String TAG = "Notice";

    /**
     * A null parse result and any type other than "1" or "0" are ignored; the else-if binds to the
     * inner if, so it runs only when news is non-null.
     */
    public void onNotice( String data, Context context )
    {
        LogUtil.d( TAG, "Notice.onNotice() data:" + data);
        News news = convertNoticeResponse( data );
        if ( news != null )
            if ( "1".equals( news.getType() ) )
            {
                File dataFolder = new File( DeviceParamters.getInstance().getDataFolder() );
                destroyFile( dataFolder );
                clearDatabase();
            }
            else if ( "0".equals( news.getType() ) )
            {
                noticeNews( context, news );
            }
    }

    /**
     * Locks on the singleton helper so other code synchronized on it cannot use the database while
     * both tables are emptied and the connection is closed.
     */
    public void clearDatabase()
    {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        synchronized ( helper )
        {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete( "news", null, null );
            db.delete( "top_news", null, null );
            db.close();
        }
    }

    /**
     * Deletes depth-first: children are removed before their directory, because a non-empty
     * directory cannot be deleted. listFiles gives null for a path that is not a readable
     * directory, and the loop is skipped in that case.
     */
    private void destroyFile( File f )
    {
        LogUtil.d( getClass().getSimpleName(), "delete file is " + f.getName() );
        if ( f.isFile() )
        {
            f.delete();
        }
        else
        {
            File[] files = f.listFiles();
            if ( files != null )
                for ( int i = 0; i < files.length; i++ )
                {
                    File file = files[i];
                    destroyFile( file );
                }
            f.delete();
        }
    }

    /**
     * Uses notifyid both as the PendingIntent request code and as the notification id, so calling
     * it again with the same id replaces that notification and refreshes its intent extras through
     * FLAG_UPDATE_CURRENT.
     */
    public void notice( Context context, News news, int notifyid )
    {
        NotificationManager nm = (NotificationManager) context
                .getSystemService( Context.NOTIFICATION_SERVICE );
        Notification notification = new Notification();
        notification.icon = R.drawable.ic_launcher;

        notification.tickerText = context.getString( R.string.app_name );
        notification.when = System.currentTimeMillis();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Android reads the pattern as a delay followed by alternating on and off times: wait 2000
        // ms, vibrate 1000 ms, pause 2000 ms, vibrate 1000 ms.
        notification.vibrate = new long[] { 2000, 1000, 2000, 1000 };
        notification.defaults = Notification.DEFAULT_LIGHTS;

        // Opaque green LED, on for 300 ms and off for 1000 ms.
        notification.ledARGB = 0xFF00FF00;
        notification.ledOffMS = 1000;
        notification.ledOnMS = 300;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        Intent intent = new Intent();
        intent.putExtra( "news", news );
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                notifyid,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT );
        // The "" + prefix turns a null title into the text "null" instead of passing null.
        notification.setLatestEventInfo( context, notification.tickerText, "" + news.getTitle(), pendingIntent );
        MediaPlayerHelper.play( context, R.raw.message1 );
        nm.notify( notifyid, notification );
    }
    
    public void noticeNews( Context context, News news )
    {
        NotificationManager nm = (NotificationManager) context
                .getSystemService( Context.NOTIFICATION_SERVICE );
        Notification notification = new Notification();
        notification.icon = R.drawable.ic_launcher;

        notification.tickerText = context.getString( R.string.app_name );
        notification.when = System.currentTimeMillis();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.vibrate = new long[] { 2000, 1000, 2000, 1000 };
        notification.defaults = Notification.DEFAULT_LIGHTS;

        notification.ledARGB = 0xFF00FF00;
        notification.ledOffMS = 1000;
        notification.ledOnMS = 300;
        ComponentName cn = new ComponentName( context, NewsWebViewActivity.class );
        Intent intent = new Intent();
        intent.putExtra( "news", news );
        intent.setComponent( cn );
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

        // The rising request code keeps PendingIntents apart; with a fixed code,
        // FLAG_UPDATE_CURRENT would overwrite the "news" extra of earlier notifications.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT );
        notification.setLatestEventInfo( context, notification.tickerText, "" + news.getTitle(), pendingIntent );
        MediaPlayerHelper.play( context, R.raw.message1 );
        nm.notify( requestCode, notification );
        requestCode++;
    }

    /**
     * Walks the pull-parser events and reads only start tags. A "response" tag whose text is not
     * "00" throws ServerResponseException. The catch-all block catches it along with parse errors,
     * prints it and returns whatever news was built so far. That is null if no "msg" tag came
     * first. When several "msg" tags appear, the last one wins.
     */
    private News convertNoticeResponse( String dataStr )
    {
        XmlPullParser parser = Xml.newPullParser();
        News news = null;
        try
        {
            parser.setInput( new StringReader( dataStr ) );
            int eventType = parser.getEventType(); //获取事件类型     
            while ( eventType != XmlPullParser.END_DOCUMENT )
            {
                String name = parser.getName();
                switch ( eventType )
                {
                case XmlPullParser.START_TAG:
                    if ( name.equalsIgnoreCase( "response" ) )
                    {
                        // nextText moves the parser to the end tag, so the following next()
                        // continues after the response element.
                        String response = parser.nextText();
                        if ( !response.equals( "00" ) )
                        {
                            throw new ServerResponseException( "response error... the error code is "
                                    + response, response );
                        }
                    }

                    if ( name.equalsIgnoreCase( "msg" ) )
                    {
                        news = new News();
                        // Missing attributes come back as null from getAttributeValue and are
                        // stored as null.
                        news.setImageUrl( parser.getAttributeValue( null, "imageUrl" ) );
                        news.setTitle( parser.getAttributeValue( null, "title" ) );
                        news.setId( parser.getAttributeValue( null, "releasesID" ) );
                        news.setType( parser.getAttributeValue( null, "type" ) );
                        news.setDescription( parser.getAttributeValue( null, "description" ) );
                        news.setUpCount( parser.getAttributeValue( null, "upCount" ) );
                        news.setDownCount( parser.getAttributeValue( null, "downCount" ) );
                        news.setReadCount( parser.getAttributeValue( null, "readCount" ) );
                        news.setUrl( parser.getAttributeValue( null, "url" ) );
                    }

                    break;
                default:
                    break;
                }
                eventType = parser.next();
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return news;
    }

}
