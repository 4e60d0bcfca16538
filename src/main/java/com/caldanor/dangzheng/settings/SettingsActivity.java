package com.caldanor.dangzheng.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.datahandler.TuiSongStateDataHandler;
import com.caldanor.dangzheng.guide.GuideActivity;
import com.caldanor.dangzheng.resource.Resource;

import java.io.File;
import java.text.DecimalFormat;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.client.Client;

/**
 * Settings screen: each row is bound to a key in the "app_config" preferences, and the push toggle
 * is also reported to the server.
 */
public class SettingsActivity extends ActionBarActivity implements View.OnClickListener {
	private SharedPreferences preferences;
	
	private CheckBox imagdownView;
	private CheckBox pushView;
	private TextView catcheSizeView;
	
	private View linear_yytg;
	private View linear_tjpy;
	private View linear_font;
	private View linear_yjfk;
	private View linear_imgdown;
	private View linear_tuisong;
	private View linear_catche;
	
	private View guideView;
	
	private ImageView image_yytg;
	private ImageView image_tjpy;
	private ImageView image_fontsetting;
	private ImageView img_yjfk;
	private TuiSongStateDataHandler tuiSongStateDataHandler;
	private int fontSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Drawable d = getResources().getDrawable(Resource.getInstance().getActionBarBackgroundDrawableId());
		getSupportActionBar().setBackgroundDrawable(d);
		getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());
		getSupportActionBar().setTitle("设置");
		setContentView(R.layout.activity_settings);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Preference keys used here are "download_image" (default false), "tuisong_state" (default
		// true) and "font_size" (default 2, the index of "中号字").
		preferences = getSharedPreferences("app_config", MODE_PRIVATE);
		tuiSongStateDataHandler = new TuiSongStateDataHandler();
		linear_font = findViewById(R.id.linear_font);
		linear_font.setOnClickListener(this);
		image_fontsetting = (ImageView) findViewById(R.id.image_fontsetting);
		image_fontsetting.setOnClickListener(this);
		catcheSizeView = (TextView) findViewById(R.id.text_catche);
		// Computed once on the UI thread by walking the whole data folder, so a large cache delays
		// the screen opening.
		String cachesize = getCacheSize();
		catcheSizeView.setText(cachesize);
		linear_imgdown = findViewById(R.id.linear_imgdown);
		linear_catche = findViewById(R.id.linear_catche);
		linear_catche.setOnClickListener(this);
		linear_imgdown.setOnClickListener(this);
		imagdownView = (CheckBox) findViewById(R.id.imagdown_check);
		imagdownView.setOnClickListener(this);
		// setChecked runs before the listener is attached, so restoring the saved state writes
		// nothing back and sends no push request.
		imagdownView.setChecked(preferences.getBoolean("download_image", false));
		imagdownView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor e = preferences.edit();
				e.putBoolean("download_image", isChecked);
				e.commit();
			}
		});
		linear_tuisong = findViewById(R.id.linear_tuisong);
		linear_tuisong.setOnClickListener(this);
		pushView = (CheckBox) findViewById(R.id.tuisong_check);
		pushView.setOnClickListener(this);
		// Same order as above: attaching the listener first would send a push-state request every
		// time the screen opens.
		pushView.setChecked(preferences.getBoolean("tuisong_state", true));
		pushView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor e = preferences.edit();
				e.putBoolean("tuisong_state", isChecked);
				e.commit();
				// The server is sent "1" for on and "0" for off.
				String pushstate = "0";
				if(isChecked)
					pushstate = "1";
				Log.d("pushView", isChecked+"");
				sendPushState(pushstate);
			}
		});
		linear_yytg = findViewById(R.id.linear_yytg);
		linear_yytg.setOnClickListener(this);
		image_yytg = (ImageView) findViewById(R.id.image_yytg);
		image_yytg.setOnClickListener(this);
		linear_tjpy = findViewById(R.id.linear_tjpy);
		linear_tjpy.setOnClickListener(this);
		image_tjpy = (ImageView) findViewById(R.id.image_tjpy);
		image_tjpy.setOnClickListener(this);
		
		linear_yjfk = findViewById(R.id.linear_yjfk);
		linear_yjfk.setOnClickListener(this);
		img_yjfk = (ImageView) findViewById(R.id.image_yjfk);
		img_yjfk.setOnClickListener(this);
		// Index into the four-item font dialog, 0 = largest through 3 = smallest; the saved value
		// must stay within 0..3.
		fontSize = preferences.getInt("font_size", 2);
		
		guideView = findViewById(R.id.linear_guide);
		guideView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The image and its row share one action so that tapping either opens the same dialog.
		if (view == image_fontsetting || view == linear_font) {
			AlertDialog.Builder builder =
					new AlertDialog.Builder(this)
							.setTitle("字体大小")
							.setSingleChoiceItems(new String[]{"特大号字","大号字","中号字","小号字"}, fontSize,new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                               // Only the in-memory choice changes here; nothing is stored
	                               // unless "确定" is pressed. After "取消", fontSize still holds the
	                               // last tapped index, so the next dialog opens on it.
	                               fontSize = which;  
	                            }
	                        })
	                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                                dialog.dismiss();
	                                SharedPreferences.Editor e = preferences.edit();
	            					e.putInt("font_size", fontSize);
	            					e.commit();
	                            }
	                        })
	                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                               dialog.dismiss();
	                            }
	                        });
	        builder.show();
		}else if(view == img_yjfk || view == linear_yjfk){
			Intent intent = new Intent(this,UserSuggestion.class);
			startActivity(intent);
		}else if(view == image_tjpy || view == linear_tjpy) {
			Intent intent=new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "分享");
			intent.putExtra(android.content.Intent.EXTRA_TEXT, "http://dl.downloads.example");
			startActivity(Intent.createChooser(intent, getTitle()));
		}else if (view == guideView) {
			Intent intent = new Intent(this, GuideActivity.class);
			startActivity(intent);
		}else if (view == linear_catche) {
			new ClearData(this).clearDataDialog();
		}else if(view == image_yytg || view == linear_yytg){
			Uri uri = Uri.parse("http://dl.downloads.example");
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(intent);
		}
	}
	
	/**
	 * Fire-and-forget: no callback is given, so a failed request leaves the local preference and
	 * the server out of step.
	 */
	public void sendPushState (String checkValue) {
		String data = tuiSongStateDataHandler.gernerateParamsString(checkValue);
		Log.d("tuishongdata",data);
		String url = "phoneClient/com_configPush.do";
		Client.getInstance().loadRemoteServerData(url,null,checkValue);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns "0KB" when the folder does not exist, a format FormatFileSize never produces; its
	 * own units are B/K/M/G.
	 */
	public String getCacheSize(){
		String path = DeviceParamters.getInstance().getDataFolder();
		File f = new File(path);
		String cacheSize = "0KB";
		Log.d("filepath",path);
		if(f.exists()){
			long temp = getFileSize(f);
        	cacheSize = FormatFileSize(temp);
		}
		return cacheSize;
	}
	/**
	 * Steps at powers of 1024 with two decimals, e.g. 1536 -> "1.50K", 5242880 -> "5.00M". The
	 * "#.00" pattern drops the leading zero, so 512 -> "512.00B" but 0 -> ".00B".
	 */
	public String FormatFileSize(long fileS) {//转换文件大小
        DecimalFormat df = new DecimalFormat("#.00"); String fileSizeString = "";
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "K";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "G";
        }
        return fileSizeString;
    }
	
	/**
	 * Recursive byte total of a file or directory tree. listFiles returns null on I/O errors or
	 * denied access, and such a directory counts as 0.
	 */
	private long getFileSize(File f) {
		long size = 0;
		if(f.isFile()){
			size = size+f.length();
		}else{
			File flist[] = f.listFiles();
			if (flist != null) {
				for (int i = 0; i < flist.length; i++) {
					if (flist[i].isDirectory()) {
						size = size + getFileSize(flist[i]);
					} else {
						size = size + flist[i].length();
					}
				}
			}
		}
		return size;
	}

}
