/*
 * Hides the status and navigation bars and lets a swipe bring them back for a while. Each instance
 * takes one of two routes: a WindowInsetsController when one was passed in, or else legacy system
 * UI flags ORed onto the decor view held in a Holder. The two public methods are independent, and
 * calling both gives hidden bars that return on a swipe.
 */
package insets;

import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import common.Holder;

/** Hides the system bars: through the platform controller on API 30+, the decor view's flags below. */
public class InsetsController {
    public Window window;
    private final WindowInsetsController controller;
    private final Holder decorHolder;

    public InsetsController(WindowInsetsController controller, Holder decorHolder) {
        this.controller = controller;
        this.decorHolder = decorHolder;
    }

    /**
     * Passes a null controller, so instances built from a Window always take the decor-view flag
     * route.
     */
    public InsetsController(Window window, Holder decorHolder) {
        this((WindowInsetsController) null, decorHolder);
    }

    public void hideBars() {
        if (controller != null) {
            controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
        } else {
            addFlags(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /** The bars come back for a while on a swipe. */
    public void applyBarsBehavior() {
        if (controller != null) {
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        } else {
            addFlags(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private void addFlags(int flags) {
        // The Holder must have been built from a View; one built from a Context makes this cast
        // throw.
        View decor = (View) decorHolder.value;
        // ORs onto the current flags, so successive calls, such as hiding the bars and then making
        // them sticky, add up instead of replacing each other.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flags);
    }
}
