/*
 * Builds the settings screen: font size, image download and push toggles, cache size display and
 * clearing, sharing, app promotion, feedback and the guide. onCreate wires the rows and arrows to
 * the single onClick dispatcher. It binds the two checkboxes to keys in the private "app_config"
 * preferences, and they write back on each change. Turning push on or off also reports the new
 * state to the server through Client. The cache size is computed once at creation by walking the
 * data folder recursively and formatting the byte total in binary units.
 */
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

public class SettingsActivity extends ActionBarActivity implements View.OnClickListener {
	/**
	 * The "app_config" preference file; the keys used here are download_image, tuisong_state and
	 * font_size.
	 */
	private SharedPreferences preferences;
	
	private CheckBox imageDownloadView;
	private CheckBox pushView;
	private TextView cacheSizeView;
	
	private View appPromoteRow;
	private View shareRow;
	private View fontRow;
	private View feedbackRow;
	private View imageDownloadRow;
	private View pushRow;
	private View cacheRow;
	
	private View guideView;
	
	private ImageView appPromoteArrow;
	private ImageView shareArrow;
	private ImageView fontArrow;
	private ImageView feedbackArrow;
	private TuiSongStateDataHandler tuiSongStateDataHandler;
	/**
	 * Index into the four labels of the font-size dialog, loaded from font_size with default 2, so
	 * the third label is preselected on first use.
	 */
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
		preferences = getSharedPreferences("app_config", MODE_PRIVATE);
		tuiSongStateDataHandler = new TuiSongStateDataHandler();
		fontRow = findViewById(R.id.linear_font);
		fontRow.setOnClickListener(this);
		fontArrow = (ImageView) findViewById(R.id.image_fontsetting);
		fontArrow.setOnClickListener(this);
		cacheSizeView = (TextView) findViewById(R.id.text_catche);
		// The size text is computed synchronously here, walking the whole data folder on the main
		// thread before the screen shows.
		cacheSizeView.setText(getCacheSize());
		imageDownloadRow = findViewById(R.id.linear_imgdown);
		cacheRow = findViewById(R.id.linear_catche);
		cacheRow.setOnClickListener(this);
		imageDownloadRow.setOnClickListener(this);
		imageDownloadView = (CheckBox) findViewById(R.id.imagdown_check);
		imageDownloadView.setOnClickListener(this);
		// The saved state is applied before the change listener is attached, so restoring it
		// writes nothing back.
		imageDownloadView.setChecked(preferences.getBoolean("download_image", false));
		imageDownloadView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor e = preferences.edit();
				e.putBoolean("download_image", isChecked);
				e.commit();
			}
		});
		pushRow = findViewById(R.id.linear_tuisong);
		pushRow.setOnClickListener(this);
		pushView = (CheckBox) findViewById(R.id.tuisong_check);
		pushView.setOnClickListener(this);
		// Push defaults to on when the key was never written; the listener is attached after
		// restoring, so no server call fires at startup.
		pushView.setChecked(preferences.getBoolean("tuisong_state", true));
		pushView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor e = preferences.edit();
				e.putBoolean("tuisong_state", isChecked);
				e.commit();
				// The server receives "1" for on and "0" for off.
				String pushState = "0";
				if(isChecked)
					pushState = "1";
				Log.d("pushView", isChecked+"");
				sendPushState(pushState);
			}
		});
		appPromoteRow = findViewById(R.id.linear_yytg);
		appPromoteRow.setOnClickListener(this);
		appPromoteArrow = (ImageView) findViewById(R.id.image_yytg);
		appPromoteArrow.setOnClickListener(this);
		shareRow = findViewById(R.id.linear_tjpy);
		shareRow.setOnClickListener(this);
		shareArrow = (ImageView) findViewById(R.id.image_tjpy);
		shareArrow.setOnClickListener(this);
		
		feedbackRow = findViewById(R.id.linear_yjfk);
		feedbackRow.setOnClickListener(this);
		feedbackArrow = (ImageView) findViewById(R.id.image_yjfk);
		feedbackArrow.setOnClickListener(this);
		fontSize = preferences.getInt("font_size", 2);
		
		guideView = findViewById(R.id.linear_guide);
		guideView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The row and arrow of each entry share one branch. Clicks on the image-download and push
		// rows or checkboxes match no branch; the checkboxes toggle themselves and their change
		// listeners do the saving.
		if (view == fontArrow || view == fontRow) {
			AlertDialog.Builder builder =
					new AlertDialog.Builder(this)
							.setTitle("字体大小")
							.setSingleChoiceItems(new String[]{"特大号字","大号字","中号字","小号字"}, fontSize,new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                               // Picking an item only updates the field; the choice is saved
	                               // on the positive button, and cancelling leaves the field at
	                               // the last pick.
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
		}else if(view == feedbackArrow || view == feedbackRow){
			Intent intent = new Intent(this,UserSuggestion.class);
			startActivity(intent);
		}else if(view == shareArrow || view == shareRow) {
			Intent intent=new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "分享");
			intent.putExtra(android.content.Intent.EXTRA_TEXT, "http://dl.downloads.example");
			// The chooser is titled with this activity's title.
			startActivity(Intent.createChooser(intent, getTitle()));
		}else if (view == guideView) {
			Intent intent = new Intent(this, GuideActivity.class);
			startActivity(intent);
		}else if (view == cacheRow) {
			// Clearing is handed to ClearData, which shows its own dialog.
			new ClearData(this).clearDataDialog();
		}else if(view == appPromoteArrow || view == appPromoteRow){
			Uri uri = Uri.parse("http://dl.downloads.example");
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(intent);
		}
	}
	
	/**
	 * Posts the state to phoneClient/com_configPush.do with no callback, so the result is not
	 * observed here; data is built from the same value and only logged.
	 */
	public void sendPushState (String checkValue) {
		String data = tuiSongStateDataHandler.generateParamsString(checkValue);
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
	 * Returns "0KB" when the folder does not exist, a format formatFileSize never produces; its
	 * own units are B/K/M/G.
	 */
	public String getCacheSize(){
		String path = DeviceParamters.getInstance().getDataFolder();
		File f = new File(path);
		String cacheSize = "0KB";
		Log.d("filepath",path);
		if(f.exists()){
			long size = getFileSize(f);
        	cacheSize = formatFileSize(size);
		}
		return cacheSize;
	}
	/**
	 * Scales by powers of 1024 and keeps two decimals; for example, 1536 bytes is 1536/1024 = 1.5,
	 * shown as "1.50K", and 512 bytes shows as "512.00B".
	 */
	public String formatFileSize(long size) {//转换文件大小
        DecimalFormat df = new DecimalFormat("#.00"); String fileSizeString = "";
        // 1048576 is 1024 squared and 1073741824 is 1024 cubed; anything at or above the last is
        // shown in G.
        if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "G";
        }
        return fileSizeString;
    }
	
	/**
	 * Sums file lengths recursively. A plain file returns its own length, and a folder whose
	 * listFiles returns null contributes 0.
	 */
	private long getFileSize(File f) {
		long size = 0;
		if(f.isFile()){
			size = size+f.length();
		}else{
			File files[] = f.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						size = size + getFileSize(files[i]);
					} else {
						size = size + files[i].length();
					}
				}
			}
		}
		return size;
	}

}
