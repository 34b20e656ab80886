/*
 * A WebView that records overscrolling in a flag: overScrollBy raises it and keeps the default
 * behavior, and only a call to setOverScrollFlag from outside lowers it.
 */
package de.calmelor.ui.webview;

import android.content.Context;
import android.webkit.WebView;

public class QtWebView extends WebView{
	private boolean m_overScrollFlag = false;

	public QtWebView(Context context) {
		super(context);
	}
	
	@Override
	protected boolean overScrollBy (int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent){
		// Set first, so the flag rises on every overscroll call whatever the super call returns.
		setOverScrollFlag(true);
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
	}
	
	public void setOverScrollFlag(boolean overScrollFlag){
		m_overScrollFlag = overScrollFlag;
	}
	
	public boolean getOverScrollFlag(){
		return m_overScrollFlag;
	}
}
