/*
 * Checks the settings screen, the analytics gate, both interstitial ad managers and
 * BackgroundTextView. The ad and analytics libraries are stubs that write to the Android log and
 * count failures in static failLoads fields, so the tests read ShadowLog by tag to see what
 * reached each backend. TextCipher.INSTANCE.getPrefs(app) is the preference store where the tests
 * set analytics, premium and modType.
 */
package holy.bible.offline.dcbqenlarge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceFragmentCompat;

import com.facebook.ads.InterstitialAd;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import holy.bible.offline.AppTestCase;
import holy.bible.offline.BibleApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class SettingsAnalyticsAdsTest extends AppTestCase {
    @Test
    public void nightModeItemStoresAndAppliesModType() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        SharedPreferences prefs = TextCipher.INSTANCE.getPrefs(app);

        // One click on the modType item must both store MODE_NIGHT_YES and apply it at once
        // through AppCompatDelegate.
        fragment.findPreference("modType").performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, prefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // callChangeListener(false) runs the toolbar item's listener as if the switch had been
        // turned off, which must stop ToolbarService; it doesn't store the value itself.
        fragment.findPreference("toolbar").callChangeListener(false);
        assertEquals(ToolbarService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Resets the global mode so that the next assertion can only pass if
        // SettingsLauncherActivity applies the stored modType again on start.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        Activity launcher = Robolectric.buildActivity(SettingsLauncherActivity.class).setup().get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(SettingsActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eventsReachBothBackendsOnlyWithConsent() {
        // With no analytics flag stored, the event must reach neither backend.
        AnalyticsTracker.INSTANCE.logEvent(app, "Tool service", "Action", "Bible");
        assertTrue(ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).isEmpty());
        assertTrue(ShadowLog.getLogsForTag(AppEventsLogger.TAG).isEmpty());

        // commit() writes synchronously, so the next logEvent already sees the consent.
        TextCipher.INSTANCE.getPrefs(app).edit().putBoolean("analytics", true).commit();
        AnalyticsTracker.INSTANCE.logEvent(app, "Tool service", "Action", "Bible");
        // Firebase gets the name with spaces made underscores, "Tool service" becoming
        // "Tool_service", while Facebook gets it unchanged; both stubs log the name, a space, then
        // the Bundle.
        assertTrue(ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).get(0).msg.startsWith("Tool_service "));
        assertTrue(ShadowLog.getLogsForTag(AppEventsLogger.TAG).get(0).msg.startsWith("Tool service "));

        // Setting up SettingsActivity logs a screen view; it is the second Firebase entry, and it
        // must name the activity class.
        Robolectric.buildActivity(SettingsActivity.class).setup();
        assertTrue(ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).get(1).msg.contains("SettingsActivity"));
    }

    @Test
    public void failedLoadsRetryAsManyTimesAsEachNetworkAllows() {
        // With ten queued failures, AdMob gives up after 4 attempts, which uses up 4 and leaves 6,
        // and no ad is kept.
        com.google.android.gms.ads.interstitial.InterstitialAd.failLoads = 10;
        InterstitialAdManager.INSTANCE.loadInterstitial(app, "unit");
        assertEquals(4, BibleApp.admobLoadAttempts);
        assertEquals(6, com.google.android.gms.ads.interstitial.InterstitialAd.failLoads);
        assertNull(InterstitialAdManager.INSTANCE.interstitialAd);

        // Facebook allows 3 attempts, so 10 - 3 = 7 failures remain; both attempt counts are
        // statics on BibleApp.
        InterstitialAd.failLoads = 10;
        FacebookInterstitialManager.INSTANCE.loadAd(app);
        assertEquals(3, BibleApp.facebookLoadAttempts);
        assertEquals(7, InterstitialAd.failLoads);
    }

    @Test
    public void adsShowUnlessPremiumAndTheirCallbacksClearTheState() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // With premium set, neither stub logs a show, although Facebook's showAd still returns
        // true.
        TextCipher.INSTANCE.getPrefs(app).edit().putBoolean("premium", true).commit();
        InterstitialAdManager.INSTANCE.showInterstitial(app, activity);
        assertTrue(FacebookInterstitialManager.INSTANCE.showAd(app));
        assertTrue(ShadowLog.getLogsForTag("AdMob").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("FacebookAds").isEmpty());

        TextCipher.INSTANCE.getPrefs(app).edit().putBoolean("premium", false).commit();
        // Each stub logs one line per show and fires its shown and dismissed callbacks at once, so
        // by the next assertions the managers' callbacks have cleared the held ad and both loaded
        // flags.
        assertTrue(InterstitialAdManager.INSTANCE.showInterstitial(app, activity));
        assertTrue(FacebookInterstitialManager.INSTANCE.showAd(app));
        assertEquals(1, ShadowLog.getLogsForTag("AdMob").size());
        assertEquals(1, ShadowLog.getLogsForTag("FacebookAds").size());
        assertNull(InterstitialAdManager.INSTANCE.interstitialAd);
        assertFalse(BibleApp.admobInterstitialLoaded);
        assertFalse(BibleApp.facebookInterstitialLoaded);
        // Once the held ad is cleared, a second show returns false.
        assertFalse(InterstitialAdManager.INSTANCE.showInterstitial(app, activity));
    }

    @Test
    public void backgroundTextViewDrawsOneBoxALine() {
        BackgroundTextView view = new BackgroundTextView(app, null);
        view.setText("one\ntwo\nthree");
        // An exact width of 400 px and an unspecified height let the view wrap the three lines,
        // and layout then uses the measured height.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, 400, view.getMeasuredHeight());
        // A one-element array, because the anonymous Canvas can only capture effectively final
        // locals.
        int[] boxes = {0};

        view.draw(new Canvas() {
            @Override
            public void drawRect(Rect rect, Paint paint) {
                // Only rectangles painted with alpha 200 count as background boxes, so the other
                // drawing is ignored; three lines must give three boxes.
                if (paint.getAlpha() == 200) {
                    boxes[0]++;
                }
            }
        });

        assertEquals(3, boxes[0]);
    }
}
