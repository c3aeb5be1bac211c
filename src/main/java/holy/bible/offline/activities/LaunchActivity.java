/*
 * Entry screen that starts the toolbar service unless it has been turned off, then asks
 * BibleDatabase to prepare. Preparing may finish later, so openWhenReady polls
 * AppState.databaseReady on the main thread. Once the database is ready it shows at most one
 * interstitial and forwards to the screen the Action extra names, or to MainActivity, then
 * finishes.
 */
package holy.bible.offline.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import app.bible.store.BibleDatabase;

import holy.bible.offline.AppState;
import holy.bible.offline.BaseActivity;
import holy.bible.offline.MainActivity;
import holy.bible.offline.dcbqenlarge.FacebookInterstitialManager;
import holy.bible.offline.dcbqenlarge.InterstitialAdManager;
import holy.bible.offline.dcbqenlarge.NotificationIntentService;
import holy.bible.offline.dcbqenlarge.ToolbarService;

/**
 * The launcher: prepares the database, waits until it is ready, shows an interstitial where one is
 * loaded, then opens MainActivity or the screen for its Action extra.
 */
public class LaunchActivity extends BaseActivity {
    /**
     * Bound to the main looper so every poll runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to true, so the service starts unless the settings switch has been turned off.
        if (preferences.getBoolean("toolbar", true)) {
            ContextCompat.startForegroundService(this, new Intent(this, ToolbarService.class));
        }

        // prepare may copy or upgrade in the background; AppState.databaseReady reports when that
        // is done.
        BibleDatabase.getInstance(this).prepare();
        handler.post(this::openWhenReady);
    }

    private void openWhenReady() {
        if (!AppState.databaseReady) {
            // Checks again every 100 ms until the database is ready.
            handler.postDelayed(this::openWhenReady, 100);
            return;
        }

        // The Facebook ad is tried only when AdMob reports that it showed nothing.
        if (!InterstitialAdManager.INSTANCE.showInterstitial(this, this)) {
            FacebookInterstitialManager.INSTANCE.showAd(this);
        }

        String action = getIntent().getStringExtra("Action");
        // An absent action, or one that getScreenIntent maps to null, falls back to MainActivity.
        Intent next = action == null ? null : NotificationIntentService.getScreenIntent(this, action);
        startActivity(next != null ? next : new Intent(this, MainActivity.class));
        // Finishing removes the launcher from the back stack, so back from the next screen does
        // not return here.
        finish();
    }
}
