/*
 * Preference subclass with no added behaviour; its three constructors pass their arguments
 * straight to the matching Preference constructors so it can be inflated from XML.
 */
package holy.bible.offline.dcbqenlarge;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class CustomPreference extends Preference {

    public CustomPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreference(Context context) {
        super(context);
    }

}
