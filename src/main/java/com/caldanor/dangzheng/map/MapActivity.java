/*
 * Hosts one MapFragment in the right_fl container of the test_baidu_map layout and hands it the
 * Column that arrives with the starting intent.
 */
package com.caldanor.dangzheng.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.home.Column;

public class MapActivity extends FragmentActivity {

	private Fragment rightFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The column is set before the transaction is committed because the fragment's
		// onCreateView sends getColumn().getId() with its keyword request.
		rightFragment = new MapFragment();
		// the column whose nearby keywords the fragment loads comes with the intent
		((MapFragment) rightFragment).setColumn((Column) getIntent().getSerializableExtra("column"));
		setContentView(R.layout.test_baidu_map);
		FragmentManager fm = this.getSupportFragmentManager();
		fm.beginTransaction().replace(R.id.right_fl, rightFragment).commit();
	}
}
