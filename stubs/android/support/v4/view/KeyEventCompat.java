// Stand-in for the support library's KeyEventCompat, which has no AndroidX class: the slider
// library (rewritten to AndroidX in pom.xml) calls these two members.
package android.support.v4.view;

import android.view.KeyEvent;

public class KeyEventCompat {
    public static boolean hasNoModifiers(KeyEvent event) {
        return event.hasNoModifiers();
    }

    public static boolean hasModifiers(KeyEvent event, int modifiers) {
        return event.hasModifiers(modifiers);
    }
}
