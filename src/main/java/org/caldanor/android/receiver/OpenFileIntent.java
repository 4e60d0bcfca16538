/*
 * Makes a VIEW intent for a local file, typed by the MIME type looked up from the file's
 * extension.
 */
package org.caldanor.android.receiver;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 根据文件扩展名生成打开文件的Intent
 */
public class OpenFileIntent {

	private static OpenFileIntent instance = new OpenFileIntent();

	public static OpenFileIntent getInstance() {
		return instance;
	}

	public Intent getFileIntent(String filePath) {
		if (filePath == null) {
			return null;
		}
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(filePath)).toString());
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a context that is not an activity start the intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), type == null ? "*/*" : type);
		return intent;
	}
}
