/*
 * Routes a JavaScript evaluation result string to one of two native methods, chosen by the
 * download flag fixed in the package-private constructor; getObjRef returns the stored long
 * unchanged.
 */
package de.calmelor.ui.webview;

import android.webkit.ValueCallback;

public class JSCallback implements ValueCallback<String>{
	private long objRef = 0;
	private boolean m_isDowload = false;

	JSCallback(long _ref, boolean _isDownload){
		objRef = _ref;
		m_isDowload = _isDownload;
	}
	
	public long getObjRef(){
		return objRef;
	}

	@Override
	public void onReceiveValue(String result) {
		if( m_isDowload ){
			download(result);
		}else{
			receiveValue(result);
		}
	}
	
	private native void download(String result);
	private native void receiveValue(String result);
}
