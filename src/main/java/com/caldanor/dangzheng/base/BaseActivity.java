/*
 * Empty ActionBarActivity subclass that the app's screens can share as a common base.
 */
package com.caldanor.dangzheng.base;

import android.support.v7.app.ActionBarActivity;

public class BaseActivity extends ActionBarActivity {

}
