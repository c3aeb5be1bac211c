package com.facebook.ads;

/** Stand-in for Facebook Audience Network's Ad, which is not served here. */
public interface Ad {
}
