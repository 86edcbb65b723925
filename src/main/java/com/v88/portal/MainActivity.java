/*
 * Hosts a full-screen, landscape-locked WebView and decides at each fresh start which page to
 * open: the built-in default page, or a URL saved in preferences that is resumed for a limited
 * number of launches. While the default page is showing, rememberNavigationUrl (called from
 * outside this class) saves the first user-driven page visit that is not a resource, an API
 * endpoint or the default page itself. The three mode flags connect onCreate to that method. When
 * no validated network exists, an offline layout replaces the WebView. Lifecycle, state saving and
 * back-key events are forwarded to the WebView or the back dispatcher.
 */
package com.v88.portal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.WindowCompat;
import androidx.viewbinding.ViewBindings;

import client.BackCallback;
import client.PortalChromeClient;
import client.PortalWebViewClient;
import common.Holder;
import databinding.MainBinding;
import helpers.Api26Helper;
import helpers.ClickAction;
import insets.InsetsController;
import insets.InsetsController26;
import launch.KeepCondition;
import launch.SplashHelper31;
import splash.SplashHelper;
import text.StringExt;
import util.Utils;

import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public final class MainActivity extends AppCompatActivity {

    /**
     * Set only by showOfflineLayout and never cleared in this class.
     */
    public boolean offlineShown = false;

    /**
     * Wraps the preferences that store "saved_url" and "direct_open_count"; every access casts its
     * value field to SharedPreferences.
     */
    public Holder navPrefs;
    /**
     * These flags are set together in onCreate and read by rememberNavigationUrl; a URL can only
     * be saved while defaultUrlMode is true and resumedFromSaved is false, and redirectBlocked
     * stops any later save.
     */
    public boolean defaultUrlMode = false;
    public boolean redirectBlocked = false;
    public boolean resumedFromSaved = false;

    public MainBinding binding;

    public static final int DEFAULT_FLAG = 0;


    @SuppressLint({"SetJavaScriptEnabled", "DataExtractionRules"})
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The splash helper is created and installed before super.onCreate, and its keep condition
        // is set near the end of this method.
        SplashHelper splash = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new SplashHelper31(this) : new SplashHelper(this);
        splash.install();
        super.onCreate(savedInstanceState);

        // لاک همیشه به حالت افقی
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // ساخت binding و بررسی وجود همهٔ ویوهای لازم
        View root = getLayoutInflater().inflate(R.layout.main, null, false);
        MainBinding inflated = null;
        // missingId always names the view being looked up next, so the exception reports the first
        // absent view; for example, if offlineLayout is absent, the message names offlineLayout
        // and not webView.
        int missingId = R.id.retryButton;
        Button retryButton = (Button) ViewBindings.findChildViewById(root, R.id.retryButton);
        if (retryButton != null) {
            missingId = R.id.offlineLayout;
            LinearLayout offlineLayout = (LinearLayout) ViewBindings.findChildViewById(root, R.id.offlineLayout);
            if (offlineLayout != null) {
                missingId = R.id.loadingLayout;
                FrameLayout loadingLayout = (FrameLayout) ViewBindings.findChildViewById(root, R.id.loadingLayout);
                if (loadingLayout != null) {
                    missingId = R.id.webView;
                    WebView webViewChild = (WebView) ViewBindings.findChildViewById(root, R.id.webView);
                    if (webViewChild != null) {
                        inflated = new MainBinding((ConstraintLayout) root, retryButton, offlineLayout, loadingLayout, webViewChild);
                    }
                }
            }
        }
        if (inflated == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
        }
        binding = inflated;
        setContentView(root);

        navPrefs = new Holder(this);
        // ───────────  تنظیمات WebView  ────────────────────────────────────────
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Lets content draw behind the system bars, which are then hidden below.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        Window window = getWindow();
        Holder decorHolder = new Holder(getWindow().getDecorView());
        InsetsController insetsController;
        // Picks the insets implementation by API level: the platform controller on 30 and above,
        // InsetsController26 on 26 to 29, and the window-based constructor below 26. On 30 and
        // above the window is assigned after construction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController platformController = window.getInsetsController();
            insetsController = new InsetsController(platformController, decorHolder);
            insetsController.window = window;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            insetsController = new InsetsController26(window, decorHolder);
        } else {
            insetsController = new InsetsController(window, decorHolder);
        }
        insetsController.hideBars();
        insetsController.applyBarsBehavior();

        WebView webView = binding.webView;
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setSupportZoom(false);
        s.setBuiltInZoomControls(false);
        s.setDisplayZoomControls(false);
        s.setLoadWithOverviewMode(true);
        s.setUseWideViewPort(true);
        s.setAllowFileAccess(false);
        s.setAllowContentAccess(false);
        s.setMediaPlaybackRequiresUserGesture(false);
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        s.setCacheMode(WebSettings.LOAD_DEFAULT);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        s.setSupportMultipleWindows(false);
        // Appends to the engine's default user agent rather than replacing it.
        s.setUserAgentString(s.getUserAgentString() + " V88App/1.0");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Api26Helper.applySettings(s);
        }

        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        webView.setWebViewClient(new PortalWebViewClient(this));
        webView.setWebChromeClient(new PortalChromeClient(this));

        binding.retryButton.setOnClickListener(new ClickAction(3, this));

        //----------------------------------------
        // اضافه کردن واکنش پشت
        //----------------------------------------
        getOnBackPressedDispatcher().addCallback(this, new BackCallback(this));

        //----------------------------------------
        // شرط نگه‌داشتن صفحهٔ شروع
        //----------------------------------------
        splash.setKeepCondition(new KeepCondition(4));

        // Runs only on a fresh start; after recreation, the WebView's page and history come back
        // through onRestoreInstanceState, so nothing is loaded here.
        if (savedInstanceState == null) {
            String savedUrl = ((SharedPreferences) navPrefs.value).getString("saved_url", null);
            // A blank saved value counts as no saved value.
            if (savedUrl != null && StringExt.isBlank(savedUrl)) {
                savedUrl = null;
            }

            int count = ((SharedPreferences) navPrefs.value).getInt("direct_open_count", 0);
            String targetUrl;

            // Counts 0 to 3 resume the saved URL and each adds one, so the URL is resumed on four
            // launches. At count 4 the next launch removes both keys and opens the default page,
            // and the cycle can start again.
            if (savedUrl == null) {
                // Direct open with no saved URL -> Default mode
                defaultUrlMode = true;
                resumedFromSaved = false;
                redirectBlocked = false;
                targetUrl = "https://portal.example/home/";
            } else if (count < 4) {
                // Direct open with saved URL (first 4 times) -> Resume mode
                defaultUrlMode = false;
                resumedFromSaved = true;
                redirectBlocked = false;
                targetUrl = savedUrl;
                ((SharedPreferences) navPrefs.value).edit().putInt("direct_open_count", count + 1).apply();
            } else {
                // Direct open with saved URL (5th time) -> Reset & Default mode
                ((SharedPreferences) navPrefs.value).edit().remove("saved_url").remove("direct_open_count").apply();
                defaultUrlMode = true;
                resumedFromSaved = false;
                redirectBlocked = false;
                targetUrl = "https://portal.example/home/";
            }

            // The connectivity check happens before any load, so an offline start shows the
            // offline layout rather than a WebView error page.
            if (!isNetworkAvailable()) {
                showOfflineLayout();
            } else {
                webView.loadUrl(targetUrl);
            }
        }
    }

    /**
     * Requires both INTERNET and VALIDATED, so a connected network that has not passed validation
     * is treated as offline. A missing service, no active network or no capabilities all return
     * false.
     */
    public final boolean isNetworkAvailable() {
        Object service = getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager cm = service instanceof ConnectivityManager
                ? (ConnectivityManager) service
                : null;
        if (cm == null) return false;
        Network network = cm.getActiveNetwork();
        if (network == null) return false;
        NetworkCapabilities nc = cm.getNetworkCapabilities(network);
        if (nc == null) return false;
        return nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    /**
     * Hides the loading layout as well, so only the offline layout remains visible.
     */
    public final void showOfflineLayout() {
        offlineShown = true;
        binding.webView.setVisibility(View.GONE);
        binding.offlineLayout.setVisibility(View.VISIBLE);
        binding.loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Static, taking the activity as a parameter; it only hides the loading layout and changes no
     * other view.
     */
    public static final void hideProgress(MainActivity activity) {
        activity.binding.loadingLayout.setVisibility(View.GONE);
    }

    // Saves the first user-initiated page navigation away from the default start page
    public final void rememberNavigationUrl(String url, @Nullable WebResourceRequest request) {
        // After one URL has been saved, every later call returns here straight away.
        if (redirectBlocked) {
            return;
        }
        // With a request, only main-frame, non-redirect navigations that carry a user gesture
        // pass. A null request skips these checks entirely.
        if (request != null && (!request.isForMainFrame() || request.isRedirect() || !request.hasGesture())) {
            return;
        }
        String savedUrl = ((SharedPreferences) navPrefs.value).getString("saved_url", null);
        if (savedUrl != null && StringExt.isBlank(savedUrl)) {
            savedUrl = null;
        }

        if (!defaultUrlMode || redirectBlocked || resumedFromSaved) {
            return;
        }
        if (!(savedUrl == null || StringExt.isBlank(savedUrl))) {
            return;
        }
        // Runs before the scheme test. For schemes it does not recognise, such as mailto, it
        // returns false, and the http/https check below rejects them.
        if (isWebViewAuxUrl(url)) {
            return;
        }
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null) {
            return;
        }
        scheme = scheme.toLowerCase(Locale.ROOT);
        if (!scheme.equals("http") && !scheme.equals("https")) {
            return;
        }
        // Both sides are normalized, so a trailing slash, upper-case host or a query string does
        // not make the default page look like a new page.
        String defaultStartUrl = "https://portal.example/home/";
        String urlNorm = normalizeUrl(url);
        String defaultNorm = normalizeUrl(defaultStartUrl);
        if (urlNorm.equals(defaultNorm)) {
            return;
        }
        ((SharedPreferences) navPrefs.value).edit().putString("saved_url", url).apply();
        redirectBlocked = true;
        defaultUrlMode = false;
    }

    // Non-page schemes, API endpoints and static resources are not remembered
    private static boolean isWebViewAuxUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // A URL with no scheme counts as auxiliary, so it is never saved.
        if (scheme == null) return true;
        scheme = scheme.toLowerCase(Locale.ROOT);
        Set<String> skipSchemes = Utils.setOf(new String[]{"ws", "wss", "blob", "data"});
        if (skipSchemes.contains(scheme)) return true;
        if (!scheme.equals("http") && !scheme.equals("https")) return false;
        String path = uri.getPath();
        if (path == null) return false;
        path = path.toLowerCase(Locale.ROOT);
        // Matching runs on the lower-cased path; for example "/v1/API/users" becomes
        // "/v1/api/users" and matches "/api/".
        if (StringExt.contains(path, "/api/") || StringExt.contains(path, "/events/") || path.endsWith("/api")) return true;
        String ext = "\\.(png|jpe?g|gif|webp|svg|ico|js|css|woff2?|ttf|eot|map|json|xml|txt|mp3|mp4|webm|m3u8)(\\?.*)?$";
        // Tests the file extension at the end of the path. For example, "/static/App.JS" matches
        // the js alternative and is skipped, while "/games/play" is not.
        return Pattern.compile(ext, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(path).find();
    }

    public static String normalizeUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            String pathNorm = (path != null) ? StringExt.trimEnd(path, '/') : "";
            String scheme = uri.getScheme();
            if (scheme != null) {
                scheme = scheme.toLowerCase(Locale.ROOT);
            }
            String host = uri.getHost();
            if (host != null) {
                host = host.toLowerCase(Locale.ROOT);
            }
            return scheme + "://" + host + pathNorm;
        } catch (Exception ignored) {
            return StringExt.trimEnd(url, '/');
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the back/forward list written by saveState in onSaveInstanceState.
        binding.webView.restoreState(savedInstanceState);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pauses the WebView's own processing along with the activity; onResume reverses this.
        binding.webView.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        binding.webView.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        binding.webView.saveState(outState);
    }

    @Override
    public final void onDestroy() {
        // Loading stops and the WebView is detached from its page and history before destroy.
        // Destroy comes last, because the WebView must not be used after it.
        WebView webView = binding.webView;
        webView.stopLoading();
        webView.loadUrl("about:blank");
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hands the back key to the dispatcher, so the registered BackCallback decides what
        // happens; returning true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
