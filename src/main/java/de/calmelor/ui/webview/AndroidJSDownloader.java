/*
 * Holds one string that page JavaScript sets and reads once: a read clears it, and reading while
 * it is empty returns a marker.
 */
package de.calmelor.ui.webview;

import android.webkit.JavascriptInterface;

public class AndroidJSDownloader {
	private String fileContent = "";

	@JavascriptInterface
	public String getFileContent() {
		if (!fileContent.equals("")) {
			String tmpStr = fileContent;
			fileContent = "";
			return tmpStr;
		} else
			return "NO_DOWNLOAD";
	}

	@JavascriptInterface
	public void setFileContent(String text) {
		fileContent = text;
	}
}
