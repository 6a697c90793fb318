package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdListener (no usable version of the SDK is served, and
 * an ad service is not rebuilt). Only the callbacks the app overrides; the stand-in ad view calls
 * onAdFailedToLoad, never onAdLoaded.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
