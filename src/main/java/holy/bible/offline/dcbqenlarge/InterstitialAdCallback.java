/*
 * Full-screen callback for a loaded AdMob interstitial, reaching the manager, context and ad unit
 * id through the load callback that created it. Clicks, dismissals and show failures are logged,
 * and each clears the held ad, the loaded flag or both, so the same ad is not shown twice.
 */
package holy.bible.offline.dcbqenlarge;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import holy.bible.offline.BibleApp;

class InterstitialAdCallback extends FullScreenContentCallback {
    final InterstitialLoadCallback loadCallback;

    InterstitialAdCallback(InterstitialLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdClicked() {
        loadCallback.manager.analytics.logEvent(loadCallback.context, "Admob", "Interstitial", "Clicked");
        BibleApp.admobInterstitialLoaded = false;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        loadCallback.manager.interstitialAd = null;

        loadCallback.manager.analytics.logEvent(loadCallback.context, "Admob", "Interstitial", "Closed");
        BibleApp.admobInterstitialLoaded = false;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        loadCallback.manager.interstitialAd = null;

        // Shares BibleApp's attempt counter with load failures; from 0, failures 1 to 3 each
        // reload and the fourth stops.
        if (++BibleApp.admobLoadAttempts <= 3) {
            loadCallback.manager.loadInterstitial(loadCallback.context, loadCallback.unitId);
        }

        loadCallback.manager.analytics.logEvent(loadCallback.context, "Admob", "Interstitial", "Failed: " + adError);
    }

    @Override
    public void onAdShowedFullScreenContent() {

    }
}
