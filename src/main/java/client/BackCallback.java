/*
 * Handles back for the main screen: it steps the WebView one page back while it has history, and
 * finishes the activity once none is left.
 */
package client;

import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import com.v88.portal.MainActivity;

/** Back goes through the WebView's history, and closes the app on its first page. */
public final class BackCallback extends OnBackPressedCallback {
    private final MainActivity activity;

    public BackCallback(MainActivity activity) {
        // Enabled from the start, so every back press is routed here.
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        WebView webView = activity.binding.webView;
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
        }
    }
}
