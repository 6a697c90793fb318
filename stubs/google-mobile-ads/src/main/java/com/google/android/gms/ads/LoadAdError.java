package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's LoadAdError (no usable version of the SDK is served):
 * the error the stand-in's ad views and interstitials report for every load, since no ad service
 * is there to answer.
 */
public final class LoadAdError {

    private final int code;
    private final String message;
    private final String domain;

    public LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    /** The error every load gets from the stand-in. */
    public static LoadAdError noAdService() {
        return new LoadAdError(3 /* AdRequest.ERROR_CODE_NO_FILL */, "No ad service: the Mobile Ads SDK is a stand-in in this build", "com.google.android.gms.ads");
    }

    @Override
    public String toString() {
        return "{ \"Code\": " + code + ", \"Message\": \"" + message + "\", \"Domain\": \"" + domain + "\" }";
    }
}
