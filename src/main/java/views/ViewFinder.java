package views;

import android.view.View;

public final class ViewFinder {
    /** The view with this id under root, or null. */
    public static View find(View root, int id) {
        return root.findViewById(id);
    }
}
