/*
 * Per-source contract for building banner views and handling interstitials; T is the parameter
 * type the source reads from AdData.
 */
package ro.ixvibex.mobile.core.ads;

import io.reactivex.functions.Action;

import android.app.Activity;
import android.content.Context;

public interface IAdsFactory<T> {

    void configureInterstitialAd(AdData<T> adData);

    IAdView createBannerAdView(Context context, AdData<T> adData, Action adLoadNotifier);

    boolean isInterstitialAdLoaded(AdSource adSource);

    void showInterstitialAd(Activity activity, AdSource adSource, Action adClosedOrFailedCallback);

}
