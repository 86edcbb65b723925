/*
 * Prints the launched screen's state for a manual look: the last loaded URL, the user agent, which
 * of the page, loading and offline views are visible, and the orientation. It reuses
 * MainActivityTest's launch and WebView shadow helpers and asserts nothing, so it passes whatever
 * the app shows.
 */
package com.v88.portal;

import static android.view.View.VISIBLE;

import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app from its launcher intent and prints what the screen shows; -Doffline=true starts it with no network. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads a system property, so the app starts online when -Doffline is
        // unset.
        MainActivity a = MainActivityTest.launch(!Boolean.getBoolean("offline")).get();
        System.out.println("URL: " + MainActivityTest.web(a).getLastLoadedUrl());
        System.out.println("User agent: " + a.binding.webView.getSettings().getUserAgentString());
        System.out.println("Visible: page " + (a.binding.webView.getVisibility() == VISIBLE)
                + ", loading " + (a.binding.loadingLayout.getVisibility() == VISIBLE)
                + ", offline " + (a.binding.offlineLayout.getVisibility() == VISIBLE));
        // Prints landscape for sensor landscape, and otherwise the raw orientation constant.
        System.out.println("Orientation: " + (a.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ? "landscape" : a.getRequestedOrientation()));
    }
}
