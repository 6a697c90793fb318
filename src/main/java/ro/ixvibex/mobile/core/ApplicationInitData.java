package ro.ixvibex.mobile.core;

import com.google.gson.annotations.SerializedName;

import ro.ixvibex.mobile.core.ads.GoogleAdsParams;
import ro.ixvibex.mobile.core.ads.HuaweiAdsParams;

/**
 * Holds the app's startup settings as Gson fills them from JSON: an ads flag, a domain list, and
 * two ads parameter objects. Fields missing from the JSON keep their Java defaults, which are
 * false and null.
 */
public class ApplicationInitData {

    /**
     * Each SerializedName value is separate from the field name, so renaming a field leaves its value
     * unchanged.
     */
    @SerializedName(value = "ads_enabled")
    private boolean adsEnabled;

    /**
     * This field has no SerializedName, so under Gson's default naming its JSON key is the field
     * name itself, and renaming the field changes the key that is read.
     */
    private String[] domainWhitelist;

    @SerializedName(value = "dfp-banners-codes-2")
    private GoogleAdsParams googleAdsParams;

    @SerializedName(value = "huaweiAdsParams")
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
