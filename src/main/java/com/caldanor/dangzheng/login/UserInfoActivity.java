/*
 * Shows the signed-in user's account and phone number with their avatar, and lets them sign out.
 * onCreate takes the User held by UserManager, looks up that user's name in the people table
 * through PeopleManager and, when a number from 1 to 20 is stored, shows the matching people
 * drawable. The quit button clears the stored profile fields, deletes the saved picture through
 * PictureManager, replaces the current user with an empty User and finishes with result code 102.
 */
package com.caldanor.dangzheng.login;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.media.PictureManager;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;
import com.caldanor.dangzheng.view.CircleImageView;

import org.caldanor.android.util.LogUtil;

public class UserInfoActivity extends ActionBarActivity implements View.OnClickListener
{
	
	private String TAG = "UserInfoActivity";
	
	private CircleImageView faceImage;
	
	private Button quitBt;
	
	private TextView nameTv;
	
	private TextView sexTv;
	
	private TextView phoneNumberTv;
	
	private TextView accountTv;
	
	private TextView addressTv;
	
	private TextView birthdayTv;
	
	private TextView emailTv;
	
	private PictureManager pictureManager;
	
	/**
	 * Created with the activity; onCreate uses it once for the avatar lookup.
	 */
	private PeopleManager peopleManager = new PeopleManager();
	
	private People people;
	
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Drawable d=getResources().getDrawable(Resource.getInstance().getActionBarBackgroundDrawableId());
		getSupportActionBar().setBackgroundDrawable(d);
		getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());
		getSupportActionBar().setTitle("用户信息");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_userinfo);
		faceImage = (CircleImageView)findViewById(R.id.face);
		quitBt = (Button)findViewById(R.id.quite_bt);
		accountTv =(TextView) findViewById(R.id.account_tv);
		phoneNumberTv =(TextView) findViewById(R.id.phoneNumber_tv);
		// getUser() must return a non-null User here, because its getters are called on it
		// directly.
		User user = UserManager.getInstance().getUser();
		accountTv.setText(user.getAccount());
		phoneNumberTv.setText(user.getPhoneNumber());
		faceImage.setOnClickListener(this);
		quitBt.setOnClickListener(this);
		quitBt.setBackgroundResource(Resource.getInstance().getLoginResource().getLoginBtBg());
		pictureManager = new PictureManager();
		name = user.getName();
		// The avatar is keyed by display name, the same key LoginXml stores it under, so two users
		// with the same name share one row.
		people = peopleManager.getPeopleByName(name);
		// A user whose login reply had no head code has no avatar number stored.
		if(people!=null && !TextUtils.isEmpty(people.getFlag()))
		{
			// LoginXml reduces the flag to plain digits, e.g. "7". A flag that is not a number
			// would make parseInt throw NumberFormatException here.
			int avatarNumber = Integer.parseInt(people.getFlag());
			// Numbers outside 1 to 20 match no case and leave the layout's default image.
			switch(avatarNumber)
			{
				case 1:
				{
					faceImage.setImageResource(R.drawable.people1);
					break;
				}
					case 2:
				{
					faceImage.setImageResource(R.drawable.people2);
					break;
				}
				case 3:
				{
					faceImage.setImageResource(R.drawable.people3);
					break;
				}
				case 4:
				{
					faceImage.setImageResource(R.drawable.people4);
					break;
				}
				case 5:
				{
					faceImage.setImageResource(R.drawable.people5);
					break;
				}
				case 6:
				{
					faceImage.setImageResource(R.drawable.people6);
					break;
				}
				case 7:
				{
					faceImage.setImageResource(R.drawable.people7);
					break;
				}
				case 8:
				{
					faceImage.setImageResource(R.drawable.people8);
					break;
				}
				case 9:
				{
					faceImage.setImageResource(R.drawable.people9);
					break;
				}
				case 10:
				{
					faceImage.setImageResource(R.drawable.people10);
					break;
				}
				case 11:
				{
					faceImage.setImageResource(R.drawable.people11);
					break;
				}
				case 12:
				{
					faceImage.setImageResource(R.drawable.people12);
					break;
				}
				case 13:
				{
					faceImage.setImageResource(R.drawable.people13);
					break;
				}
				case 14:
				{
					faceImage.setImageResource(R.drawable.people14);
					break;
				}
				case 15:
				{
					faceImage.setImageResource(R.drawable.people15);
					break;
				}
				case 16:
				{
					faceImage.setImageResource(R.drawable.people16);
					break;
				}
				case 17:
				{
					faceImage.setImageResource(R.drawable.people17);
					break;
				}
				case 18:
				{
					faceImage.setImageResource(R.drawable.people18);
					break;
				}
				case 19:
				{
					faceImage.setImageResource(R.drawable.people19);
					break;
				}
				case 20:
				{
					faceImage.setImageResource(R.drawable.people20);
					break;
				}
			}
		}
		else
		{
			// Reached when no row exists for the name or its flag is empty; the face keeps its
			// default image.
			LogUtil.d(TAG, "///////////////////////////////////////////////////////");
			LogUtil.d(TAG, "获取不到p");
			LogUtil.d(TAG, "///////////////////////////////////////////////////////");
		}
	}

	@Override
	public void onClick(View v) 
	{
		// Only the quit button is acted on here.
		if(v==quitBt)
		{
			// Each of the eight profile keys written at login is reset to an empty string and
			// committed synchronously before the user object is replaced.
			SharedPreferences.Editor ed = UserManager.getInstance().getEditor();
			ed.putString("account","");
			ed.putString("address","");
			ed.putString("birthday","");
			ed.putString("email", "");
			ed.putString("name", "");
			ed.putString("password", "");
			ed.putString("phoneNumber", "");
			ed.putString("sex", "");
			ed.commit();
			pictureManager.deleteMyPicture();
			// An empty User is installed rather than null, so code that later reads UserManager's
			// user still gets an object.
			UserManager.getInstance().setUser(new User());
			// Result code 102 is set without a data Intent.
			setResult(102);
			Toast.makeText(this, "退出登录成功", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled;
		// The up arrow closes the screen without setting a result.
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
