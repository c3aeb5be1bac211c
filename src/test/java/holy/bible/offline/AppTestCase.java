/*
 * JUnit base for the app's Robolectric tests. prepareDatabase runs BibleDatabase.prepare with its
 * background work done inline, so the database is ready and open when it returns. texts flattens a
 * view tree into the strings it shows, for checks on screens. After each test, resetStatics closes
 * and clears the BibleDatabase singleton and resets AppState, the ad counters and AppCompat's
 * night-mode state.
 */
package holy.bible.offline;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import app.bible.store.BibleDatabase;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Runs each test in a fresh app and clears the statics that outlive it in Robolectric's sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * The application Robolectric created for this test.
     */
    protected final Application app = RuntimeEnvironment.getApplication();

    /** Prepares the bundled database as the launcher does, with the copy run at once, and opens it. */
    protected BibleDatabase prepareDatabase() {
        // AsyncTask work now runs straight away on the calling thread. The idle below then runs
        // the main-looper callbacks, so AppState.databaseReady is set before the database is
        // opened.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BibleDatabase database = BibleDatabase.getInstance(app);
        database.prepare();
        shadowOf(getMainLooper()).idle();
        database.openDatabase();
        return database;
    }

    /** The texts a view shows: its text views' texts and its lists' rows, in order. */
    public static List<String> texts(View view) {
        // Depth first, with children in index order; adapter items go through String.valueOf, so a
        // null item shows as "null".
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                texts.add(String.valueOf(adapter.getItem(i)));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @After
    public void resetStatics() throws Exception {
        // The private static singleton is cleared by reflection so the next getInstance builds a
        // new one; an open one is closed first.
        Field instance = BibleDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((BibleDatabase) instance.get(null)).close();
        }
        instance.set(null, null);
        // Back to the defaults, so LaunchActivity waits again and blessing retries start from 0.
        AppState.databaseReady = false;
        AppState.blessingRetryCount = 0;
        BibleApp.admobLoadAttempts = 0;
        BibleApp.facebookLoadAttempts = 0;
        // The failLoads counters on both InterstitialAd classes go back to 0 so each test's ad
        // loads start fresh.
        com.google.android.gms.ads.interstitial.InterstitialAd.failLoads = 0;
        com.facebook.ads.InterstitialAd.failLoads = 0;
        // AppCompat keeps every activity's delegate in a static set, to recreate them when the
        // night mode changes: drop this test's activities from it.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        // Undoes any night mode a test set, for example through the modType setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }
}
