package holy.bible.offline.dcbqenlarge;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import holy.bible.offline.BibleApp;

public enum InterstitialAdManager {
    INSTANCE;

    public m3.a_2 interstitialAd;

    private boolean adShowing;
    final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final TextCipher prefs = TextCipher.INSTANCE;

    /**
     * Premium users get no ad; only an empty value is saved. Otherwise an ad is shown only when
     * one is held and the loaded flag is set. Returns whether this call showed an ad.
     */
    public synchronized boolean showInterstitial(Context context, AppCompatActivity activity) {
        adShowing = false;
        if(prefs.isPremium(context)) {
            prefs.saveValue(context, "");
        } else if(interstitialAd != null && BibleApp.admobInterstitialLoaded) {
            adShowing = true;

            interstitialAd.d(activity);
        }

        return adShowing;
    }

    /**
     * The result goes to InterstitialLoadCallback, which retries on failure.
     */
    public void loadInterstitial(Context context, String adUnitID) {
        m3.a_2.a(context, adUnitID, new b3.e_2.a_2().c(), new InterstitialLoadCallback(this, context, adUnitID));
    }
}
