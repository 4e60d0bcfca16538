/*
 * Lets the signed-in user reply to a forum post that arrives in the launching intent as the
 * serializable extra "forum". onCreate styles the action bar, shows the reply layout and wires the
 * reply button to onClick. onClick refuses empty text, builds a request body with ForumXml from
 * the user's area code, account, password, the post's id and the text, shows the progress dialog
 * and posts the body with HttpClient. The callback parses the answer: on success it toasts that
 * the reply awaits review and closes the screen, and on ServerResponseException it hides the
 * dialog and toasts a failure.
 */
package com.caldanor.dangzheng.forum;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.http.HttpClientCallback;
import org.caldanor.android.util.LogUtil;

public class ReplyForumActivity extends ActionBarActivity implements View.OnClickListener{
	
	private String TAG = "ReplyForumActivity";

	private ForumXml forumXml;
	private Button replyButton;
	private EditText replyEdit;
	private Forum forum;
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 使用应用logo作为标题栏logo
		getSupportActionBar().setLogo(
				Resource.getInstance().getAppLogoImageId());

		getSupportActionBar().setTitle("回复");

		// 显示返回按钮
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Drawable d = getResources().getDrawable(
				Resource.getInstance().getActionBarBackgroundDrawableId());

		getSupportActionBar().setBackgroundDrawable(d);
		
		setContentView(R.layout.activity_forum_reply);
		
		forumXml = new ForumXml();
		// One progress dialog is created here and reused for every submission; onClick shows it
		// and only the response callback dismisses it.
		dialog = new ProgressDialog(this, 0);
		
		// The launching intent must carry extras holding a Forum under "forum"; its id is what
		// onClick replies to.
		forum = (Forum) getIntent().getExtras().getSerializable("forum");
		
		replyButton = (Button) findViewById(R.id.reply_bt);
		replyEdit = (EditText) findViewById(R.id.reply_et);
		replyButton.setOnClickListener(this);
		replyButton
		.setBackgroundResource(Resource.getInstance().getLoginResource()
				.getLoginBtBg());
		
	}
	
	@Override
	public void onClick(View v) {
		
		if (v == replyButton) {
			
			// Only zero-length text is rejected; text made only of spaces passes and is sent.
			if (replyEdit.getText().toString() == null || replyEdit.getText().toString().length()<=0) {
				Toast.makeText(this, "请填写回复信息", Toast.LENGTH_LONG).show();
			}else {
				HttpClient httpClient = new HttpClient();
				String url = ServerAddress.getInstance().bind(
						"phoneClient/sqmy_reSqmy.do");


				String appid = UserManager.getInstance().getUserAreaCode();
				User user = UserManager.getInstance().getUser();
				String userlogin = user.getAccount();
				String password = user.getPassword();
				String gjid = forum.getId();
				String content =replyEdit.getText().toString();

				String data = forumXml.getReplyRequest(appid, userlogin, password,
						gjid, content);
				LogUtil.d(TAG, "url:" + url);

				dialog.setMessage("正在提交回复");
				dialog.show();
				
				httpClient.sendRequest(url, data, new HttpClientCallback() {
					@Override
					public void onResponse(String result, String url) {
						try {
							LogUtil.d(TAG, "result:" + result);
							// Failure is signalled by ServerResponseException; the parsed result
							// is not used, so reaching the next line counts as success.
							forumXml.getReplyResponse(result);
							Toast.makeText(ReplyForumActivity.this, "回复成功，等待审核。", Toast.LENGTH_LONG).show();
							dialog.dismiss();
							finish();
						} catch (ServerResponseException e) {
							dialog.dismiss();
							Toast.makeText(ReplyForumActivity.this, "回复操作失败", Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}
				});
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean retValue = false;

		switch (item.getItemId()) {
		
		// The up arrow enabled in onCreate closes the screen and consumes the event; other items
		// go to the superclass.
		case android.R.id.home:
			finish();
			retValue = true;
			break;

		default:
			retValue = super.onOptionsItemSelected(item);
		}

		return retValue;
	}
}
