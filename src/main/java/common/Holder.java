/*
 * Wraps one of two objects in a plain Object field: the private nav_prefs SharedPreferences taken
 * from a Context, or a View as given; callers cast value back to the type they stored.
 */
package common;

import android.content.Context;
import android.view.View;

/** Holds the saved-page preferences, or the decor view. */
public final class Holder {
    public final Object value;

    public Holder(Context context) {
        value = context.getSharedPreferences("nav_prefs", Context.MODE_PRIVATE);
    }

    public Holder(View view) {
        value = view;
    }
}
