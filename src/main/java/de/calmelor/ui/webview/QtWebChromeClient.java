/*
 * Hands each file chooser request to a native method with all three arguments unchanged.
 */
package de.calmelor.ui.webview;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class QtWebChromeClient extends WebChromeClient {
    public QtWebChromeClient()
    {
        super();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
    {
        // Per WebChromeClient, returning true promises the callback will be invoked later; false
        // cancels the request.
        return showFileChooser(webView, filePathCallback, fileChooserParams);
    }

    private native boolean showFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams);
}
