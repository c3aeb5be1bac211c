package com.facebook.ads;

/** Stand-in for Facebook Audience Network's AdError, which is not served here. */
public class AdError {
    /**
     * Only a message is kept; the SDK's AdError also carries an error code.
     */
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
