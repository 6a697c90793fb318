/*
 * Creates banner views and keeps one preloaded interstitial ad for Google Ad Manager.
 * configureInterstitialAd stores the ad parameters and starts a load; a loaded ad is kept in
 * loadedAd, and showInterstitialAd either shows it or, if none is ready, runs the close action at
 * once. When a shown ad is dismissed, the stored close action runs and the next ad is loaded,
 * giving a repeating cycle of load, show, dismiss and reload. Both interstitial and banner
 * requests are targeted by the selected TV operator.
 */
package ro.ixvibex.mobile.google.ads;

import io.reactivex.functions.Action;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

import java.util.HashMap;
import java.util.Map;

import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.ads.AdData;
import ro.ixvibex.mobile.core.ads.AdSource;
import ro.ixvibex.mobile.core.ads.AdType;
import ro.ixvibex.mobile.core.ads.IAdView;
import ro.ixvibex.mobile.core.ads.IAdsFactory;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;
import ro.ixvibex.mobile.core.tv.TvServiceProvider;

public class GoogleAdsFactory implements IAdsFactory<String> {
    /**
     * Custom targeting key for the selected TV operator's name, shared with GoogleAddView.
     */
    public static final String ADS_CUSTOM_TARGETING_KEY_TV_OPERATOR = "tvOperator";
    private static final String LOG_TAG = "GoogleAds";

    /**
     * Maps banner types to SDK sizes; BANNER and BANNER_SMALL get the same size, and a type
     * missing from the map gives a null size in createBannerAdView.
     */
    private static final Map<AdType, AdSize> BANNER_ADS_SIZE_MAPPING;

    static {
        BANNER_ADS_SIZE_MAPPING = new HashMap<>();
        BANNER_ADS_SIZE_MAPPING.put(AdType.BANNER, AdSize.BANNER);
        BANNER_ADS_SIZE_MAPPING.put(AdType.BANNER_SMALL, AdSize.BANNER);
        BANNER_ADS_SIZE_MAPPING.put(AdType.BANNER_MEDIUM, AdSize.LARGE_BANNER);
        BANNER_ADS_SIZE_MAPPING.put(AdType.BANNER_LARGE, AdSize.MEDIUM_RECTANGLE);
    }

    private final Context context;

    /**
     * Set by configureInterstitialAd; loadNextAd reads its params as the ad unit, so it has to be
     * configured before any load.
     */
    private AdData<String> adParameters;
    /**
     * Non-null from a successful load until the dismissal of that ad starts the next load; both
     * isInterstitialAdLoaded and showInterstitialAd check it.
     */
    private AdManagerInterstitialAd loadedAd;

    /**
     * Close action of the ad now on screen; run and cleared when that ad is dismissed.
     */
    private Action currentAdCloseAction;

    public GoogleAdsFactory(final Context applicationContext) {
        this.context = applicationContext;
    }

    private void loadNextAd() {
        // Clearing first makes isInterstitialAdLoaded report false while the next request is
        // pending.
        loadedAd = null;

        final ITvChannelsManager tvChannelsManager = SharedServices.getService(ITvChannelsManager.class);
        final TvServiceProvider selectedTvProvider = tvChannelsManager.getSelectedTvServiceProvider();

        final AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        if (selectedTvProvider != null) {
            builder.addCustomTargeting(ADS_CUSTOM_TARGETING_KEY_TV_OPERATOR, selectedTvProvider.getName());
        }

        // The load is asynchronous; the callback stores the ad only once it has loaded.
        AdManagerInterstitialAd.load(context, adParameters.getParams(), builder.build(),
                new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(final AdManagerInterstitialAd interstitialAd) {
                        Log.d(LOG_TAG, "Interstitial ad loaded");

                        // The dismissal callback is attached before the ad is stored, so any ad
                        // that can be shown already has it.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(LOG_TAG, "Interstitial ad closed");

                                // Cleared right after running so a later dismissal cannot run the
                                // same action twice.
                                if (currentAdCloseAction != null) {
                                    try {
                                        currentAdCloseAction.run();
                                    } catch (final Exception e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                                currentAdCloseAction = null;

                                // Each dismissal immediately starts loading a replacement ad.
                                loadNextAd();
                            }
                        });

                        loadedAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(final LoadAdError adError) {
                        // Only logged and not retried here, so loadedAd stays null until
                        // configureInterstitialAd runs again.
                        Log.d(LOG_TAG, "Interstitial ad failed to load: " + adError);
                    }
                });
    }

    @Override
    public void configureInterstitialAd(final AdData<String> adParameters) {
        this.adParameters = adParameters;
        loadNextAd();
    }

    @Override
    public IAdView createBannerAdView(final Context applicationContext, final AdData<String> adParameters, final Action adLoadNotifier) {
        // The ad unit id comes from the params and the banner size from the ad type through the
        // mapping.
        return new GoogleAddView(applicationContext, adParameters.getParams(), BANNER_ADS_SIZE_MAPPING.get(adParameters.getAdType()), adLoadNotifier);
    }

    @Override
    public boolean isInterstitialAdLoaded(final AdSource adSource) {
        // The source is not consulted; one interstitial serves every source.
        return loadedAd != null;
    }

    @Override
    public void showInterstitialAd(final Activity activity, final AdSource adSource, final Action adClosedAction) {
        // With no ad ready the close action runs right away, so the caller carries on as if an ad
        // had been shown and closed.
        if (loadedAd == null) {
            Log.d(LOG_TAG, "No interstitial ad to show");
            try {
                adClosedAction.run();
            } catch (final Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            // Stored before show so the dismissal callback can run it.
            currentAdCloseAction = adClosedAction;
            loadedAd.show(activity);
        }
    }
}
