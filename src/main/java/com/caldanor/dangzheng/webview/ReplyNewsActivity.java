/*
 * Lets a logged-in user write a comment on the item named by the "gjid" intent extra and send it
 * to the server. onCreate wires up the views. onResume refreshes the header each time the screen
 * comes back to the front, for example after LoginActivity closes: it shows the account name and
 * avatar, or otherwise leaves the login prompt visible. Tapping the reply button checks the text,
 * builds the request with ReplyNewsXml and shows a progress dialog while the HTTP call runs. The
 * screen closes once the server accepts the comment.
 */
package com.caldanor.dangzheng.webview;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.login.LoginActivity;
import com.caldanor.dangzheng.login.People;
import com.caldanor.dangzheng.login.PeopleManager;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.http.HttpClientCallback;
import org.caldanor.android.util.LogUtil;

/**
 * The activity is its own click listener, but only the reply button is routed to onClick; the
 * login button has its own listener.
 */
public class ReplyNewsActivity extends ActionBarActivity implements View.OnClickListener{
	
	private String TAG = ReplyNewsActivity.class.getSimpleName();
	
	private Button replyButton;
	private EditText replyEdit;
	private ReplyNewsXml replyNewsXml;
	//回复精品id
	private String gjid;
	private ProgressDialog dialog;
	private View loginView; // 登录信息
	private ImageView pluserhead;
	private TextView plusername;
	private Button loginButton;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());
		getSupportActionBar().setTitle("评论");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Drawable d = getResources().getDrawable(Resource.getInstance().getActionBarBackgroundDrawableId());
		getSupportActionBar().setBackgroundDrawable(d);
		setContentView(R.layout.activity_news_reply);
		replyNewsXml = new ReplyNewsXml();
		// Created once and reused for every submission; the response callback dismisses it on both
		// outcomes.
		dialog = new ProgressDialog(this, 0);
		// The launching intent must carry extras with "gjid"; the value is sent unchanged in the
		// reply request.
		gjid = getIntent().getExtras().getString("gjid");
		replyButton = (Button) findViewById(R.id.reply_bt);
		replyEdit = (EditText) findViewById(R.id.reply_et);
		replyButton.setOnClickListener(this);
		replyButton.setBackgroundResource(Resource.getInstance().getLoginResource().getLoginBtBg());
		
		loginView = findViewById(R.id.picture_login_ll);
		pluserhead = (ImageView) findViewById(R.id.pluser_head);
		plusername = (TextView) findViewById(R.id.pluser_name);
		loginButton = (Button) findViewById(R.id.picture_login_btn);
		loginButton.setBackgroundResource(Resource.getInstance().getLoginResource().getLoginBtBg());
		loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts the login flow; when it returns, onResume runs again and hides the login
				// panel if an account is now set.
				Intent intent = new Intent(ReplyNewsActivity.this,LoginActivity.class);
				startActivity(intent);
				
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		User user = UserManager.getInstance().getUser();
		// A user counts as logged in only with a non-empty account.
		if(user != null && !TextUtils.isEmpty(user.getAccount())){
		    loginView.setVisibility(View.GONE);
			plusername.setText(user.getAccount());
			PeopleManager peopleManager = new PeopleManager();
			// Looks the person up by display name, while the header text shows the account.
			People people = peopleManager.getPeopleByName(user.getName());
			// 加载人物头像
			int flag = Integer.parseInt(people.getFlag());
			// The flag must be a decimal integer string. Values 1 to 20 pick the matching peopleN
			// drawable, so "7" shows people7, and any other number leaves the image unchanged.
			switch(flag){
			case 1:pluserhead.setImageResource(R.drawable.people1);break;
			case 2:pluserhead.setImageResource(R.drawable.people2);break;
			case 3:pluserhead.setImageResource(R.drawable.people3);break;
			case 4:pluserhead.setImageResource(R.drawable.people4);break;
			case 5:pluserhead.setImageResource(R.drawable.people5);break;
			case 6:pluserhead.setImageResource(R.drawable.people6);break;
			case 7:pluserhead.setImageResource(R.drawable.people7);break;
			case 8:pluserhead.setImageResource(R.drawable.people8);break;
			case 9:pluserhead.setImageResource(R.drawable.people9);break;
			case 10:pluserhead.setImageResource(R.drawable.people10);break;
			case 11:pluserhead.setImageResource(R.drawable.people11);break;
			case 12:pluserhead.setImageResource(R.drawable.people12);break;
			case 13:pluserhead.setImageResource(R.drawable.people13);break;
			case 14:pluserhead.setImageResource(R.drawable.people14);break;
			case 15:pluserhead.setImageResource(R.drawable.people15);break;
			case 16:pluserhead.setImageResource(R.drawable.people16);break;
			case 17:pluserhead.setImageResource(R.drawable.people17);break;
			case 18:pluserhead.setImageResource(R.drawable.people18);break;
			case 19:pluserhead.setImageResource(R.drawable.people19);break;
			case 20:pluserhead.setImageResource(R.drawable.people20);break;
			default:break;
			}
		}else{
			// Without a login, only the soft keyboard is hidden and the login panel keeps its
			// layout visibility.
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(loginView.getWindowToken(), 0); 
		}
	}
	
	@Override
	public void onClick(View view) {
		if(view == replyButton){    //回复
			// Only empty text is refused; text made only of spaces is still sent.
			if(replyEdit.getText().toString() == null || 
					replyEdit.getText().toString().length()<=0){
				Toast.makeText(this, "请填写评论信息", Toast.LENGTH_LONG).show();
				return;
			}
			HttpClient httpClient = new HttpClient();
			String url = ServerAddress.getInstance().bind("phoneClient/gj_upPlGj.do");
			String appid = UserManager.getInstance().getUserAreaCode();
			User user = UserManager.getInstance().getUser();
			String userlogin = user.getAccount();
			String password = user.getPassword();
			String token = DeviceParamters.getInstance().getDeviceId()+"";
			String content = replyEdit.getText().toString();
			// The password and device id travel in the request body along with the comment and the
			// item id.
			String data = replyNewsXml.getReplyRequest(appid, userlogin, password, gjid, content, token);
			LogUtil.d(TAG, "url:"+url);
			// 请求数据中含有密码，不输出原文
			LogUtil.d(TAG, "data length:"+data.length());
			dialog.setMessage("正在提交评论");
			// The dialog stays up until the response callback dismisses it.
			dialog.show();
			httpClient.sendRequest(url, data, new HttpClientCallback() {
				
				@Override
				public void onResponse(String result, String url) {
					try{
						LogUtil.d(TAG, "result:"+result);
						replyNewsXml.getReplyResponse(result);
						Toast.makeText(ReplyNewsActivity.this, "评论成功，等待审核。", Toast.LENGTH_LONG).show();
						dialog.dismiss();
						// On success the screen closes and a toast reports the comment as waiting
						// for review.
						finish();
					}catch (ServerResponseException e) {
						// On failure the screen stays open with the typed text kept, so the user
						// can send it again.
						dialog.dismiss();
						Toast.makeText(ReplyNewsActivity.this, "评论操作失败", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
		    	}
			});
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
