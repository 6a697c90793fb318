/*
 * Builds IxvibexAdView banners and stubs out interstitials: none is ever loaded, configuring one
 * does nothing, and showing one runs the closed-or-failed callback at once so callers carry on
 * without an ad.
 */
package ro.ixvibex.mobile.core.ads;

import io.reactivex.functions.Action;

import android.app.Activity;
import android.content.Context;

public class IxvibexAdsFactory implements IAdsFactory<IxvibexAdParams> {


    @Override
    public IAdView createBannerAdView(Context context, AdData<IxvibexAdParams> adData, Action adLoadNotifier) {
        return new IxvibexAdView(context, adData, adLoadNotifier);
    }

    @Override
    public void showInterstitialAd(Activity activity, AdSource adSource, Action adClosedOrFailedCallback) {
        try {
            adClosedOrFailedCallback.run();
        } catch (Exception e) {
            // Action.run may throw a checked Exception, so it is wrapped as unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void configureInterstitialAd(AdData<IxvibexAdParams> adData) {
        // do nothing, interstitials not supported
    }

    @Override
    public boolean isInterstitialAdLoaded(AdSource adSource) {
        return false; // interstitials not supported
    }

}
