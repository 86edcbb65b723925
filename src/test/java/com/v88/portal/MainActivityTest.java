/*
 * Robolectric tests that launch the real main activity from the package's launcher intent, then
 * drive it through its WebView clients, back handling and retry button. Helpers fake connectivity,
 * read the activity's saved-page preferences and build WebResourceRequest stubs. Each test checks
 * views, preferences and the last URL the shadow WebView was asked to load. Preferences last
 * across launches within one test, and the saved-page tests rely on that.
 */
package com.v88.portal;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String HOME = "https://portal.example/home/";
    static final String GAMES = "https://portal.example/games/";

    /** Starts the app from its launcher intent. */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> launch(boolean online) throws Exception {
        // Connectivity is faked before setup, so the activity already sees the chosen state when
        // it first decides what to show.
        setOnline(online);
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launcher intent and is not named, so the launch also covers the
        // manifest's routing; the unchecked cast assumes it resolves to MainActivity.
        Class<MainActivity> cls = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible in order.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /**
     * Online means the active network carries both INTERNET and VALIDATED; offline keeps the
     * network but gives it an empty capability set.
     */
    static void setOnline(boolean online) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
    }

    static ShadowWebView web(MainActivity a) {
        return shadowOf(a.binding.webView);
    }

    static SharedPreferences prefs(MainActivity a) {
        // navPrefs is a Holder built from a Context, so its value is the nav_prefs preferences.
        return (SharedPreferences) a.navPrefs.value;
    }

    /**
     * The method is fixed to GET and the headers to null; the three flags let a test choose
     * main-frame, redirect and user-gesture cases.
     */
    static WebResourceRequest request(final String url, final boolean mainFrame, final boolean redirect, final boolean gesture) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return redirect; }
            public boolean hasGesture() { return gesture; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    static void open(MainActivity a, WebResourceRequest request) {
        // Calls the client directly, as the WebView would before a navigation, so the activity's
        // remember logic runs without anything being loaded.
        a.binding.webView.getWebViewClient().shouldOverrideUrlLoading(a.binding.webView, request);
    }

    /**
     * Covers the application class, theme, sensor landscape, keep-screen-on, hidden bars, WebView
     * settings and the first load.
     */
    @Test
    public void launchSetsUpScreenAndLoadsDefaultPage() throws Exception {
        MainActivity a = launch(true).get();
        assertTrue(a.getApplication() instanceof V88App);
        assertEquals(R.style.Theme_V88, a.getThemeResId());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        WindowInsetsController bars = a.getWindow().getInsetsController();
        // Neither bar may be left among the requested visible types.
        assertEquals(0, bars.getRequestedVisibleTypes() & (WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars()));
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, bars.getSystemBarsBehavior());
        assertEquals(GONE, a.binding.offlineLayout.getVisibility());
        WebSettings s = a.binding.webView.getSettings();
        assertTrue(s.getJavaScriptEnabled() && s.getDomStorageEnabled() && CookieManager.getInstance().acceptCookie());
        // The activity keeps the default Mozilla user agent and appends its own token.
        assertTrue(s.getUserAgentString().matches("Mozilla/.+ V88App/1.0"));
        // With no saved page, the first load is the home page.
        assertEquals(HOME, web(a).getLastLoadedUrl());
    }

    @Test
    public void savedPageReopensFourTimesThenDefaultPage() throws Exception {
        // Seeds a saved page before the first launch, as if an earlier session had stored it.
        RuntimeEnvironment.getApplication().getSharedPreferences("nav_prefs", 0).edit().putString("saved_url", GAMES).apply();
        for (int i = 1; i <= 4; i++) {
            MainActivity a = launch(true).get();
            assertEquals(GAMES, web(a).getLastLoadedUrl());
            // Each launch that reopens the saved page raises direct_open_count: 1 after the first
            // launch, 4 after the fourth.
            assertEquals(i, prefs(a).getInt("direct_open_count", 0));
        }
        MainActivity fifth = launch(true).get();
        // The fifth launch falls back to home and empties the preferences, removing the count and
        // the saved URL alike.
        assertEquals(HOME, web(fifth).getLastLoadedUrl());
        assertTrue(prefs(fifth).getAll().isEmpty());

        // A blank saved URL, here a single space, counts as none.
        prefs(fifth).edit().putString("saved_url", " ").apply();
        assertEquals(HOME, web(launch(true).get()).getLastLoadedUrl());
    }

    @Test
    public void firstTappedPageIsSavedOnceAndReopened() throws Exception {
        MainActivity a = launch(true).get();
        open(a, request(GAMES, true, false, true));
        // A second tapped page does not replace the first.
        open(a, request(HOME + "news", true, false, true));
        assertEquals(GAMES, prefs(a).getString("saved_url", null));

        MainActivity resumed = launch(true).get();
        assertEquals(GAMES, web(resumed).getLastLoadedUrl());
        // Even with the key removed, this activity does not save again, so the once-only rule does
        // not depend on the key being present.
        prefs(resumed).edit().remove("saved_url").apply();
        open(resumed, request(HOME + "news", true, false, true));
        assertFalse(prefs(resumed).contains("saved_url"));
    }

    @Test
    public void rememberSkipsNonUserAuxAndDefaultPages() throws Exception {
        MainActivity a = launch(true).get();
        // A redirect, a subframe request and a navigation without a user gesture are each
        // rejected.
        open(a, request(GAMES, true, true, true));
        open(a, request(GAMES, false, false, true));
        open(a, request(GAMES, true, false, false));
        // Rejected URLs: API paths in either position, event pages, image files with an uppercase
        // extension, non-HTTP schemes, and the home page itself, including with different letter
        // case, a doubled slash, a query or a fragment.
        String[] skipped = {"https://portal.example/api/user", "https://portal.example/v1/api",
                "https://portal.example/events/1", "https://portal.example/img/a.PNG", "wss://portal.example/ws",
                "ftp://portal.example/file", "HTTPS://Portal.Example/home", "https://portal.example/home//?ref=1#top"};
        for (String url : skipped) {
            open(a, request(url, true, false, true));
        }
        assertFalse(prefs(a).contains("saved_url"));
        // A page below home is saved, so the home check matches the page itself and not everything
        // under its prefix.
        open(a, request(HOME + "sub", true, false, true));
        assertEquals(HOME + "sub", prefs(a).getString("saved_url", null));
    }

    @Test
    public void progressHidesLoadingAndMainFrameErrorShowsOffline() throws Exception {
        MainActivity a = launch(true).get();
        WebView webView = a.binding.webView;
        // Progress below 100 leaves the loading overlay up.
        webView.getWebChromeClient().onProgressChanged(webView, 60);
        assertEquals(VISIBLE, a.binding.loadingLayout.getVisibility());
        webView.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(GONE, a.binding.loadingLayout.getVisibility());

        // A null error is enough, because the client reads only the request.
        webView.getWebViewClient().onReceivedError(webView, request(HOME + "a.js", false, false, false), null);
        assertEquals(GONE, a.binding.offlineLayout.getVisibility());
        webView.getWebViewClient().onReceivedError(webView, request(HOME, true, false, false), null);
        assertEquals(VISIBLE, a.binding.offlineLayout.getVisibility());
        // The offline screen replaces the WebView instead of sitting over it.
        assertEquals(GONE, webView.getVisibility());
    }

    @Test
    public void retryStaysOfflineThenLoadsWhenBackOnline() throws Exception {
        // Launching offline shows the offline screen without loading any URL.
        MainActivity a = launch(false).get();
        // A click while still offline changes nothing.
        a.binding.retryButton.performClick();
        assertTrue(a.offlineShown);
        assertEquals(VISIBLE, a.binding.offlineLayout.getVisibility());
        assertNull(web(a).getLastLoadedUrl());

        // Connectivity changes on the same activity, with no relaunch; ClickAction checks the
        // network again on each click.
        setOnline(true);
        a.binding.retryButton.performClick();
        assertFalse(a.offlineShown);
        assertEquals(GONE, a.binding.offlineLayout.getVisibility());
        assertEquals(VISIBLE, a.binding.webView.getVisibility());
        assertEquals(VISIBLE, a.binding.loadingLayout.getVisibility());
        // No page had loaded, so getUrl was null and the retry fell back to the home page.
        assertEquals(HOME, web(a).getLastLoadedUrl());
    }

    @Test
    public void backGoesThroughHistoryThenCloses() throws Exception {
        MainActivity a = launch(true).get();
        // Three history entries; getUrl follows the current entry of the shadow history.
        web(a).pushEntryToHistory(HOME);
        web(a).pushEntryToHistory(GAMES);
        web(a).pushEntryToHistory(HOME + "news");
        // Both the back key event and onBackPressed step one entry back: from news to GAMES, then
        // from GAMES to HOME.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(GAMES, a.binding.webView.getUrl());
        a.onBackPressed();
        assertEquals(HOME, a.binding.webView.getUrl());
        assertFalse(a.isFinishing());
        // At HOME no history is left, so back finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void recreationRestoresWebViewAndLifecycleReachesIt() throws Exception {
        ActivityController<MainActivity> controller = launch(true);
        MainActivity first = controller.get();
        web(first).pushEntryToHistory(HOME);
        web(first).pushEntryToHistory(GAMES);
        // Android parcels the saved state before the old activity is destroyed.
        Bundle outState = new Bundle();
        // The destroyed activity must have paused and destroyed its WebView.
        controller.saveInstanceState(outState).pause().stop().destroy();
        assertTrue(web(first).wasOnPauseCalled() && web(first).wasDestroyCalled());
        // The Parcel round trip checks that the saved state survives serialisation, not just a
        // shared in-memory Bundle.
        Parcel parcel = Parcel.obtain();
        outState.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MainActivity second = Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup(parcel.readBundle()).get();
        // With state restored, the activity loads no URL and relies on the restored history
        // instead.
        assertNull(web(second).getLastLoadedUrl());
        assertTrue(second.binding.webView.canGoBack());
        // The new activity's resume reaches its WebView.
        assertTrue(web(second).wasOnResumeCalled());
    }
}
