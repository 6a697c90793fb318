/*
 * Ad formats and banner sizes that an AdData can request.
 */
package ro.ixvibex.mobile.core.ads;

public enum AdType {
    BANNER,
    BANNER_SMALL,
    BANNER_MEDIUM,
    BANNER_LARGE,
    INTERSTITIAL
}
