/*
 * Tracks a touch gesture in screen coordinates, cut to whole pixels. The press position is stored.
 * Each move reports that position and the current one as unfinished. The release reports them
 * twice: once as finished dragging and once as a drag event.
 */
package de.calmelor.ui.webview;

import android.view.MotionEvent;
import android.view.View;

public class WebViewTouchListener implements View.OnTouchListener{
 private int m_startedDragX = 0;
	private int m_startedDragY = 0;
	private long objRef = 0;

	public WebViewTouchListener(long ref){
		objRef = ref;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			m_startedDragX = (int) event.getRawX();
			m_startedDragY = (int) event.getRawY();
		}
		if(event.getAction() == MotionEvent.ACTION_UP){
			dragging( m_startedDragX, m_startedDragY, (int)event.getRawX(), (int)event.getRawY(), true);
			dragEvent(m_startedDragX, m_startedDragY, (int)event.getRawX(), (int)event.getRawY());
		}
		if(event.getAction() == MotionEvent.ACTION_MOVE){
			dragging( m_startedDragX, m_startedDragY, (int)event.getRawX(), (int)event.getRawY(), false);
		}
		// Returning false leaves the event unconsumed, so the view still gets its normal touch
		// handling.
		return false;
	}
	
	public long getObjRef(){
		return objRef;
	}
	

	private native void dragEvent(int m_startedDragX, int m_startedDragY, int rawX, int rawY);

	private native void dragging(int m_startedDragX, int m_startedDragY, int rawX, int rawY, boolean isDragFinished);
}
