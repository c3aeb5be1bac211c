/*
 * Applies the stored night-mode setting, logs that settings were opened from the notification, and
 * opens SettingsActivity without keeping it in the back stack.
 */
package holy.bible.offline.dcbqenlarge;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import holy.bible.offline.BaseActivity;

public class SettingsLauncherActivity extends BaseActivity {
    int modType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to night mode off when no value is stored.
        modType = preferences.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        AppCompatDelegate.setDefaultNightMode(modType);
        AnalyticsTracker.INSTANCE.logEvent(this, "Settings", "Open", "From notification");

        Intent intent = new Intent(this, SettingsActivity.class);
        // NO_HISTORY removes SettingsActivity from the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
