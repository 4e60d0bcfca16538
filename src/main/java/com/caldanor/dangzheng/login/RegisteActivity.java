/*
 * Shows the registration form, lets the user pick an avatar number in LocalActivity, and posts the
 * entries to the server as an XML request. onClick sends an avatar tap to LocalActivity and a
 * button tap to register; onActivityResult stores the chosen number in flag, which
 * getRegisterRequest later writes as head_code. register checks the required fields, shows a
 * progress dialog, and on the server's reply closes the form on success or shows a failure toast.
 */
package com.caldanor.dangzheng.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Xml;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.resource.Resource;

import java.io.IOException;
import java.io.StringWriter;

import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.http.HttpClientCallback;
import org.xmlpull.v1.XmlSerializer;

/**
 * Registration: account, password, name, phone and an avatar chosen in LocalActivity.
 */
public class RegisteActivity extends ActionBarActivity implements View.OnClickListener
{
	private EditText accountEt, passwordEt, nameEt, phoneNumberEt;
	
	private ImageView faceIv;
	
	private Button registerBt;
	
	/** Avatar number 1..20 (people1..people20) */
	private int flag = 1;
	
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Action bar background, logo and button background come from the shared Resource
		// singleton, so the screen follows its theme.
		Drawable d=getResources().getDrawable(Resource.getInstance().getActionBarBackgroundDrawableId());
		getSupportActionBar().setBackgroundDrawable(d);
		getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());
		getSupportActionBar().setTitle("注册");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_register);
		dialog = new ProgressDialog(this,0);
		accountEt = (EditText)findViewById(R.id.register_account_et);
		passwordEt = (EditText)findViewById(R.id.register_password_et);
		nameEt = (EditText)findViewById(R.id.register_name_et);
		phoneNumberEt = (EditText)findViewById(R.id.register_phoneNumber_et);
		faceIv = (ImageView)findViewById(R.id.register_face);
		registerBt = (Button)findViewById(R.id.register_bt);
		faceIv.setOnClickListener(this);
		registerBt.setOnClickListener(this);
		registerBt.setBackgroundResource(Resource.getInstance().getLoginResource().getLoginBtBg());
	}

	@Override
	public void onClick(View v)
	{
		if(v==faceIv)
		{
			// Request code 1 is the one onActivityResult checks for.
			startActivityForResult(new Intent(this, LocalActivity.class), 1);
		}
		else if(v==registerBt)
		{
			register();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 1 with data is taken; a cancel leaves the current avatar.
		if(requestCode==1 && resultCode==1 && data!=null)
		{
			// A missing f extra keeps the current number; for f=7, flag becomes 7 and the drawable
			// named people7 is looked up by name.
			flag = data.getIntExtra("f", flag);
			faceIv.setImageResource(getResources().getIdentifier("people"+flag, "drawable", getPackageName()));
		}
	}
	
	private void register()
	{
		String account = accountEt.getText().toString();
		String password = passwordEt.getText().toString();
		String name = nameEt.getText().toString();
		// Account, password and name are required; the phone number may be empty.
		if(account.length()==0||password.length()==0||name.length()==0)
		{
			Toast.makeText(getApplicationContext(), "请填写用户名、密码和昵称", Toast.LENGTH_LONG).show();
			return;
		}
		dialog.setMessage("正在注册...");
		dialog.show();
		String data = getRegisterRequest(account, password, name, phoneNumberEt.getText().toString());
		String urlStr = ServerAddress.getInstance().bind("phoneClient/com_registerUserInfo.do");
		new HttpClient().sendRequest(urlStr, data, new HttpClientCallback()
		{
			@Override
			public void onResponse(String result, String url)
			{
				// The dialog is closed before parsing, so it goes away on failure too.
				dialog.dismiss();
				try
				{
					// LoginXml signals a refused registration by throwing ServerResponseException;
					// a normal return counts as success and closes the form.
					new LoginXml().getResponse(result);
					Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_LONG).show();
					finish();
				}
				catch (ServerResponseException e)
				{
					Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Builds a request element holding one user element whose attributes carry the appid from
	 * Resource, the form values and the avatar as head_code.
	 */
	private String getRegisterRequest(String account, String password, String name, String phoneNumber)
	{
		StringWriter writer = new StringWriter();
		try
		{
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "request");
			serializer.startTag(null, "user");
			serializer.attribute(null, "appid", Resource.getInstance().getUserAreaCode());
			serializer.attribute(null, "userlogin", account);
			serializer.attribute(null, "password", password);
			serializer.attribute(null, "name", name);
			serializer.attribute(null, "phone_number", phoneNumber);
			// With flag left at 1, the default avatar people1 is sent.
			serializer.attribute(null, "head_code", "people"+flag);
			serializer.endTag(null, "user");
			serializer.endTag(null, "request");
			serializer.endDocument();
		}
		catch (IOException e)
		{
			// On a serializer error, the text written so far is returned.
			e.printStackTrace();
		}
		return writer.toString();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The up arrow enabled in onCreate just closes the screen.
		if(item.getItemId()==android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
