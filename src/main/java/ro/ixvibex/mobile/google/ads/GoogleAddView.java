package ro.ixvibex.mobile.google.ads;

import W4.a_2;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import i2.c_2;
import i2.g_2;
import i2.l_2;

import j2.b_2;

import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.ads.IAdView;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;
import ro.ixvibex.mobile.core.tv.TvServiceProvider;
import ro.ixvibex.mobile.google.R;

/**
 * Wraps one banner view. Its laid-out size always comes from the ad size given at construction.
 */
public class GoogleAddView implements IAdView {

    private static final String LOG_TAG = "GoogleAds";

    private final b_2 publisherAdView;

    /**
     * adSize must not be null, because the layout setup calls it. The factory passes null for any
     * AdType missing from its size map.
     */
    public GoogleAddView(final Context applicationContext, final String params, final g_2 adSize, final a_2 adLoadedAction) {
        publisherAdView = new b_2(applicationContext);
        publisherAdView.setAdUnitId(params);
        publisherAdView.setAdSizes(adSize);

        publisherAdView.setAdListener(new c_2() {

            @Override
            public void onAdLoaded() {
                try {
                    // Checked exceptions from the action are rethrown unchecked, because
                    // onAdLoaded cannot declare them.
                    adLoadedAction.run();
                } catch (final Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onAdFailedToLoad(final l_2 adError) {
                // A failed load is only logged. adLoadedAction does not run, so anything waiting
                // on it gets no signal.
                Log.d(LOG_TAG, "Banner ad failed to load: " + adError);
            }
        });

        final int marginDefault = Math.round(applicationContext.getResources().getDimension(R.dimen.margin_default));
        // Width and height both come from adSize for this context. The view is centred
        // horizontally with the default margin above and below.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(adSize.d(applicationContext), adSize.b(applicationContext));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.setMargins(0, marginDefault, 0, marginDefault);
        publisherAdView.setLayoutParams(layoutParams);
    }

    @Override
    public void destroy() {
        publisherAdView.a();
    }

    @Override
    public View getView() {
        return publisherAdView;
    }

    @Override
    public void loadAd() {
        final j2.a_2.a_3 builder = new j2.a_2.a_3();

        final ITvChannelsManager tvChannelsManager = SharedServices.getService(ITvChannelsManager.class);
        final TvServiceProvider selectedTvProvider = tvChannelsManager.getSelectedTvServiceProvider();
        // The targeting key is added only when a TV provider is selected. Otherwise the request
        // goes out without it.
        if (selectedTvProvider != null) {
            builder.j(GoogleAdsFactory.ADS_CUSTOM_TARGETING_KEY_TV_OPERATOR, selectedTvProvider.getName());
        }

        publisherAdView.e(builder.c());
    }

    @Override
    public void onHide() {
        publisherAdView.c();
    }

    @Override
    public void onShow() {
        publisherAdView.d();
    }
}
