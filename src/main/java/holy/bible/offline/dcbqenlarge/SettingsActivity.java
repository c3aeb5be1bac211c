/*
 * Settings screen that hosts a PreferenceFragmentCompat built from R.xml.preferences. The toolbar
 * preference starts or stops ToolbarService as its value changes. The modType preference flips
 * between day and night on each click, storing the mode in the same default preferences and
 * applying it through AppCompatDelegate.
 */
package holy.bible.offline.dcbqenlarge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceFragmentCompat;

import holy.bible.offline.BaseActivity;
import holy.bible.offline.R;

public class SettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a recreation, such as a rotation or a night-mode switch, the fragment manager
        // restores the fragment itself, so a second one is not added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
            // The listeners keep the application context rather than the activity.
            Context context = requireContext().getApplicationContext();

            // The listener runs before the new value is saved; returning true lets the preference
            // store it.
            findPreference("toolbar").setOnPreferenceChangeListener((preference, value) -> {
                Intent service = new Intent(context, ToolbarService.class);
                // The new value is a Boolean, so true starts the foreground service and false
                // stops it.
                if ((Boolean) value) {
                    ContextCompat.startForegroundService(context, service);
                } else {
                    context.stopService(service);
                }
                return true;
            });

            // Switches between day (1) and night (2), stores the choice as modType and applies it.
            findPreference("modType").setOnPreferenceClickListener(preference -> {
                SharedPreferences prefs = TextCipher.INSTANCE.getPrefs(context);
                // Stored 2 (night) becomes 1; anything else, including the unset default 1,
                // becomes 2, so the first click turns night mode on.
                int modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES
                        ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES;
                prefs.edit().putInt("modType", modType).apply();
                // setDefaultNightMode also recreates the running AppCompat activities in the new
                // mode.
                AppCompatDelegate.setDefaultNightMode(modType);
                return true;
            });
        }
    }
}
