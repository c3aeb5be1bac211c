package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd, which is not served here. A load succeeds at once
 * unless a test set failLoads; showing logs the ad and reports it shown, then dismissed.
 */
public class InterstitialAd {
    /** How many of the next loads fail; only tests set it. */
    public static int failLoads;

    private FullScreenContentCallback callback;

    /**
     * Calls back at once; the SDK loads asynchronously.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        if (failLoads > 0) {
            failLoads--;
            loadCallback.onAdFailedToLoad(new LoadAdError("No fill for " + adUnitId));
        } else {
            loadCallback.onAdLoaded(new InterstitialAd());
        }
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows nothing and reports dismissal at once, unlike the SDK.
     */
    public void show(Activity activity) {
        Log.i("AdMob", "Interstitial shown over " + activity.getLocalClassName());
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        }
    }
}
