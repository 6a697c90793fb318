/*
 * Routes ad calls to per-source factories kept in a map, and decides whether ads are on. A factory
 * must be registered with registerAdViewFactory before any call names its source, because each
 * lookup takes the factory from the map with no fallback. The global switch reads a stored
 * preference override first, then the initApp.json data from the updatable data service. The
 * per-source check reads that same data.
 */
package ro.ixvibex.mobile.core.ads;

import io.reactivex.functions.Action;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import ro.ixvibex.mobile.core.ApplicationInitData;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.updatabledata.IUpdatableDataService;

public class AdsManager implements IAdsManager {

    /**
     * Holds the optional adsEnabledOverride flag, which takes precedence over the downloaded init
     * data.
     */
    private final SharedPreferences preferences;
    /**
     * One factory per source; registering the same source again replaces the earlier factory.
     */
    private final Map<AdSource, IAdsFactory> adViewFactoriesMap;

    public AdsManager(SharedPreferences preferences) {
        this.preferences = preferences;
        this.adViewFactoriesMap = new HashMap<>();
    }

    @Override
    public void configureInterstitialAd(AdData adData) {
        // The factory is chosen by the source inside adData, and that source must already be
        // registered.
        adViewFactoriesMap.get(adData.getAdSource()).configureInterstitialAd(adData);
    }

    @Override
    public IAdView createBannerAdView(Context context, AdData adData, Action adLoadedCallback) {
        return adViewFactoriesMap.get(adData.getAdSource()).createBannerAdView(context, adData, adLoadedCallback);
    }

    @Override
    public boolean isAdsEnabled() {
        if (preferences.contains("adsEnabledOverride")) {
            // The default is never used because contains was checked first; a stored false turns
            // ads off whatever the init data says.
            return preferences.getBoolean("adsEnabledOverride", true);
        }

        ApplicationInitData applicationInitData = SharedServices.getService(IUpdatableDataService.class)
                .getData("initApp.json", ApplicationInitData.class);

        return applicationInitData.isAdsEnabled();
    }

    @Override
    public boolean isInterstitialAdLoaded(AdSource adSource) {
        return adViewFactoriesMap.get(adSource).isInterstitialAdLoaded(adSource);
    }

    @Override
    public void registerAdViewFactory(AdSource adSource, IAdsFactory adViewFactory) {
        adViewFactoriesMap.put(adSource, adViewFactory);
    }

    @Override
    public void showInterstitialAd(Activity activity, AdSource adSource, Action adClosedOrFailedCallback) {
        adViewFactoriesMap.get(adSource).showInterstitialAd(activity, adSource, adClosedOrFailedCallback);
    }

    @Override
    public boolean isAdsEnabled(AdSource adSource, AdType adType) {
        // Checks run cheapest first: an unregistered source is off before any init data is read,
        // and the global switch, override included, gates every source.
        if (!adViewFactoriesMap.containsKey(adSource)) {
            return false;
        }
        if (!isAdsEnabled()) {
            return false;
        }

        ApplicationInitData applicationInitData = SharedServices.getService(IUpdatableDataService.class)
                .getData("initApp.json", ApplicationInitData.class);

        // GOOGLE and HUAWEI count as enabled only when the init data carries their parameter
        // block; for example, with ads on and no Huawei block, HUAWEI returns false.
        if (AdSource.GOOGLE.equals(adSource)) {
            return applicationInitData.getGoogleAdsParams() != null;
        } else if (AdSource.HUAWEI.equals(adSource)) {
            return applicationInitData.getHuaweiAdsParams() != null;
        }

        // IXVIBEX needs no init parameters, so any registered IXVIBEX source is enabled when
        // ads are on.
        return true;
    }
}
