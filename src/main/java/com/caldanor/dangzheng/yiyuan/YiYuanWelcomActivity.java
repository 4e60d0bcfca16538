/*
 * Gives the shared welcome screen a single background image, and names LRHomeActivity as its home
 * activity.
 */
package com.caldanor.dangzheng.yiyuan;

import com.caldanor.dangzheng.home.LRHomeActivity;
import com.caldanor.dangzheng.welcome.WelcomeActivity;

public class YiYuanWelcomActivity extends WelcomeActivity {

	 @Override
	    protected int[] getWelcomeImageResIds() {
	        return new int[] {  R.drawable.welcome_bg
	                 };
	    }

	    @Override
	    protected Class<?> getHomeActivity() {
	        return LRHomeActivity.class;
	    }
}
