/*
 * Carries Huawei ad identifiers for interstitial and in-list placements, bound by Gson to the keys
 * interstitial, inlist and firstinlist; absent keys stay null.
 */
package ro.ixvibex.mobile.core.ads;

import com.google.gson.annotations.SerializedName;

public class HuaweiAdsParams {

    @SerializedName("interstitial")
    private String adIdInterstitial;
    /**
     * The getter hands back this array itself, not a copy.
     */
    @SerializedName("inlist")
    private String[] adIdsInList;

    @SerializedName("firstinlist")
    private String addIdInListFirst;

    public String getAdIdInterstitial() {
        return adIdInterstitial;
    }

    public String[] getAdIdsInList() {
        return adIdsInList;
    }

    public String getAddIdInListFirst() {
        return addIdInListFirst;
    }

    public void setAdIdInterstitial(String adIdInterstitial) {
        this.adIdInterstitial = adIdInterstitial;
    }

    public void setAdIdsInList(String[] adIdsInList) {
        this.adIdsInList = adIdsInList;
    }

    public void setAddIdInListFirst(String addIdInListFirst) {
        this.addIdInListFirst = addIdInListFirst;
    }
}
