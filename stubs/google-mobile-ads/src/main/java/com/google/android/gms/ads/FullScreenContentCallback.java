package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback (no usable version of the SDK
 * is served). Only the callback the app overrides; the stand-in never shows an ad, so it is never
 * called.
 */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }
}
