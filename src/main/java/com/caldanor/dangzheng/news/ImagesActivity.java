/*
 * Shows a swipeable gallery of news pictures with a page number, a caption and, when requested, a
 * review note, and lets the user share or save the picture on screen. onCreate reads the picture
 * list and options from the launching intent. loadData then either fetches the list from the
 * server by news id or uses the passed list, and installs the pager adapter and page listener. The
 * page listener keeps currentImage and the labels in step with the pager, and the share and save
 * menu actions both read currentImage. Saving builds a file name from the picture URL and
 * downloads it on a background task, which reports the outcome in a toast.
 */
package com.caldanor.dangzheng.news;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.exception.ResponseError;
import com.caldanor.dangzheng.resource.Resource;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Pattern;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.client.Client;
import org.caldanor.android.util.LogUtil;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagesActivity extends ActionBarActivity
{
	private final String TAG = "ImagesActivity";
	private List<NewsImage> images;
	private News news;
	private NewsImage currentImage;
	private ViewPager viewPager;
	private TextView pageNumberTextView;
	private TextView descriptionTextView;

	// for check
	private View checkView;
	/**
	 * Read from the "check" extra, default false; when true the bottom note shows checkinfo after
	 * a review-opinion prefix, otherwise the note view is hidden whenever a page is set up.
	 */
	private Boolean check;
	private String checkinfo;
	private TextView checkTextView;

	/**
	 * Page to open first, from the "derault_page" extra; loadData uses it only when the list came
	 * with the intent.
	 */
	private int defaultPage;
	/**
	 * Set by saveImage to the save folder and read by ImageDownLoad.onPostExecute for its toast,
	 * so it holds the folder of the latest save.
	 */
	private String filePath;

	/**
	 * Flipped by a tap on any picture; true means the action bar and the bottom panel are visible.
	 */
	private boolean isShowActionBar = true;

	private static final String ISLOCKED_ARG = "isLocked";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_images);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_bg_black));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.ab_bg_black));
		getSupportActionBar().setTitle("图集");
		// Null when the intent carried no "images" extra, which makes loadData fetch the list from
		// the server.
		images = (List<NewsImage>) getIntent().getSerializableExtra("images");
		check = getIntent().getBooleanExtra("check", false);
		if (check)
		{
			checkinfo = getIntent().getStringExtra("checkinfo");
		}

		if (getIntent().getSerializableExtra("news") != null)
		{
			news = (News) getIntent().getSerializableExtra("news");
			// Without a "news" extra, newsId stays null and is passed as is to the server request
			// in loadData.
			newsId = news.getId();
		}
		defaultPage = getIntent().getIntExtra("derault_page", 0);
		initViews();
		if (savedInstanceState != null)
		{
			boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
			((HackyViewPager) viewPager).setLocked(isLocked);
		}
		// Runs after initViews because both branches write to the pager and the labels.
		loadData();
	}

	private void initViews()
	{
		viewPager = (ViewPager) findViewById(R.id.images_viewpager);
		pageNumberTextView = (TextView) findViewById(R.id.images_page_number_text_view);
		descriptionTextView = (TextView) findViewById(R.id.images_text_view);
		checkView = findViewById(R.id.checkview);
		checkTextView = (TextView) findViewById(R.id.checktextview);
	}

	private String newsId;

	private void loadData()
	{
		if (images == null)
		{
			// This callback fills the pager the same way the else branch does, but it ignores
			// defaultPage and always starts on the first picture.
			Client.getInstance().loadRemoteServerData("phoneClient/gj_findPictureSet.do", new Client.Callback()
			{
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(final Object responseData)
				{
					images = (List<NewsImage>) responseData;
					// The mask is hidden on both success and failure, so it only covers the wait.
					findViewById(R.id.images_mask).setVisibility(View.GONE);
					viewPager.setAdapter(new ImagePagerAdapter());
					viewPager.setOnPageChangeListener(new ImagePageChangeListener());
					// An empty list leaves currentImage, the labels and the review note untouched.
					if (!images.isEmpty())
					{
						currentImage = images.get(0);
						pageNumberTextView.setText("1/" + images.size());
						descriptionTextView.setText(currentImage.getDescription());

						if (!check)
						{
							checkView.setVisibility(View.GONE);
						}
						else
						{
							checkTextView.setText("审核意见：" + checkinfo);
						}
					}
				}

				@Override
				public void onFailure(final String errorCode)
				{
					findViewById(R.id.images_mask).setVisibility(View.GONE);
					new ResponseError(ImagesActivity.this).showResponseError(errorCode);
				}
			}, newsId);
		}
		else
		{
			findViewById(R.id.images_mask).setVisibility(View.GONE);
			viewPager.setAdapter(new ImagePagerAdapter());
			viewPager.setOnPageChangeListener(new ImagePageChangeListener());

			// The listener is already set, so moving to another page fires onPageSelected, which
			// fills currentImage and the labels; page 0 fires nothing, so the else branch fills
			// them here.
			if (defaultPage > 0)
			{
				viewPager.setCurrentItem(defaultPage);
			}
			else
			{
				if (!images.isEmpty())
				{
					currentImage = images.get(0);
					pageNumberTextView.setText("1/" + images.size());
					descriptionTextView.setText(currentImage.getDescription());

					if (!check)
					{
						checkView.setVisibility(View.GONE);
					}
					else
					{
						checkTextView.setText("审核意见：" + checkinfo);
					}
				}
			}

		}
	}

	// keep the status of page
	private boolean isViewPagerActive()
	{
		// isLocked is only reachable through HackyViewPager, so the lock state is saved only when
		// the pager from the layout is of that type.
		return viewPager != null && viewPager instanceof HackyViewPager;
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		if (isViewPagerActive())
		{
			outState.putBoolean(ISLOCKED_ARG, ((HackyViewPager) viewPager).isLocked());
		}
		if (news != null)
		{
			outState.putSerializable("news", news);
		}

		super.onSaveInstanceState(outState);
	}

	class ImagePageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(final int state)
		{

		}

		@Override
		public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels)
		{

		}

		@Override
		public void onPageSelected(final int position)
		{
			// currentImage must follow the selected page because saveImage writes whichever image
			// is current.
			currentImage = images.get(position);
			// Example: position 2 of 5 pictures shows "3/5".
			pageNumberTextView.setText((position+1) + "/" + images.size());
			descriptionTextView.setText(images.get(position).getDescription());

			if (!check)
			{
				checkView.setVisibility(View.GONE);
			}
			else
			{
				checkTextView.setText("审核意见：" + checkinfo);
			}
		}

	}

	class ImagePagerAdapter extends PagerAdapter
	{

		@Override
		public int getCount()
		{
			// Returns zero until images is set, so the pager stays empty before data arrives.
			return images == null ? 0 : images.size();
		}

		@Override
		public boolean isViewFromObject(final View view, final Object object)
		{
			// Each page's key is the PhotoView that instantiateItem returns.
			return view == object;
		}

		@Override
		public void destroyItem(final ViewGroup container, final int position, final Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public View instantiateItem(final ViewGroup container, final int position)
		{
			final NewsImage image = images.get(position);
			PhotoView photoView = new PhotoView(container.getContext());
			// The default picture stays visible until the loader puts the real one into this view.
			photoView.setImageResource(Resource.getInstance().getNewsDefaultImageId());
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener()
			{
				// 点击处理事件
				@Override
				public void onPhotoTap(View view, float x, float y)
				{
					// The flag is shared by all pages, so a tap on any picture toggles the same
					// chrome state.
					if (isShowActionBar)
					{
						isShowActionBar = false;
						getSupportActionBar().hide();
						findViewById(R.id.images_bottom).setVisibility(View.GONE);
					}
					else
					{
						isShowActionBar = true;
						getSupportActionBar().show();
						findViewById(R.id.images_bottom).setVisibility(View.VISIBLE);
					}

				}
			});
			ImageLoader.getInstance().displayImage(image.getImageUrl(), photoView);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		boolean handled = false;
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			handled = true;
			break;
		// Ids 2 and 3 are the share and save items that onCreateOptionsMenu adds.
		case 2:
			LogUtil.d(TAG, "分享");
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// This reads the title and url of news, which is set only when the intent carried a
			// "news" extra; pictures opened without one share the shown picture instead.
			String title = news != null ? news.getTitle() : currentImage.getDescription();
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			intent.putExtra(Intent.EXTRA_TEXT, title + "  " + (news != null ? news.getUrl() : currentImage.getImageUrl()));
			startActivity(Intent.createChooser(intent, getTitle()));
			break;
		case 3:
			LogUtil.d(TAG, "保存");
			// There is no break here, so control falls through into default; handled stays false and the
			// superclass still sees the selection.
			saveImage();

		default:
			break;
		}
		// Only the home case sets handled, so for share and save the result comes from the
		// superclass.
		return handled || super.onOptionsItemSelected(item);
	}

	private void saveImage()
	{
		filePath = DeviceParamters.getInstance().getDataFolder() + "favoriteImage";
		File folder = new File(filePath);
		if (!folder.exists())
		{
			// mkdirs also creates any missing parent folders.
			folder.mkdirs();
		}
		LogUtil.d(TAG, currentImage.getImageUrl());
		String name = changeUrlToName(currentImage.getImageUrl());
		String fileName = filePath + "/" + name;
		LogUtil.d(TAG, fileName);
		File file = new File(fileName);
		// An existing file with the same name counts as saved, so a given URL is downloaded at
		// most once.
		if (file.exists())
		{
			Toast.makeText(this, "图片已保存", Toast.LENGTH_LONG).show();
		}
		else
		{
			// doInBackground reads params[0] as the URL and params[1] as the target path.
			new ImageDownLoad().execute(new String[] { currentImage.getImageUrl(), fileName });
		}
	}

	/**
	 * Returns nothing; success or failure is signalled only by whether the task was cancelled.
	 */
	private class ImageDownLoad extends AsyncTask<String, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(final Void result)
		{
			// filePath is the folder, not the file, so the toast shows where saved pictures
			// collect.
			Toast.makeText(ImagesActivity.this, "保存成功！  图片保存路径：" + filePath, Toast.LENGTH_LONG).show();
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled()
		{
			// AsyncTask calls this instead of onPostExecute once cancel has been called in
			// doInBackground.
			Toast.makeText(ImagesActivity.this, "保存失败", Toast.LENGTH_LONG).show();
		}

		@Override
		protected Void doInBackground(final String... params)
		{
			InputStream in = null;
			HttpURLConnection conn = null;
			try
			{
				URL url = new URL(params[0]);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				// Only connecting is bounded here; the time spent reading is bounded by the check
				// inside the loop.
				conn.setConnectTimeout(10 * 1000);
				in = conn.getInputStream();
				File file = new File(params[1]);
				// If the file appeared in the meantime, nothing is written and the task still ends
				// in onPostExecute.
				if (!file.exists())
				{
					file.createNewFile();
					FileOutputStream fos = new FileOutputStream(file);

					final long startTime = System.currentTimeMillis();
					byte[] buffer = new byte[512];
					while (true)
					{
						// read returns -1 at the end of the stream, otherwise the number of bytes
						// placed in buffer, at most 512.
						int len = in.read(buffer);
						if (len == -1)
						{
							break;
						}
						fos.write(buffer, 0, len);
						// give up after five minutes
						if (System.currentTimeMillis() - startTime > 5 * 60 * 1000)
							throw new Exception();
					}

					fos.flush();
					fos.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// A part-written file would later count as saved; the failure is told in onCancelled.
				new File(params[1]).delete();
				// cancel(false) does not interrupt this thread; it marks the task so that
				// onCancelled runs instead of onPostExecute.
				cancel(false);
			}
			finally
			{
				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				if (conn != null)
				{
					// Closing the stream first and then disconnecting releases the connection
					// whether the copy succeeded or not.
					conn.disconnect();
				}
			}

			return null;
		}

	}

	// 处理文件名，禁止出现特殊字符
	private String changeUrlToName(String str)
	{
		str = str.replaceAll(":", "_");// :
		// By this step "://" has already become "_//", so this turns it into "__".
		str = str.replaceAll("//", "_");// //
		str = str.replaceAll("/", "_");// /
		str = str.replaceAll("=", "_");// =
		str = str.replaceAll(",", "_");// ,
		str = str.replaceAll("&", "_");// &
		// "?" is a regex metacharacter and must be quoted; the other patterns here already match
		// literally.
		str = str.replaceAll(Pattern.quote("?"), "_");// ?
		str = str.replaceAll(" ", "_");// 空格

		return str;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The submenu has an empty title, so its overflow icon is the only thing shown in the
		// action bar.
		SubMenu subMenu = menu.addSubMenu("");
		// Both items are in group 1; their ids 2 and 3 must match the cases in
		// onOptionsItemSelected.
		subMenu.add(1, 2, 0, "分享");
		subMenu.add(1, 3, 0, "保存");
		MenuItem subMenuItem = subMenu.getItem();
		subMenuItem.setIcon(R.drawable.abc_ic_menu_moreoverflow_normal_holo_dark);
		MenuItemCompat.setShowAsAction(subMenuItem, MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT | MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
}
