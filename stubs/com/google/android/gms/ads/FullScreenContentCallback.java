/*
 * Lacks the SDK's onAdImpression callback.
 */
package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' FullScreenContentCallback, which is not served here. */
public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
