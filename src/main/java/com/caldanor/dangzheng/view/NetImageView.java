/*
 * Loads an image from a URL into this view through the shared ImageLoader. Each shorter
 * setImageUrl form passes size -1, no callback and disk caching on to the four-argument form. That
 * form builds the cache options, wraps the view so the decoder sees the requested size, and
 * forwards the outcome to the optional NetImageFinishLoad.
 */
package com.caldanor.dangzheng.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 显示网络图片的ImageView，通过Universal Image Loader(在DangZhengApplication中初始化)加载
 */
public class NetImageView extends ImageView {

	public NetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		setImageUrl(url, -1, null, true);
	}

	/**
	 * @param size 解码图片的目标宽高(像素)，-1表示按控件大小
	 */
	public void setImageUrl(String url, int size) {
		setImageUrl(url, size, null, true);
	}

	public void setImageUrl(String url, int size, NetImageFinishLoad finishLoad) {
		setImageUrl(url, size, finishLoad, true);
	}

	/**
	 * @param cache 是否缓存到本地磁盘
	 */
	public void setImageUrl(String url, final int size, final NetImageFinishLoad finishLoad, boolean cache) {
		// Memory caching is always on; only disk caching follows the cache flag.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(cache).build();
		ImageLoader.getInstance().displayImage(url, new ImageViewAware(this) {
			@Override
			public int getWidth() {
				// A positive size makes the decode target size by size, so 120 gives 120x120; zero
				// or a negative size falls back to the view's own measure.
				return size > 0 ? size : super.getWidth();
			}

			@Override
			public int getHeight() {
				return size > 0 ? size : super.getHeight();
			}
		}, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// onSuccess fires only when a bitmap came back, so a completed load with no bitmap
				// reaches neither callback.
				if (finishLoad != null && loadedImage != null) {
					finishLoad.onSuccess(loadedImage);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (finishLoad != null) {
					finishLoad.onFailure();
				}
			}
		});
	}
}
