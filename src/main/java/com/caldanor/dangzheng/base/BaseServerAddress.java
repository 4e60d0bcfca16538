/*
 * Supplies this app's settings to ServerAddress: a fixed default base address, push host and port,
 * a fixed push server id, the area code as client group, and a handler package to scan.
 */
package com.caldanor.dangzheng.base;

import android.content.Context;

import com.caldanor.dangzheng.resource.Resource;

import org.caldanor.android.base.ServerAddress;

public class BaseServerAddress extends ServerAddress {

    protected BaseServerAddress(Context context) {
        super(context);
    }

    @Override
    protected String getDefaultAddress() {
        return "http://news-app.example:7788/server/";
    }

    @Override
    public String getPushServiceServerAddress() {
        // The app_config preferences are read on every call, so a newly stored host or port is
        // picked up at once; the literal is only the fallback.
        return context.getSharedPreferences("app_config", Context.MODE_PRIVATE).getString("push_host", "203.0.113.25");
    }

    @Override
    public int getPushServiceServerPort() {
        return context.getSharedPreferences("app_config", Context.MODE_PRIVATE).getInt("push_port", 6666);
    }

    @Override
    public long getPushServerId() {
        return 20140423;
    }

    @Override
    public long getClientGroup() {
        // Long.parseLong throws NumberFormatException if the area code is null or not numeric.
        return Long.parseLong(Resource.getInstance().getUserAreaCode());
    }

    @Override
    public String[] getScanPackageNames() {
        return new String[]{"com.caldanor.dangzheng.datahandler"};
    }

}
