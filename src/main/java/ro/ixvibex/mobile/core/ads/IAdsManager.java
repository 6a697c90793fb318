/*
 * Factory facade that also registers per-source factories and reports whether ads are enabled.
 */
package ro.ixvibex.mobile.core.ads;

public interface IAdsManager extends IAdsFactory {

    boolean isAdsEnabled();

    boolean isAdsEnabled(AdSource adSource, AdType adType);

    void registerAdViewFactory(AdSource adSource, IAdsFactory adViewFactory);

}
