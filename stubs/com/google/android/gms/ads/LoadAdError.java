package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' LoadAdError, which is not served here. */
public class LoadAdError extends AdError {
    /**
     * Message only, unlike the SDK's LoadAdError.
     */
    public LoadAdError(String message) {
        super(message);
    }
}
