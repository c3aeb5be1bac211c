package com.facebook.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Facebook Audience Network's InterstitialAd, which is not served here. A load
 * succeeds at once unless a test set failLoads; showing logs the ad and reports it displayed, then
 * dismissed.
 */
public class InterstitialAd implements Ad {
    /** How many of the next loads fail; only tests set it. */
    public static int failLoads;

    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    /**
     * Calls back at once, while the SDK loads asynchronously.
     */
    public void loadAd(LoadConfig config) {
        listener = config.listener;
        if (failLoads > 0) {
            failLoads--;
            listener.onError(this, new AdError("No fill for " + placementId));
        } else {
            loaded = true;
            listener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Shows nothing and reports dismissal at once, unlike the SDK, which waits for the user.
     */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        Log.i("FacebookAds", "Interstitial shown: " + placementId);
        listener.onInterstitialDisplayed(this);
        listener.onInterstitialDismissed(this);
        return true;
    }

    public static class LoadConfig {
        private final InterstitialAdListener listener;

        LoadConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public class LoadConfigBuilder {
        private InterstitialAdListener listener;

        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }
}
