/*
 * Wraps an Ad Manager banner view behind the app's ad view interface. The constructor sets the ad
 * unit, size, load listener and a horizontally centred layout with vertical margins. loadAd sends
 * a request targeted by the selected TV operator, and onShow, onHide and destroy pass visibility
 * and teardown on to the underlying view. The caller's action runs each time a banner finishes
 * loading.
 */
package ro.ixvibex.mobile.google.ads;

import io.reactivex.functions.Action;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.ads.IAdView;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;
import ro.ixvibex.mobile.core.tv.TvServiceProvider;
import ro.ixvibex.mobile.google.R;

public class GoogleAddView implements IAdView {

    private static final String LOG_TAG = "GoogleAds";

    /**
     * The one view returned by getView and given every load, pause, resume and destroy call.
     */
    private final AdManagerAdView publisherAdView;

    public GoogleAddView(final Context applicationContext, final String params, final AdSize adSize, final Action adLoadedAction) {
        publisherAdView = new AdManagerAdView(applicationContext);
        publisherAdView.setAdUnitId(params);
        publisherAdView.setAdSizes(adSize);

        publisherAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                try {
                    // Action.run may throw a checked exception, so it is rethrown unchecked inside
                    // the listener.
                    adLoadedAction.run();
                } catch (final Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onAdFailedToLoad(final LoadAdError adError) {
                // Failures are only logged; the caller's action does not run, so no load is
                // reported.
                Log.d(LOG_TAG, "Banner ad failed to load: " + adError);
            }
        });

        // The default margin dimension is rounded to whole pixels and applied above and below the
        // banner.
        final int marginDefault = Math.round(applicationContext.getResources().getDimension(R.dimen.margin_default));
        // The frame is sized from the ad size in device pixels, so it matches the banner, e.g.
        // AdSize.BANNER is 320 by 50 density-independent pixels.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(adSize.getWidthInPixels(applicationContext), adSize.getHeightInPixels(applicationContext));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.setMargins(0, marginDefault, 0, marginDefault);
        publisherAdView.setLayoutParams(layoutParams);
    }

    @Override
    public void destroy() {
        publisherAdView.destroy();
    }

    @Override
    public View getView() {
        return publisherAdView;
    }

    @Override
    public void loadAd() {
        final AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

        // The TV operator name goes in as custom targeting under the key shared with
        // GoogleAdsFactory; with no selected provider the request has no targeting.
        final ITvChannelsManager tvChannelsManager = SharedServices.getService(ITvChannelsManager.class);
        final TvServiceProvider selectedTvProvider = tvChannelsManager.getSelectedTvServiceProvider();
        if (selectedTvProvider != null) {
            builder.addCustomTargeting(GoogleAdsFactory.ADS_CUSTOM_TARGETING_KEY_TV_OPERATOR, selectedTvProvider.getName());
        }

        publisherAdView.loadAd(builder.build());
    }

    @Override
    public void onHide() {
        // Pauses the banner while it is hidden; onShow resumes it.
        publisherAdView.pause();
    }

    @Override
    public void onShow() {
        publisherAdView.resume();
    }
}
