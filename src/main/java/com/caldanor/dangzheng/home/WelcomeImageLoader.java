/*
 * Keeps a local folder of welcome images in step with the server's list. loadWelcomeImages posts a
 * request, and the reply is parsed into WelcomeImage entries. updateImages compares a comma-joined
 * list of their file names with the one saved in preferences. When that list changed or a file is
 * absent, a background task downloads each image not yet on disk, then deletes folder files that
 * match no current entry. preferences is set in loadWelcomeImages and read in updateImages, so
 * loading must come first.
 */
package com.caldanor.dangzheng.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.welcome.WelcomeImage;
import com.caldanor.dangzheng.welcome.WelcomeXml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.http.HttpClientCallback;
import org.caldanor.android.util.LogUtil;

public class WelcomeImageLoader {
	private String TAG = "WelcomeImageLoader";
	SharedPreferences preferences;

	/**
	 * 加载欢迎页轮播图片
	 * 
	 */
	public void loadWelcomeImages(Context context) {
		preferences = context.getSharedPreferences("app_config",
				Context.MODE_PRIVATE);
		final WelcomeXml xml = new WelcomeXml();
		HttpClient httpClient = new HttpClient();
		String data = xml.generateCommonRequestXml();
		String url = ServerAddress.getInstance().bind(
				"/phoneClient/com_getBootPage.do");
		// A reply that fails to parse is dropped, leaving the saved names and files as they are.
		httpClient.sendRequest(url, data, new HttpClientCallback() {
			@Override
			public void onResponse(String result, String url) {
				 LogUtil.d(TAG, result);
				try {
					List<WelcomeImage> imageList = xml
							.convertResponseToWelcomeImages(result);
					updateImages(imageList);

				} catch (ServerResponseException e) {
				}

			}
		});
	}

	// 更新本地保存的轮播图，更新保存轮播图名字，存入配置文件
	private void updateImages(final List<WelcomeImage> imageList) {
		// A null or empty list changes nothing, so images already on disk stay.
		if (imageList != null && !imageList.isEmpty()) {
			String savedImageNames = preferences.getString("welcome_image_name",
					null);
			LogUtil.d("kkk", "首页展示图" + savedImageNames);
			 if (savedImageNames == null) {
			StringBuffer imagesBuffer = new StringBuffer();
			for (WelcomeImage wi : imageList) {
				String imageName = wi.getSort()
						+ changeUrlToName(wi.getUrl());
				imagesBuffer=imagesBuffer.append(imageName).append(",");
			}
			String imageNames=imagesBuffer.toString();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("welcome_image_name", imageNames);
			// Names are saved before the download finishes, so a later load depends on the missing
			// check to fetch files that failed.
			editor.commit();
			ImageDownloadAsyncTask imageDownloadAsyncTask = new ImageDownloadAsyncTask();
			imageDownloadAsyncTask.execute(imageList);
			
			 }
			else{
				StringBuffer imagesBuffer = new StringBuffer();
				boolean missing = false;
				for (WelcomeImage wi : imageList) {
					String imageName = wi.getSort()
							+ changeUrlToName(wi.getUrl());
					imagesBuffer=imagesBuffer.append(imageName).append(",");
					// Checks the same path the task writes to: the data folder plus welcome, then
					// the name.
					missing = missing || !new File(DeviceParamters.getInstance().getDataFolder() + "welcome", imageName).exists();
				}
				String imageNames=imagesBuffer.toString();
				
				// Download and cleanup run only when the ordered set of names differs from the
				// saved one, or when one of the images failed to download before.
				if(!savedImageNames.equals(imageNames) || missing){
				
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("welcome_image_name", imageNames);
				editor.commit();
				ImageDownloadAsyncTask imageDownloadAsyncTask = new ImageDownloadAsyncTask();
				imageDownloadAsyncTask.execute(imageList);
				}
				}
		}
	}

	/**
	 * Content-Length of the file being downloaded, compared in finally; it is shared across loop
	 * iterations and overwritten for each file.
	 */
	private long fileLength;

	private final class ImageDownloadAsyncTask extends
			AsyncTask<Object, Integer, File> {
		@Override
		protected File doInBackground(Object... params) {
			List<WelcomeImage> imageList = (List<WelcomeImage>) params[0];
			for (WelcomeImage wi : imageList) {
				String path = DeviceParamters.getInstance().getDataFolder()
						+ "welcome";
				String name = wi.getSort() + changeUrlToName(wi.getUrl());
				File fileImage = new File((path + "/" + name));
				// Files already on disk are not fetched again, so an image with the same sort and
				// URL is reused.
				if (fileImage.exists()) {
				}else{
					File file = null, folder = new File(path);
					if (!folder.exists()) {
						// 如果文件夹不存在，则创建它。
						folder.mkdirs();
					}
					InputStream inputStream = null;
					FileOutputStream fileOutputStream = null;
					HttpURLConnection urlConnection = null;
					try {
						URL url = new URL(wi.getUrl());
						urlConnection = (HttpURLConnection) url
								.openConnection();
						urlConnection.setRequestMethod("GET");
						// Ten-second connect timeout; reads have no limit here other than the
						// ten-minute check inside the loop.
						urlConnection.setConnectTimeout(10 * 1 * 1000);
						fileLength = urlConnection.getContentLength();
						inputStream = urlConnection.getInputStream();
						
						fileLength = urlConnection.getContentLength();
						file = new File(path, name);
						if (!file.exists()) {
							file.createNewFile();
						}
						fileOutputStream = new FileOutputStream(
								file);
						byte[] buffer = new byte[1024 >> 1];
						int len;
						long startTime = System.currentTimeMillis();
						// 开始读取网络图片并写入到本地文件
						while ((len = inputStream.read(buffer)) != -1) {
							fileOutputStream.write(buffer, 0, len);
							// 600秒超时
							if (System.currentTimeMillis() - startTime > 1000 * 60 * 10) {
								LogUtil.d("NetImageView", "写入文件超时"
										+ params[0]);
								// Throwing sends control to the catch block, which deletes the
								// partial file.
								throw new Exception();
							}
						}
						fileOutputStream.flush();
						fileOutputStream.close();
					} catch (Exception e) {
						if (file != null) {
							file.delete();
							file = null;
						}
					} finally {
						if (fileOutputStream != null) {
							try {
								fileOutputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (urlConnection != null) {
							urlConnection.disconnect();
						}
						// A partial file is removed when its size differs from Content-Length; with
						// no Content-Length (-1) the file is kept.
						if (file != null
								&& fileLength != -1
								&& file.length() != fileLength) {
							file.delete();
						}
					}
				}
			}
			ArrayList<File> staleFiles = new ArrayList<>();
			String path = DeviceParamters.getInstance().getDataFolder()
					+ "welcome";
			File folder = new File(path);
			File[] files = folder.listFiles();
			//遍历保存的图片文件名称
			if (files != null) {
			// A file is kept when its name ends with any current image name; every other file in
			// the folder, including ones from earlier lists, is collected and deleted after the
			// scan.
			for (File savedFile : files) {
				boolean stale=true;
				for (WelcomeImage wi : imageList) {
					String fileName = wi.getSort() + changeUrlToName(wi.getUrl());
					if (files != null && savedFile.getName().endsWith(fileName)) {
						stale=false;
					}
				}
				if(stale){
					staleFiles.add(savedFile);
				}
			}
			}
				for (int i = 0; i < staleFiles.size(); i++) {
					File file = staleFiles.get(i);
					file.delete();
				}
		

			// Nothing is returned; the outcome shows only in the files on disk.
			return null;
		}

	}

	private String changeUrlToName(String url) {
		url = url.replaceAll(":", "_");
		url = url.replaceAll("//", "_");
		url = url.replaceAll("/", "_");
		url = url.replaceAll("=", "_");
		url = url.replaceAll(",", "_");
		url = url.replaceAll("&", "_");
		url = url.replaceAll(Pattern.quote("?"), "_");
		url = url.replaceAll(" ", "_");
		return url;
	}
}
