/*
 * Shows the app's version. The action bar gets the app logo, an empty title and an Up arrow, and
 * the screen then reads this package's versionName and displays it after the label "版本：".
 */
package com.caldanor.dangzheng.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.resource.Resource;

public class BanbenActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());
        getSupportActionBar().setTitle("");
        setContentView(R.layout.activity_banben);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The layout activity_banben reuses the view id about_us_tv for its version text.
        TextView tv = (TextView) findViewById(R.id.about_us_tv);

        tv.setText("版本：" + getVersion());
    }

    /**
     * Asks PackageManager for this app's own package info. If the lookup throws, the trace is
     * printed and an empty string is returned, so the label shows nothing after "版本：".
     */
    public String getVersion() {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this activity and returns to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
