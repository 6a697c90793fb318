package com.google.android.gms.ads.admanager;

/**
 * Stand-in for the Google Mobile Ads SDK's AdManagerAdRequest (no usable version of the SDK is
 * served): built as the app builds it; no ad service is there to send it to, so the targeting is
 * not kept.
 */
public final class AdManagerAdRequest {

    public static final class Builder {

        public Builder addCustomTargeting(String key, String value) {
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
