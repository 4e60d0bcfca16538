/*
 * Shows a text box and a submit button for sending feedback to the server. Submitting posts the
 * raw text to phoneClient/com_addSuggestion.do through Client. submitCallback shows a toast and
 * closes the screen on either outcome. The callback uses baseContext, which onCreate sets.
 */
package com.caldanor.dangzheng.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.resource.Resource;

import org.caldanor.android.client.Client;

public class UserSuggestion extends ActionBarActivity implements View.OnClickListener{
	
	private String TAG = "UserSuggestion";
	private Button submit;
	private EditText suggestionText;
	private Context baseContext;
	/**
	 * Both outcomes finish the activity, so after a failed submit the typed text is gone as well.
	 */
	private Client.Callback submitCallback = new Client.Callback(){
		@Override
		public void onSuccess(Object responseData) {
			Toast.makeText(baseContext, "信息提交成功！", Toast.LENGTH_LONG).show();
			UserSuggestion.this.finish();
		}
		@Override
		public void onFailure(String errorCode) {
			Toast.makeText(baseContext, "信息提交失败！", Toast.LENGTH_LONG).show();
			UserSuggestion.this.finish();
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Drawable d = getResources().getDrawable(Resource.getInstance().getActionBarBackgroundDrawableId());
		getSupportActionBar().setBackgroundDrawable(d);
		getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());
		getSupportActionBar().setTitle("意见反馈");
		setContentView(R.layout.activity_suggestion_add);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		submit = (Button) findViewById(R.id.submit_suggestion);
		suggestionText = (EditText) findViewById(R.id.text_suggestion);
		submit.setOnClickListener(this);
		submit.setBackgroundResource(Resource.getInstance().getLoginResource().getLoginBtBg());
		// Kept for the callback's toasts.
		baseContext = this.getBaseContext();
	}
	@Override
	public void onClick(View button) {
		if(button == submit){
			// The text is sent as typed, empty or not; nothing here checks its length.
			String suggestion = suggestionText.getText().toString();
			String url = "phoneClient/com_addSuggestion.do";
			Client.getInstance().loadRemoteServerData(url,submitCallback,suggestion);
			Log.d(TAG, suggestion);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
