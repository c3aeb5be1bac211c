package holy.bible.offline.dcbqenlarge;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import holy.bible.offline.BibleApp;

public enum InterstitialAdManager {
    INSTANCE;

    public InterstitialAd interstitialAd;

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

            interstitialAd.show(activity);
        }

        return adShowing;
    }

    /**
     * The result goes to InterstitialLoadCallback, which retries on failure.
     */
    public void loadInterstitial(Context context, String adUnitID) {
        InterstitialAd.load(context, adUnitID, new AdRequest.Builder().build(), new InterstitialLoadCallback(this, context, adUnitID));
    }
}
