/*
 * Click handler for the offline screen's retry. While the network is still down it does nothing.
 * Otherwise it clears the activity's offline flag, swaps the offline layout for the WebView with
 * the loading overlay shown, and reloads the current page or the home page.
 */
package helpers;

import android.view.View;
import android.webkit.WebView;

import com.v88.portal.MainActivity;

import databinding.MainBinding;

/** Action 3, the only one: retry. */
public final class ClickAction implements View.OnClickListener {
    private final MainActivity activity;

    public ClickAction(int action, MainActivity activity) {
        this.activity = activity;
    }

    /** Back online, shows the page and loads it again; still offline, the offline screen stays. */
    @Override
    public void onClick(View v) {
        if (!activity.isNetworkAvailable()) {
            return;
        }
        MainBinding binding = activity.binding;
        // Cleared along with hiding the offline layout, so the flag matches what is on screen.
        activity.offlineShown = false;
        binding.offlineLayout.setVisibility(View.GONE);
        binding.webView.setVisibility(View.VISIBLE);
        // The overlay stays until the chrome client reports progress 100.
        binding.loadingLayout.setVisibility(View.VISIBLE);
        WebView webView = binding.webView;
        String url = webView.getUrl();
        // Nothing was loaded yet when the app started offline.
        webView.loadUrl(url != null ? url : "https://portal.example/home/");
    }
}
