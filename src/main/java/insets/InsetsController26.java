/*
 * Subclass for API 26 to 29 that adds nothing, so it takes the decor-view flag route of the Window
 * constructor.
 */
package insets;

import android.view.Window;

import common.Holder;

/** API 26 to 29. */
public final class InsetsController26 extends InsetsController {
    public InsetsController26(Window window, Holder decorHolder) {
        super(window, decorHolder);
    }
}
