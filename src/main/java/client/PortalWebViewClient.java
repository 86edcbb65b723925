/*
 * Lets the WebView handle every navigation itself, while passing each URL to the activity to be
 * remembered, along with its request where one exists; it also switches to the offline screen when
 * a top-level page fails to load.
 */
package client;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.v88.portal.MainActivity;

public final class PortalWebViewClient extends WebViewClient {
    private final MainActivity activity;

    public PortalWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        activity.rememberNavigationUrl(request.getUrl().toString(), request);
        // Returning false leaves the load to the WebView; the activity only records it.
        return false;
    }

    /** Called below API 24, with no request. */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        activity.rememberNavigationUrl(url, null);
        return false;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors in subresources such as scripts or images are ignored, so one broken file does
        // not hide a page that did load.
        if (request.isForMainFrame()) {
            activity.showOfflineLayout();
        }
    }
}
