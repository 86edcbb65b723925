/*
 * Splash keep condition that ignores its kind and always answers false, so the splash is never
 * held.
 */
package launch;

/** Keeps the splash while true; nothing is awaited, so the first frame goes through. */
public final class KeepCondition {
    public KeepCondition(int kind) {
    }

    public boolean shouldKeepOnScreen() {
        return false;
    }
}
