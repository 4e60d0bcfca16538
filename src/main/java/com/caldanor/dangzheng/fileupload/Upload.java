/*
 * Builds a multipart body by hand: one text part per map entry, then a file-part header, the raw
 * file bytes and a closing boundary. The total length is computed up front so the request streams
 * with a fixed Content-Length. Any status other than 200 is thrown as IOException.
 */
package com.caldanor.dangzheng.fileupload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends one file with text fields as a multipart/form-data POST; a failure is thrown.
 */
public class Upload
{
	/**
	 * Every part starts with "--" followed by this value. The closing line adds "--" after it.
	 */
	private final String BOUNDARY = "----UploadBoundary7d4a6d158c9";
	
	public void uploadFile(Map<String, String> params, String fileField, File file, String fileName, String url) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet())
		{
			sb.append("--").append(BOUNDARY).append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"\r\n\r\n");
			sb.append(e.getValue()).append("\r\n");
		}
		sb.append("--").append(BOUNDARY).append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"").append(fileField).append("\"; filename=\"").append(fileName).append("\"\r\n");
		sb.append("Content-Type: application/octet-stream\r\n\r\n");
		byte[] head = sb.toString().getBytes("UTF-8");
		byte[] end = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
		// The declared length must equal the bytes actually written. For example, 150 header
		// bytes, a 1000-byte file and the 37-byte closing line give 1187. A file whose size
		// changes before the copy finishes breaks the request.
		conn.setFixedLengthStreamingMode(head.length + file.length() + end.length);
		OutputStream out = conn.getOutputStream();
		out.write(head);
		InputStream in = new FileInputStream(file);
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, len);
		}
		in.close();
		out.write(end);
		out.flush();
		out.close();
		// getResponseCode waits for the server's reply after the whole body has been sent.
		int code = conn.getResponseCode();
		conn.disconnect();
		if (code != 200)
		{
			throw new IOException("upload failed, http status " + code);
		}
	}
}
