/*
 * Exercises the web-view helper classes one at a time inside an activity built by setup, which
 * supplies a context for QtWebView and puts onResumeSignal in the captured output, so afterStart
 * returns just the calls each test causes. Most tests check that a callback passes its arguments
 * on to native code unchanged and in order; the downloader and the over-scroll flag are checked
 * through their own getters instead.
 */
package de.calmelor.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import de.calmelor.NativeCalls;
import de.calmelor.system.os.QtActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The helpers that the native side attaches to its web view, inside a started app. */
@RunWith(RobolectricTestRunner.class)
public class WebViewHelpersTest {
    @Rule
    public NativeCalls calls = new NativeCalls();

    private QtActivity activity;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(QtActivity.class).setup().get();
    }

    @Test
    public void jsDownloaderHandsContentOutOnce() {
        AndroidJSDownloader downloader = new AndroidJSDownloader();
        // With nothing held, getFileContent returns "NO_DOWNLOAD"; reading held content also
        // clears it, so the second read after setFileContent gives "NO_DOWNLOAD" again.
        assertEquals("NO_DOWNLOAD", downloader.getFileContent());
        downloader.setFileContent("a,b");
        assertEquals("a,b", downloader.getFileContent());
        assertEquals("NO_DOWNLOAD", downloader.getFileContent());
    }

    @Test
    public void downloadStartForwardsAllValues() {
        // All five values are forwarded in argument order, the content length 42 as a number.
        new DownloadListener(new QtWebView(activity)).onDownloadStart("https://example.org/f.csv", "agent", "attachment", "text/csv", 42);
        assertEquals(Arrays.asList("downloadStart(https://example.org/f.csv, agent, attachment, text/csv, 42)"), calls.afterStart());
    }

    @Test
    public void jsResultGoesToHandlerChosenAtConstruction() {
        // The boolean given at construction picks the handler: true sends the value to download,
        // false to receiveValue; the first argument does not appear in the output.
        new JSCallback(1, true).onReceiveValue("file");
        new JSCallback(2, false).onReceiveValue("value");
        assertEquals(Arrays.asList("download(file)", "receiveValue(value)"), calls.afterStart());
    }

    @Test
    public void fileChooserAnswerComesFromNativeSide() {
        // Returns false, the answer from native code, after forwarding all three null arguments
        // unchanged.
        assertFalse(new QtWebChromeClient().onShowFileChooser(null, null, null));
        assertEquals(Arrays.asList("showFileChooser(null, null, null)"), calls.afterStart());
    }

    @Test
    public void overScrollSetsFlagUntilReset() {
        QtWebView view = new QtWebView(activity);
        // A vertical scroll delta of 10 with clampedY true, as at the edge of the content.
        view.overScrollBy(0, 10, 0, 0, 0, 0, 0, 0, true);
        assertTrue(view.getOverScrollFlag());
        // The flag stays set until the caller clears it.
        view.setOverScrollFlag(false);
        assertFalse(view.getOverScrollFlag());
    }

    @Test
    public void pageEventsReachNativeSide() {
        // The number given to the constructor does not appear in the forwarded calls.
        QtWebViewClient client = new QtWebViewClient(3);
        client.onPageStarted(null, "https://example.org/", null);
        client.onPageFinished(null, "https://example.org/");
        assertEquals(Arrays.asList("pageStarted(null, https://example.org/, null)", "pageFinished(null, https://example.org/)"), calls.afterStart());
    }

    @Test
    public void dragIsTrackedFromTouchDown() {
        WebViewTouchListener listener = new WebViewTouchListener(4);
        // The down position (10, 20) is kept and sent with each later point: the move reports
        // dragging with false, the up reports dragging with true and then dragEvent from start to
        // end. onTouch returns false each time, leaving the event unconsumed.
        assertFalse(listener.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0)));
        assertFalse(listener.onTouch(null, MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 15, 25, 0)));
        assertFalse(listener.onTouch(null, MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 30, 40, 0)));
        assertEquals(Arrays.asList("dragging(10, 20, 15, 25, false)", "dragging(10, 20, 30, 40, true)", "dragEvent(10, 20, 30, 40)"), calls.afterStart());
    }
}
