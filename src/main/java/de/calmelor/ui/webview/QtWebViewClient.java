/*
 * Forwards page-start and page-finish notifications to native methods with their arguments
 * unchanged; the long given to the constructor is only stored and returned by getObjRef.
 */
package de.calmelor.ui.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class QtWebViewClient extends WebViewClient{
	private long objRef = 0;
	
	public QtWebViewClient(long ref) {
		objRef = ref;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		pageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url){
		pageFinished(view, url);
	}
	
	public long getObjRef(){
		return objRef;
	}
	
	private native void pageFinished(WebView view, String url);
	private native void pageStarted(WebView view, String url, Bitmap favicon);
}
