/*
 * Watches the WebView's page load progress and hides the activity's loading view once a load
 * reports that it is complete.
 */
package client;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.v88.portal.MainActivity;

public final class PortalChromeClient extends WebChromeClient {
    private final MainActivity activity;

    public PortalChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Only 100 counts as done; values in between, such as 60, leave the loading view up.
        if (newProgress == 100) {
            MainActivity.hideProgress(activity);
        }
    }
}
