/*
 * Single-instance enum; hold wraps its argument in a weak reference.
 */
package holy.bible.offline.dcbqenlarge;

import java.lang.ref.WeakReference;

public enum AdReferenceHolder {
    INSTANCE;

    public void hold(p.f_2 target) {
        new WeakReference<>(target);
    }
}
