package ro.ixvibex.mobile.core;

import k4.c_2;

import ro.ixvibex.mobile.core.ads.GoogleAdsParams;
import ro.ixvibex.mobile.core.ads.HuaweiAdsParams;

/**
 * Holder for start-up settings. Until they are set, adsEnabled is false and the other fields are
 * null.
 */
public class ApplicationInitData {

    /**
     * Each c_2 value is separate from the field name, so renaming a field leaves its value
     * unchanged.
     */
    @c_2(value = "ads_enabled")
    private boolean adsEnabled;

    private String[] domainWhitelist;

    @c_2(value = "dfp-banners-codes-2")
    private GoogleAdsParams googleAdsParams;

    @c_2(value = "huaweiAdsParams")
    private HuaweiAdsParams huaweiAdsParams;

    public String[] getDomainWhitelist() {
        return domainWhitelist;
    }

    public GoogleAdsParams getGoogleAdsParams() {
        return googleAdsParams;
    }

    public HuaweiAdsParams getHuaweiAdsParams() {
        return huaweiAdsParams;
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    public void setDomainWhitelist(String[] domainWhitelist) {
        this.domainWhitelist = domainWhitelist;
    }

    public void setGoogleAdsParams(GoogleAdsParams googleAdsParams) {
        this.googleAdsParams = googleAdsParams;
    }

    public void setHuaweiAdsParams(HuaweiAdsParams huaweiAdsParams) {
        this.huaweiAdsParams = huaweiAdsParams;
    }

}
