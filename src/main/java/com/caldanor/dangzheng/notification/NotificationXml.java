/*
 * Builds the XML request that reports the user and the device to the server, and finds a local IP
 * address. generateDeviceInfoRequestXml reads the current user from UserManager and device details
 * from DeviceParamters and Build. It writes them as attributes of one user element inside a
 * request element, with caller-supplied version, resolution and location values. Serialization
 * errors are printed, and the partly written text is still returned.
 */
package com.caldanor.dangzheng.notification;

import android.os.Build;
import android.util.Log;
import android.util.Xml;

import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import java.io.IOException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.caldanor.android.base.DeviceParamters;
import org.xmlpull.v1.XmlSerializer;

public class NotificationXml
{

    public NotificationXml()
    {
    }

    /**
     * Result shape: an XML declaration in UTF-8 with standalone set, then request containing a
     * single user element with all attributes and no child content.
     */
    public String generateDeviceInfoRequestXml( String packageName, String deviceVersion, String appVersion, String deviceResolution, String longitude, String latitude )
    {
        User user = UserManager.getInstance().getUser();
        String appStoreID = "098";
        StringWriter writer = new StringWriter();
        XmlSerializer serializer = Xml.newSerializer();
        try
        {
            serializer.setOutput( writer );
            serializer.startDocument( "UTF-8", true );
            serializer.startTag( null, "request" );
            serializer.startTag( null, "user" );
            serializer.attribute( null, "appid", UserManager.getInstance().getUserAreaCode() );
            serializer.attribute( null, "userlogin", user.getAccount() );
            serializer.attribute( null, "password", user.getPassword() );
            // The same DeviceParamters device id fills both deviceId and deviceIMSI.
            serializer.attribute(
                    null,
                    "deviceId",
                    String.valueOf( DeviceParamters.getInstance().getDeviceId() ) );
            serializer.attribute( null, "deviceType", "android" );
            serializer.attribute( null, "systemVersion", String.valueOf( Build.VERSION.RELEASE ) );
            serializer.attribute( null, "deviceVersion", deviceVersion );
            serializer.attribute(
                    null,
                    "deviceIMSI",
                    String.valueOf( DeviceParamters.getInstance().getDeviceId() ) );
            serializer.attribute( null, "deviceModel", Build.MODEL );
            serializer.attribute( null, "deviceBrand", Build.BRAND );
            serializer.attribute( null, "deviceResolution", deviceResolution );
            serializer.attribute( null, "appVersion", appVersion );
            // The Wi-Fi state is reported with the label "Wi-Fi"; any other state string is sent
            // as DeviceParamters returns it.
            String networkType = "";
            if ( DeviceParamters.getInstance().getNetworkState().equals( DeviceParamters.WIFI_NETWORK ) )
            {
                networkType = "Wi-Fi";
            }
            else
            {
                networkType = DeviceParamters.getInstance().getNetworkState();
            }
            serializer.attribute( null, "netWorkType", networkType );
            serializer.attribute( null, "bundleId", packageName );
            serializer.attribute( null, "mobilePhoneNumber", DeviceParamters.getInstance().getPhoneNumber() );
            serializer.attribute( null, "longitude", longitude );
            serializer.attribute( null, "latitude", latitude );
            serializer.attribute( null, "appStoreID", appStoreID );

            serializer.endTag( null, "user" );

            serializer.endTag( null, "request" );
            serializer.endDocument();
        }
        catch ( IllegalArgumentException e )
        {
            e.printStackTrace();
        }
        catch ( IllegalStateException e )
        {
            e.printStackTrace();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }
        return writer.toString();
    }

    private String intToIp( int i )
    {

        return ( i & 0xFF ) + "." + ( ( i >> 8 ) & 0xFF ) + "." + ( ( i >> 16 ) & 0xFF ) + "."
                + ( i >> 24 & 0xFF );
    }

    /**
     * Returns the first non-loopback address in the order the interfaces and their addresses are
     * listed, which may be IPv4 or IPv6. It returns null when none exists or when listing the
     * interfaces throws SocketException.
     */
    public String getLocalIpAddress()
    {
        try
        {
            for ( Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements(); )
            {
                NetworkInterface intf = en.nextElement();
                for ( Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements(); )
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if ( !inetAddress.isLoopbackAddress() )
                    {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        }
        catch ( SocketException ex )
        {
            Log.e( "WifiPreference IpAddress", ex.toString() );
        }
        return null;
    }

}
