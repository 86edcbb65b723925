/*
 * Switches off Safe Browsing on the WebSettings it is given, a setting that exists from API 26.
 */
package helpers;

import android.webkit.WebSettings;

public final class Api26Helper {
    public static void applySettings(WebSettings settings) {
        settings.setSafeBrowsingEnabled(false);
    }
}
