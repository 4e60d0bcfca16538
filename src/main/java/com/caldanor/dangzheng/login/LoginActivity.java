/*
 * Signs a user in against the server and keeps the credentials when asked to. onCreate restores
 * the remember-password choice, which defaults to on, and when it is on pre-fills account and
 * password from UserManager's preferences; tapping the remember row flips the flag and its
 * checkbox image. login() saves or clears the stored credentials, checks that account, password
 * and area code are non-empty, builds the XML body with LoginXml and sends it with HttpClient. The
 * callback parses the reply, stores the returned user in preferences and in UserManager, and
 * finishes with result code 101; server errors end in a toast instead.
 */
package com.caldanor.dangzheng.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import java.util.HashMap;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.util.LogUtil;

public class LoginActivity extends ActionBarActivity implements View.OnClickListener
{
	
	private String TAG="LoginActivity";
	
	private EditText accountEt;
	
	private EditText passwordEt;
	
	private Button loginBt;
	
	private Button loginRegister;
	/** 记住密码的父 */
	private ViewGroup rememberPasswordRow;
	
	/**
	 * onCreate and the two setRememberPassword methods assign this flag, and login() reads it to
	 * decide whether the credentials are kept.
	 */
	private boolean checked=true;
	
	private ProgressDialog dialog;
	
	/**
	 * A single instance both builds the request and parses the reply for the whole life of this
	 * activity.
	 */
	private LoginXml xml;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Drawable d=getResources().getDrawable(Resource.getInstance().getActionBarBackgroundDrawableId());
		getSupportActionBar().setBackgroundDrawable(d);
		getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());
		getSupportActionBar().setTitle("登录");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_login);
		xml = new LoginXml();
		// Created once and reused by every login attempt. login() shows it; the empty-input check,
		// the reply handler and the error handler dismiss it.
		dialog = new ProgressDialog(this,0);
		accountEt=(EditText)findViewById(R.id.account_et);
		passwordEt=(EditText)findViewById(R.id.password_et);
		loginBt=(Button)findViewById(R.id.login_bt);
		rememberPasswordRow=(ViewGroup)findViewById(R.id.checkBox_ll);
		loginRegister = (Button)findViewById(R.id.login_register);
		loginRegister.setOnClickListener(this);
		loginBt.setOnClickListener(this);
		/** 是否记住密码 */
		SharedPreferences settings=UserManager.getInstance().getSharedPreferences();
		// A missing key counts as checked, so on first launch both fields are filled with empty
		// strings and the checked image is shown.
		checked=settings.getBoolean("checked", true);
		if(checked)
		{
			accountEt.setText(settings.getString("account", ""));
			passwordEt.setText(settings.getString("password", ""));
			setRememberPasswordChecked();
		}
		else
		{
			setRememberPasswordUnchecked();
		}
		rememberPasswordRow.setOnClickListener(this);
		loginBt.setBackgroundResource(Resource.getInstance().getLoginResource().getLoginBtBg());
		loginRegister.setBackgroundResource(Resource.getInstance().getLoginResource().getLoginBtBg());
	}
	
	/**
	 * Keeps the flag and the checkbox image in step; use these two methods rather than assigning
	 * checked directly.
	 */
	void setRememberPasswordChecked()
	{
		checked=true;
		// The image is looked up inside the row on every call, so the row layout must contain
		// imageView1.
		ImageView imageView=(ImageView)rememberPasswordRow.findViewById(R.id.imageView1);
		imageView.setImageResource(Resource.getInstance().getLoginResource().getLoginCheckboxChecked());
	}
	
	void setRememberPasswordUnchecked()
	{
		checked=false;
		ImageView imageView=(ImageView)rememberPasswordRow.findViewById(R.id.imageView1);
		imageView.setImageResource(Resource.getInstance().getLoginResource().getLoginCheckboxUnChecked());
	}

	@Override
	public void onClick(View v) 
	{
		if(v==loginBt)
		{
			login();
		}
		else if(v==loginRegister)
		{
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, RegisteActivity.class);
			startActivity(intent);
		}
		else if(v==rememberPasswordRow)
		{
			// The whole row is the toggle, so a tap anywhere in it flips the state.
			if(checked)
			{
				setRememberPasswordUnchecked();
			}
			else
			{
				setRememberPasswordChecked();
			}
		}
	}
	
	private void login()
	{
		dialog.setMessage("正在登录...");
		dialog.show();
		final String userlogin = accountEt.getText().toString();
		final String password = passwordEt.getText().toString();
		/** 保存账号密码 */
		SharedPreferences settings=UserManager.getInstance().getSharedPreferences();
		// The credentials are written before the empty-field check, so even a rejected attempt
		// updates the stored values. When the box is unchecked they are cleared to empty strings.
		SharedPreferences.Editor ed = settings.edit();
		if(checked)
		{
			ed.putBoolean("checked", true);
			ed.putString("account", userlogin);
			ed.putString("password", password);
		}
		else
		{
			ed.putBoolean("checked", false);
			ed.putString("account", "");
			ed.putString("password", "");
		}
		// commit writes synchronously, so the values are saved before the request goes out.
		ed.commit();
		HttpClient httpClient = new HttpClient();
		String urlStr=ServerAddress.getInstance().bind("phoneClient/com_login.do");
		// The area code is sent as the request's appid and is validated along with the typed
		// fields. A null here gets the same fill-in toast as a blank field.
		final String appid = Resource.getInstance().getUserAreaCode();
		boolean isNull = false;
		boolean isEmpty = false;
		// The null check runs first, so length() below is never called on a null string.
		if(userlogin==null||password==null||appid==null)
		{
			isNull = true;
		}
		if(!isNull)
		{
			if(userlogin.length()==0||password.length()==0||appid.length()==0)
			{
				isEmpty = true;
			}
		}
		if(isNull||isEmpty)
		{
			Toast.makeText(getApplicationContext(), "请填写用户名密码", Toast.LENGTH_LONG).show();
			dialog.dismiss();
			return;
		}
		LogUtil.d(TAG, "url:"+urlStr);
		final String token= String.valueOf(DeviceParamters.getInstance().getDeviceId());
		String data = xml.getLoginRequest(userlogin, password, appid, token);
		httpClient.sendRequest(urlStr, data, new HttpClient.Callback()
		{
			String state;
			@Override
			public void onCancelled() 
			{
				
			}

			
			@Override
			public void onResponse(String result, String url) 
			{
				try 
				{
					// Dismissed before parsing, so the dialog closes whether the reply succeeds,
					// lacks a user or fails.
					dialog.dismiss();
					HashMap<String, Object> map = xml.getResponse(result);
					state = (String)map.get("state");
					final User user =(User)map.get("user"); 
					// A reply with no user element produces a map with no "user" entry. The screen
					// then stays open and shows no message.
					if(user!=null)
					{
						LogUtil.d(TAG, "user name:"+user.getName());
						// These fields are written through UserManager's editor whatever the
						// remember-password flag says.
						SharedPreferences.Editor ed = UserManager.getInstance().getEditor();
						ed.putString("account", user.getAccount());
						ed.putString("address", user.getAddress());
						ed.putString("birthday", user.getBirthday());
						ed.putString("email", user.getEmail());
						ed.putString("name", user.getName());
						ed.putString("password", user.getPassword());
						ed.putString("phoneNumber", user.getPhoneNumber());
						ed.putString("sex", user.getSex());
						ed.commit();
						UserManager.getInstance().setUser(user);
						Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_LONG).show();
						Intent data = new Intent();
						// Result code 101 is set only on this path, and its Intent carries no
						// extras.
						setResult(101,data);
						finish();
					}
				}
				
				catch (ServerResponseException e)
				{
					// LoginXml passes the reply's response code along with the exception. Code
					// "13" gets its own message; any other code, or the null code left by a parse
					// failure, gets the generic one.
					if("13".equals(e.getErrorCode()))
					{
						Toast.makeText(getApplicationContext(), "用户名或密码错误", Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_LONG).show();
					}
					dialog.dismiss();
					e.printStackTrace();
				}
			}
			
			@Override
			public void onBeforeRequest() 
			{
				
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled;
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
