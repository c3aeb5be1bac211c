/*
 * Loads and shows one Facebook Audience Network interstitial at a time. loadAd replaces the held
 * ad and registers a listener that keeps BibleApp's facebookInterstitialLoaded flag in step with
 * load, click and dismiss, logs analytics events, and reloads after errors while BibleApp's shared
 * attempt counter stays below 3. showAd shows something only after a load has completed.
 */
package holy.bible.offline.dcbqenlarge;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import holy.bible.offline.BibleApp;
import holy.bible.offline.R;

public enum FacebookInterstitialManager {
    INSTANCE;

    public InterstitialAd interstitialAd;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final TextCipher prefs = TextCipher.INSTANCE;

    /**
     * Premium users see no ad: an empty value is saved and true is returned. Otherwise the result
     * is true only when an ad is loaded and reports it was shown.
     */
    public boolean showAd(Context context) {
        boolean result = true;

        if(prefs.isPremium(context)) {
            prefs.saveValue(context, "");
        } else {
            result = interstitialAd != null && interstitialAd.isAdLoaded() && interstitialAd.show();
        }

        return result;
    }

    public void loadAd(Context context) {
        interstitialAd = new InterstitialAd(context, context.getResources().getString(R.string.thandfulHasten));

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Closed");
                BibleApp.facebookInterstitialLoaded = false;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // From a counter of 0, the first two errors each reload and the third does not;
                // the counter is not reset here.
                if (++BibleApp.facebookLoadAttempts < 3) {
                    loadAd(context);
                }

                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Error: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                BibleApp.facebookInterstitialLoaded = true;
            }

            @Override
            public void onAdClicked(Ad ad) {
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Clicked");
                BibleApp.facebookInterstitialLoaded = false;
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
    }
}
