/*
 * Shows a banner ad in a list row. The first bind creates the ad view through the shared ads
 * manager, adds it to the row and loads it; later binds call onShow, and recycling calls onHide.
 */
package ro.ixvibex.mobile.tvschedule.viewholder;

import android.view.View;
import android.view.ViewGroup;

import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.ads.IAdView;
import ro.ixvibex.mobile.core.ads.IAdsManager;
import ro.ixvibex.mobile.tvschedule.viewmodel.AdListItem;

public class AdViewHolder extends TvListItemViewHolder<AdListItem> {
    private IAdView adView;
    private boolean itemBound = false;

    public AdViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onItemRecycled() {
        super.onItemRecycled();
        // Relies on a previous bind, since adView is only created there.
        adView.onHide();
    }

    @Override
    public void onBindItem(AdListItem item, int position) {
        // Created once per holder from the first bound item's ad data, which later items bound
        // here do not replace. The row view must be a ViewGroup to host the ad view.
        if (adView == null) {
            adView = SharedServices.getService(IAdsManager.class).createBannerAdView(itemView.getContext(), item.getAdData(),
                    () -> itemView.setBackground(null));
            ((ViewGroup)itemView).addView(adView.getView());
        }

        if (!itemBound) {
            itemBound = true;
            adView.loadAd();
        } else {
            adView.onShow();
        }
    }
}
