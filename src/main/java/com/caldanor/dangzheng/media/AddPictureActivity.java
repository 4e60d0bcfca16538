/*
 * Lets the user pick or photograph up to six pictures, enter a title and description, and upload
 * them in two steps. localImages holds the grid's slots. When it is present, the add button is the
 * last slot, and each picker or camera result fills that last slot. showPic then appends a new add
 * button until six pictures are held. Uploading first posts the title and description to get a
 * picture id, then passes the id and file paths to the bound upload service and closes. The slots,
 * the texts and any pending camera path survive recreation through the saved-state bundle.
 */
package com.caldanor.dangzheng.media;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.login.LoginActivity;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.service.IUploadFile;
import com.caldanor.dangzheng.service.UploadService;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.http.HttpClientCallback;
import org.caldanor.android.util.ImageUtil;
import org.caldanor.android.util.LogUtil;

/**
 * 上传图片返回的是uri不能被decodeFile 需要把uri看成一个ContentProvider对象，需要用cursor返回
 * 重新获取路径。
 * 
 */
public class AddPictureActivity extends ActionBarActivity
{
	private GridView gridView;
	
	private ImageListAdapter imageListAdapter;
	
	private Button uploadButton;
	
	private EditText titleEditText;
	private EditText descriptionText;
	
	/**
	 * Slots shown by the grid, in order. onCreate, delete and showPic only ever append the add
	 * button at the end, so writing to the last index targets it.
	 */
	private ArrayList<LocalImage> localImages;
	
	// 用于上传文件的本本地保存位置
	private final String PICTURE_TEMP_FOLDER = "PictureTemp/";
	
	// 打开拍摄页面的时候指向存放的路径
	private File imageFile;
	/**
	 * Set when the camera is opened and cleared once its result is handled, so a value found on
	 * restore means a capture was in progress.
	 */
	private String imageFilePath;
	
	/**
	 * Builds the request body for the first upload step and reads the picture id from the server's
	 * reply.
	 */
	private PictureXml xml;
	
	private final String TAG = "AddPictureActivity";
	
	private String title;
	private String description;
	
	private ProgressDialog progress = null;
	
	private View loginView;
	private Button loginButton;
	
	/**
	 * Null until conn connects and again after a disconnect. The second upload step goes through
	 * it.
	 */
	private IUploadFile uploadBinder = null;
	
	/**
	 * Restores or creates the slot list and the texts before initView, because initView writes
	 * those values into the grid and the fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		LogUtil.d(TAG, "onCreate");
		this.setTitle("上传图片");
		this.setContentView(R.layout.activity_add_picture);
		
		// 标题栏logo
		getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Action Bar Background Bitmap;
		Drawable actionBarBackground = this.getResources().getDrawable(
				 Resource.getInstance().getActionBarBackgroundDrawableId());
		getSupportActionBar().setBackgroundDrawable(actionBarBackground);
		
		imageListAdapter = new ImageListAdapter();
		
		if(savedInstanceState != null)
		{
			// Reads back the list that onSaveInstanceState stored under the same key.
			localImages = (ArrayList<LocalImage>)savedInstanceState.getSerializable("localImages");
			
			title = savedInstanceState.getString("title");
			description = savedInstanceState.getString("description");
			imageFilePath = savedInstanceState.getString("imageFilePath");
			
			// A path is kept only while the camera is open, so a photo it took while the activity
			// was recreated goes into the last slot, the add button; a cancelled capture left no file.
			if(!TextUtils.isEmpty(imageFilePath) && new File(imageFilePath).exists())
			{
				localImages.get(localImages.size()-1).path = imageFilePath;
				localImages.get(localImages.size()-1).isAddButton= false;	
			}
		}
		else
		{
			// A fresh screen starts with a single slot, the add button.
			localImages = new ArrayList<LocalImage>();

			LocalImage addButton = new LocalImage();
			addButton.isAddButton = true;

			localImages.add(addButton);
		}
		
		xml = new PictureXml();
		
		// Binding is released in onDestroy. Until conn's callback runs, uploadBinder stays null.
		Intent intent = new Intent(this, UploadService.class);
		bindService(intent, conn, BIND_AUTO_CREATE);
				
		initView();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		LogUtil.d(TAG, "onRestoreInstanceState");
	}

	private void initView()
	{
		gridView = (GridView)findViewById(R.id.picture_gv);
		gridView.setAdapter(imageListAdapter);
		
		setGridViewItemClickListener();
		
		uploadButton = (Button)findViewById(R.id.picture_upload_btn);
		uploadButton.setBackgroundResource(Resource.getInstance().getButtonBackgroundResourceId());
		setUploadButtonClickListener();
		
		titleEditText = (EditText)findViewById(R.id.picture_title_text);
		titleEditText.setText(title);
		
		descriptionText = (EditText)findViewById(R.id.picture_description_text);
		descriptionText.setText(description);
		
        progress = new ProgressDialog(this, 0);
		progress.setCancelable(false);
		
		loginView = findViewById(R.id.picture_login_ll);
		loginButton = (Button)findViewById(R.id.picture_login_btn);
		loginButton.setBackgroundResource(Resource.getInstance().getLoginResource().getLoginBtBg());
		// Opens the login screen. Coming back runs onResume, which hides this panel once a user
		// with an account exists.
		loginButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(AddPictureActivity.this, LoginActivity.class);
				AddPictureActivity.this.startActivity(intent);
			}
		});
	}
	
	/**
	 * Runs on every return to the screen, including from LoginActivity, so the login panel's
	 * visibility follows the current user.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		LogUtil.d(TAG, "vm maxMemory" + Runtime.getRuntime().maxMemory());
		LogUtil.d(TAG, "vm freeMemory" + Runtime.getRuntime().freeMemory());
		
		User user = UserManager.getInstance().getUser();
		if(user != null && !TextUtils.isEmpty(user.getAccount()))
		{
			loginView.setVisibility(View.GONE);
		}
		else
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(loginView.getWindowToken(), 0);
		}
	}
	
	private void setUploadButtonClickListener()
	{
		uploadButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				uploadData();	
			}		
		});
	}
	
	/**
	 * Validates the input, then sends the title and description. The files go only after the
	 * server returns an id for them.
	 */
	private void uploadData()
	{
		// A single slot with no path is the add button alone, meaning no picture has been chosen
		// yet.
		if(localImages.size() == 1 
				&& TextUtils.isEmpty(localImages.get(0).path))
		{
			Toast.makeText(this, "请添加图片", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(TextUtils.isEmpty(titleEditText.getText()) 
				|| TextUtils.isEmpty(descriptionText.getText()))
		{
			Toast.makeText(this, "填写标题和描述", Toast.LENGTH_SHORT).show();
			return;
		}
		
		progress.setMessage("正在准备上传");
		progress.show();
		
		final ArrayList<String> filePaths = new ArrayList<String>();
		
		// Keeps slot order and skips the add button, whose path is empty.
		for(LocalImage localImage : localImages)
		{
			if(!TextUtils.isEmpty(localImage.path))
			{
				filePaths.add(localImage.path);
			}
		}
		
		HttpClient httpClient = new HttpClient();
		
		String data = 
				xml.generateUpLoadPictureRequest(titleEditText.getText().toString(),descriptionText.getText().toString());

		String httpUrl = ServerAddress.getInstance().bind("phoneClient/piker_upPiker.do");
						
		LogUtil.d(TAG, data);

		httpClient.sendRequest(httpUrl, data, new HttpClientCallback()
		{
			@Override
			public void onResponse(String result, String url)
			{
				super.onResponse(result, url);
				
				// Dismissed first, so the dialog closes whatever the outcome.
				progress.dismiss();
				
				LogUtil.d(TAG, result);
				
				String pictureId = null;
				
				try
				{
					// A ServerResponseException from parsing the reply is treated as a failed
					// upload.
					pictureId = xml.convertPictureResponse(result);
				} 
				catch (ServerResponseException e)
				{
					Toast.makeText(AddPictureActivity.this, 
							"上传失败请重试", Toast.LENGTH_SHORT).show();
					return;
				}
								
				try
				{
					// Without an id there is nothing to send the files to, so it counts as a failure.
					if(!TextUtils.isEmpty(pictureId) )
						uploadBinder.startUploadFile(filePaths, pictureId, 
								ServerAddress.getInstance().bind("phoneClient/piker_upFile.do"));		
					else
					{
						Toast.makeText(AddPictureActivity.this, 
								"上传失败请重试", Toast.LENGTH_SHORT).show();
						return;
					}
				} 
				catch (RemoteException e)
				{
					Toast.makeText(AddPictureActivity.this, 
							"上传失败请重试", Toast.LENGTH_SHORT).show();
					return;
				}
								
				Toast.makeText(AddPictureActivity.this, "已将上传任务转为后台运行", Toast.LENGTH_SHORT).show();
				
				// The upload service now owns the file transfer, so the screen can close.
				AddPictureActivity.this.finish();
			}
		});
		
	}
	
	private void setGridViewItemClickListener()
	{
		gridView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(AddPictureActivity.this);
				builder.setTitle("请选择图片来源");
				
				LogUtil.d(TAG, "position:" + position);

				// An add-button slot offers gallery and camera. A filled slot also offers delete
				// as choice 2.
				final boolean isAddPic = localImages.get(position).isAddButton;
				
				LogUtil.d(TAG, "isAddPic:" + isAddPic);
				
				CharSequence[] items;
				
				if(isAddPic)
					items = new CharSequence[]{"本地图片","拍照"};
				else
					items = new CharSequence[]{"本地图片","拍照","删除"};
				
				builder.setItems(items, new DialogInterface.OnClickListener()
				{		
					@Override
					public void onClick(DialogInterface dialog, int which)
					{	
						
						if(which == 0)
						{
							// Replacing a picture removes its slot first, and the new picture then
							// fills the last slot. Example: [A, B, add], tap A and choose the
							// gallery: delete(0) gives [B, add], the result fills the last slot to
							// give [B, C], and showPic makes it [B, C, add].
							if(!isAddPic)
							{
								delete(position);
							}
							
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
							intent.addCategory(Intent.CATEGORY_OPENABLE);  
							intent.setType("image/*");//限定欲打开文件的型态  
							AddPictureActivity.this.startActivityForResult(intent, 0); 					
						}
						else if(which == 1)
						{
							if(!isAddPic)
							{
								delete(position);
							}
							
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							
							// 文件夹
							String dataFolder = DeviceParamters.getInstance().getDataFolder();
							
							File tempFolder = new File(dataFolder + PICTURE_TEMP_FOLDER);
							if(!tempFolder.exists())
								tempFolder.mkdir();
							
							// Kept in a field because the camera's result carries no path, and
							// onActivityResult and onSaveInstanceState both read it.
							imageFilePath =  dataFolder + PICTURE_TEMP_FOLDER + getPhotoFileName();
							
							imageFile = new File(imageFilePath);
							
							// With EXTRA_OUTPUT the camera writes the full image to this file, so
							// the request 1 handler decodes it from imageFilePath.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
							
							AddPictureActivity.this.startActivityForResult(intent, 1);
						}	
						else if(which == 2)
						{
							delete(position);
						}
					}
				});

				builder.create().show();
			}		
		});
	}
	
	// 判断没有加号 如果没有就加上
	private void delete(int index)
	{		
		// The add button is never offered delete, so after a removal it is missing only when the
		// list was full. Example: six pictures, delete one, five remain, and an add button is
		// appended.
		localImages.remove(index);
		
		imageListAdapter.notifyDataSetChanged();
		
		boolean found = false;
		
		for(LocalImage localImage : localImages)
		{
			if(localImage.isAddButton)
			{
				found = true;
				LogUtil.d(TAG,"找到了");
				break;
			}
		}
		
		if(!found)
		{
			LocalImage addButton = new LocalImage();
			addButton.isAddButton = true;
			localImages.add(addButton);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d(TAG,"onActivityResult");
		// Request codes match the ones used above: 0 is the gallery picker and 1 is the camera.
		if(requestCode == 0)
		{			
			// Data is null when the picker returns nothing, and then the slots are left unchanged.
			if(data != null)
			{
				Uri uri = data.getData();
				
				LogUtil.d(TAG, uri.getEncodedPath());
				
				String path;
				String[] projection = {Images.Media.DATA};
				try
				{
					// Looks up the media-store file path for the uri, since the uri itself can't
					// be decoded as a file.
					Cursor cursor = managedQuery(uri, projection, null, null, null);
					int photoColumn = cursor.getColumnIndexOrThrow(Images.Media.DATA);
					cursor.moveToFirst();
					path = cursor.getString(photoColumn);
				} 
				catch (Exception e)
				{
					// 查询不到路径时: a file uri gives its own path, any other (a document
					// provider's) is copied into the temp folder, its uri path being no file's
					path = "file".equals(uri.getScheme()) ? uri.getPath() : copyToTempFolder(uri);
				}
				
				// A failed copy yields null, and then no slot is filled.
				if(path == null)
					return;
				
				LogUtil.d(TAG, path);
				
				localImages.get(localImages.size()-1).path = path;
				localImages.get(localImages.size()-1).isAddButton = false;

				showPic();
			}		
		}
		else if(requestCode == 1)
		{
			// 对原图缩放并且压缩
			Options options = new BitmapFactory.Options();
			// A bounds-only decode reads the size without loading pixels. The sample size is the
			// height divided by 320. Example: a height of 2448 gives 7, which the decoder lowers
			// to a power of two, 4; a height of 200 gives 0, which becomes 1.
			options.inJustDecodeBounds = true; //只返回图像的边界大小
			BitmapFactory.decodeFile(imageFilePath, options);
			options.inJustDecodeBounds = false;
			int sampleSize = options.outHeight / 320;
			if (sampleSize <= 0)
			    sampleSize = 1;
			options.inSampleSize = sampleSize;
			
			Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath, options);
			
			// The bitmap serves only as a check that the camera wrote a readable file. If it did
			// not, the slots stay as they are.
			if(bitmap != null)
			{
				localImages.get(localImages.size()-1).isAddButton = false;
				localImages.get(localImages.size()-1).path = imageFilePath;
				showPic();
			}
			// the capture is over; its path must not fill a slot again on a later restore
			imageFilePath = null;
		}
	}
	
	/**
	 * Copies what the uri holds into the temp folder, under a name of its own (a photo taken in the
	 * same second must not overwrite it): the copy's path, or null if it can't be read.
	 */
	private String copyToTempFolder(Uri uri)
	{
		File folder = new File(DeviceParamters.getInstance().getDataFolder() + PICTURE_TEMP_FOLDER);
		try
		{
			folder.mkdirs();
			File copy = File.createTempFile("IMG_", ".jpg", folder);
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(copy);
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read signals the end of the stream.
			for(int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
			in.close();
			out.close();
			return copy.getPath();
		}
		catch (Exception e)
		{
			// Any failure, in the folder, the temp file or either stream, makes the caller leave
			// the slots unchanged.
			return null;
		}
	}
	
	/**
	 * Called after a slot has been filled. Example: filling the fifth slot leaves five entries, so
	 * an add button is appended to make six. Filling the sixth leaves six entries, so no add
	 * button is added.
	 */
	private void showPic()
	{
		// 最多6个
		if(localImages.size() < 6)
		{
			LocalImage addButton = new LocalImage();
			addButton.isAddButton = true;
			localImages.add(addButton);
		}
		
		imageListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Draws one grid cell per slot of localImages, reading the list directly, so callers must call
	 * notifyDataSetChanged after changing it.
	 */
	private class ImageListAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return localImages.size();
		}

		@Override
		public Object getItem(int position)
		{
			return localImages.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView == null)
				convertView = LayoutInflater.from(AddPictureActivity.this).inflate(R.layout.image_grid_view_item,null);
			
			ImageView imageView = (ImageView)convertView.findViewById(R.id.pic_item_iv);		
			
			// The last slot with no path is the add button and shows the plus icon. Every other
			// slot is decoded from its file.
			if(position == localImages.size()-1
					&& TextUtils.isEmpty(localImages.get(position).path))
			{
				Bitmap bitmap = BitmapFactory.decodeResource(
						AddPictureActivity.this.getResources(), R.drawable.pic_add);

				imageView.setImageBitmap(bitmap);
			}
				
			else
			{
				// 对原图缩放并且压缩
				Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true; //只返回图像的边界大小
				BitmapFactory.decodeFile(localImages.get(position).path, options);
				options.inJustDecodeBounds = false;
				// Same height-based sampling as the camera handler, here to keep each thumbnail's
				// decode small.
				int sampleSize = options.outHeight / 320;
				if (sampleSize <= 0)
				    sampleSize = 1;
				options.inSampleSize = sampleSize;
				
				Bitmap bitmap = BitmapFactory.decodeFile(localImages.get(position).path,options);

				// 对缩略图处理成圆角
				bitmap = ImageUtil.toRoundCorner(
						ImageUtil.PicZoom(bitmap, 
								(int)getResources().getDimension(R.dimen.picture_default_width),
								(int)getResources().getDimension(R.dimen.picture_default_width)), 10);

				imageView.setImageBitmap(bitmap);
			}
			
			return convertView;
		}

	}

	/**
	 * Gives "IMG_", the date and the time to the second, then ".jpg". Two photos taken in the same
	 * second therefore get the same name.
	 */
	private String getPhotoFileName()
	{
		Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
	}
    
	/**
	 * The action bar's home button closes the screen. Other items go to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret;
		
		switch(item.getItemId())
		{
		    // 关闭界面
	    	case android.R.id.home:
			this.finish();
			ret = true;
			break;

		    default:
			ret = super.onOptionsItemSelected(item);
			break;
		}	
		
		return ret;
	}
	
	/**
	 * Stores what onCreate reads back. imageFilePath is non-null here only while a camera capture
	 * is pending.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		if(outState != null)
		{
			outState.putSerializable("localImages",localImages);
			outState.putString("title", titleEditText.getText().toString());
			outState.putString("description", descriptionText.getText().toString());
			outState.putString("imageFilePath", imageFilePath);
		}
	}
	
    @Override
    protected void onDestroy()
    {
    	LogUtil.d(TAG, "onDestroy");
    	// Matches the bindService call in onCreate.
    	unbindService(conn);
    	super.onDestroy();
    }
    
    private ServiceConnection conn = new ServiceConnection()
    {
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// Wraps the raw binder in the IUploadFile interface that uploadData calls.
			uploadBinder = IUploadFile.Stub.asInterface(service);		
		}
		
		public void onServiceDisconnected(ComponentName name)
		{
			uploadBinder = null;
		}
	};
}
