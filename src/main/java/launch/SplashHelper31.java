/*
 * SplashHelper subclass for API 31 and up that adds nothing; it inherits the theme switch and the
 * pre-draw hold unchanged.
 */
package launch;

import android.app.Activity;

import splash.SplashHelper;

/** API 31+: the system draws the splash from the launch theme. */
public final class SplashHelper31 extends SplashHelper {
    public SplashHelper31(Activity activity) {
        super(activity);
    }
}
