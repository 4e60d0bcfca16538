/*
 * Callbacks for one image load: the decoded bitmap, or a failure.
 */
package com.caldanor.dangzheng.view;

import android.graphics.Bitmap;

/**
 * NetImageView加载图片完成的回调
 */
public interface NetImageFinishLoad {
	public void onSuccess(Bitmap bitmap);
	public void onFailure();
}
