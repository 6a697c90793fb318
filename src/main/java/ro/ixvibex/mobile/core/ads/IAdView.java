/*
 * Contract for an ad view that can be loaded, shown, hidden and destroyed.
 */
package ro.ixvibex.mobile.core.ads;

import android.view.View;

public interface IAdView {

    void destroy();

    View getView();

    void loadAd();

    void onHide();

    void onShow();

}
