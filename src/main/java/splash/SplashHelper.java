/*
 * Drives the launch splash in two steps. install swaps the launch theme for the theme named by its
 * postSplashTheme attribute. setKeepCondition holds the content view's first draw until a
 * KeepCondition releases it. install has to run before the content view is inflated so that views
 * get the app theme, and setKeepCondition needs that content view to exist already.
 */
package splash;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import com.v88.portal.R;

import launch.KeepCondition;

/** Shows the launch theme until the activity starts, then the app theme that it names. */
public class SplashHelper {
    protected final Activity activity;

    public SplashHelper(Activity activity) {
        this.activity = activity;
    }

    public void install() {
        TypedValue appTheme = new TypedValue();
        // The true argument follows references, so resourceId ends up as the final theme resource
        // and not as an attribute reference.
        activity.getTheme().resolveAttribute(R.attr.postSplashTheme, appTheme, true);
        activity.setTheme(appTheme.resourceId);
    }

    /** Holds the first draw while the condition keeps the splash. */
    public void setKeepCondition(final KeepCondition condition) {
        final View content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (condition.shouldKeepOnScreen()) {
                    // Returning false cancels this frame; the check runs again before the next
                    // frame.
                    return false;
                }
                // Removed once released, so later frames skip the check.
                content.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }
}
