package android.support.v4.view;

import android.view.KeyEvent;

/**
 * Stand-in for the support library's KeyEventCompat, which support-compat 28 no longer has and
 * which twowayview 0.1.4 calls on key events. Only the members that twowayview calls.
 */
public final class KeyEventCompat {

    private KeyEventCompat() {
    }

    public static boolean hasModifiers(KeyEvent event, int modifiers) {
        return event.hasModifiers(modifiers);
    }

    public static boolean hasNoModifiers(KeyEvent event) {
        return event.hasNoModifiers();
    }
}
