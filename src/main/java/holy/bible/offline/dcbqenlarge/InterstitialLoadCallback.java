/*
 * Receives the result of one AdMob interstitial load started by
 * InterstitialAdManager.loadInterstitial. It keeps the manager, context and unit id so a failure
 * can retry the same load and the full-screen callback can reach them.
 */
package holy.bible.offline.dcbqenlarge;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import holy.bible.offline.BibleApp;

class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    final InterstitialAdManager manager;
    final Context context;
    final String unitId;

    InterstitialLoadCallback(InterstitialAdManager manager, Context context, String unitId) {
        this.manager = manager;
        this.context = context;
        this.unitId = unitId;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        manager.interstitialAd = null;

        // From a counter of 0, failures 1 to 3 each retry and the fourth stops; the counter is not
        // reset here.
        if (++BibleApp.admobLoadAttempts <= 3) {
            manager.loadInterstitial(context, unitId);
        }

        manager.analytics.logEvent(context, "Admob", "Interstitial", "Failed: " + adError);
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        BibleApp.admobInterstitialLoaded = true;
        manager.interstitialAd = interstitialAd;

        // The full-screen callback refers back to this object for the manager, context and unit
        // id.
        interstitialAd.setFullScreenContentCallback(new InterstitialAdCallback(this));
    }
}
