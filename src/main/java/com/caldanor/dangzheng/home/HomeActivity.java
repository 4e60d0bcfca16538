/*
 * Base sliding-menu activity. On creation it loads the welcome images and starts a version update
 * check against the server, passing the user's area code.
 */
package com.caldanor.dangzheng.home;

import android.os.Bundle;

import com.caldanor.dangzheng.update.UpdateManager;
import com.caldanor.dangzheng.user.UserManager;
import com.slidingmenu.lib.app.SlidingActivity;

import org.caldanor.android.base.ServerAddress;

public class HomeActivity extends SlidingActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WelcomeImageLoader loader = new WelcomeImageLoader();
		loader.loadWelcomeImages(HomeActivity.this);

		update();
	}
	
	private void update() {
		String url = ServerAddress.getInstance().bind("phoneClient/com_findLastVersion.do");
		// This runs inside onCreate, so subclasses that call super.onCreate first start the check
		// before their own setup.
		UpdateManager manager = new UpdateManager(HomeActivity.this, false, url, "", "", UserManager.getInstance().getUserAreaCode());
		manager.update();
	} 
	
}
