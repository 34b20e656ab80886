/*
 * Forwards each download the WebView reports to a native method with all five arguments unchanged.
 * The WebView given to the constructor is only stored and handed back by getWebView.
 */
package de.calmelor.ui.webview;

import android.webkit.WebView;

public class DownloadListener implements android.webkit.DownloadListener 
{
	private WebView webView;
	
	
	public DownloadListener(WebView webView) {
		super();
		this.webView = webView;
	}

	public WebView getWebView() {
		return webView;
	}

	@Override
	public void onDownloadStart (String url, 
            String userAgent, 
            String contentDisposition, 
            String mimetype, 
            long contentLength)
	{
		downloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
	}

	/**
	 * Implemented in native code through JNI; it has no Java body.
	 */
	private native void downloadStart (String url, 
            String userAgent, 
            String contentDisposition, 
            String mimetype, 
            long contentLength);
}
