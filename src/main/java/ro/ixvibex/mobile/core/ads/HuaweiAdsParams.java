package ro.ixvibex.mobile.core.ads;

import k4.c_2;

/**
 * Ad IDs per placement. Fields may be null; AdsManager only checks that this object exists.
 */
public class HuaweiAdsParams {

    @c_2("interstitial")
    private String adIdInterstitial;
    @c_2("inlist")
    private String[] adIdsInList;

    @c_2("firstinlist")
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
