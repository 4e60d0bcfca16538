/*
 * Implements HttpClient.Callback with empty methods, so a subclass overrides only the callbacks it
 * needs.
 */
package org.caldanor.android.http;

/**
 * 封闭部分实现
 * 
 *
 */
public class HttpClientCallback implements HttpClient.Callback {

	@Override
	public void onResponse(String response, String url) {
	}

    @Override
    public void onBeforeRequest() {

    }

    @Override
    public void onCancelled() {

    }

}
