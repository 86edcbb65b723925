/*
 * Groups the five views of the main screen so that the activity and its helpers reach them as
 * fields.
 */
package databinding;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

/** The views of layout main. */
public final class MainBinding {
    public final ConstraintLayout root;
    public final Button retryButton;
    public final LinearLayout offlineLayout;
    public final FrameLayout loadingLayout;
    public final WebView webView;

    /**
     * Stores each view as passed, with no lookup or null check, so the caller must supply views
     * that are already inflated from the layout.
     */
    public MainBinding(ConstraintLayout root, Button retryButton, LinearLayout offlineLayout,
                       FrameLayout loadingLayout, WebView webView) {
        this.root = root;
        this.retryButton = retryButton;
        this.offlineLayout = offlineLayout;
        this.loadingLayout = loadingLayout;
        this.webView = webView;
    }
}
