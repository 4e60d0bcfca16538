/*
 * Lets the user pick one of twenty avatar images and hands the choice back to the activity that
 * started it. onCreate binds each face view, tags it "peopleN" with N matching its position, and
 * makes this activity its click listener. onClick turns the tapped view's tag back into N, returns
 * it as an integer extra with result code 1 and closes the screen. The home button closes the
 * screen without setting a result.
 */
package com.caldanor.dangzheng.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.resource.Resource;

public class LocalActivity extends ActionBarActivity implements View.OnClickListener 
{
	/**
	 * These fields exist only so onCreate can wire the views; onClick works from the clicked
	 * view's tag, not from these references.
	 */
	private ImageView face1,face2,face3,face4,face5,face6,face7,face8,face9,face10,face11,face12,face13,face14,face15,face16,face17,face18,face19,face20;
	/** Number of the selected avatar, returned to the caller as extra "f" */
	private int flag;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The action bar background and logo ids come from the shared Resource singleton, the same
		// way every screen in this package sets them up.
		Drawable d=getResources().getDrawable(Resource.getInstance().getActionBarBackgroundDrawableId());
		getSupportActionBar().setBackgroundDrawable(d);
		getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());
		getSupportActionBar().setTitle("选择头像");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_register_local);
		// The tag is the only data onClick reads, so face N must carry "peopleN". Tag and listener
		// may be set in either order, because the tag is read only when a click happens.
		face1 = (ImageView)findViewById(R.id.face1);
		face1.setTag("people1");
		face1.setOnClickListener(this);
		face2 = (ImageView)findViewById(R.id.face2);
		face2.setTag("people2");
		face2.setOnClickListener(this);
		face3 = (ImageView)findViewById(R.id.face3);
		face3.setTag("people3");
		face3.setOnClickListener(this);
		face4 = (ImageView)findViewById(R.id.face4);
		face4.setOnClickListener(this);
		face4.setTag("people4");
		face5 = (ImageView)findViewById(R.id.face5);
		face5.setTag("people5");
		face5.setOnClickListener(this);
		face6 = (ImageView)findViewById(R.id.face6);
		face6.setTag("people6");
		face6.setOnClickListener(this);
		face7 = (ImageView)findViewById(R.id.face7);
		face7.setTag("people7");
		face7.setOnClickListener(this);
		face8 = (ImageView)findViewById(R.id.face8);
		face8.setTag("people8");
		face8.setOnClickListener(this);
		face9 = (ImageView)findViewById(R.id.face9);
		face9.setTag("people9");
		face9.setOnClickListener(this);
		face10 = (ImageView)findViewById(R.id.face10);
		face10.setTag("people10");
		face10.setOnClickListener(this);
		face11 = (ImageView)findViewById(R.id.face11);
		face11.setTag("people11");
		face11.setOnClickListener(this);
		face12 = (ImageView)findViewById(R.id.face12);
		face12.setTag("people12");
		face12.setOnClickListener(this);
		face13 = (ImageView)findViewById(R.id.face13);
		face13.setTag("people13");
		face13.setOnClickListener(this);
		face14 = (ImageView)findViewById(R.id.face14);
		face14.setOnClickListener(this);
		face14.setTag("people14");
		face15 = (ImageView)findViewById(R.id.face15);
		face15.setTag("people15");
		face15.setOnClickListener(this);
		face16 = (ImageView)findViewById(R.id.face16);
		face16.setTag("people16");
		face16.setOnClickListener(this);
		face17 = (ImageView)findViewById(R.id.face17);
		face17.setTag("people17");
		face17.setOnClickListener(this);
		face18 = (ImageView)findViewById(R.id.face18);
		face18.setTag("people18");
		face18.setOnClickListener(this);
		face19 = (ImageView)findViewById(R.id.face19);
		face19.setTag("people19");
		face19.setOnClickListener(this);
		face20 = (ImageView)findViewById(R.id.face20);
		face20.setTag("people20");
		face20.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		if(v.getTag()!=null)
		{
			// Stripping the prefix leaves only the digits, e.g. "people12" gives "12" and then 12.
			// A tag with anything else left over would make Integer.valueOf throw
			// NumberFormatException.
			String tag = v.getTag().toString();
			String number = tag.replaceAll("people", "");
			flag = Integer.valueOf(number);
			// The border is applied right before the activity finishes.
			v.setBackgroundResource(R.drawable.touxiang_border2);
			Intent intent = new Intent();
			intent.putExtra("f", flag);
			// The caller receives result code 1 with extra "f". setResult has to run before finish
			// for the result to be delivered.
			setResult(1,intent);
			finish();	
		}
		else
		{
			Log.d("texttag","空");
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled;
		// The up arrow enabled in onCreate arrives as android.R.id.home. Closing here sets no
		// result, so the caller gets the default canceled result.
		if(item.getItemId()==android.R.id.home)
		{
			finish();
			handled=true;
		}
		else
		{
			handled=super.onOptionsItemSelected(item);
		}
		return handled;
	}

}
