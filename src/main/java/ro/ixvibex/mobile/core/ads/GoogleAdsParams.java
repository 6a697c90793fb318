/*
 * Carries Google ad unit identifiers for several placements, filled by Gson from the JSON keys
 * named in the SerializedName annotations, such as footer, interstitial and inlist. Any key
 * missing from the JSON leaves its field null, and the setters let the same values be set in code.
 */
package ro.ixvibex.mobile.core.ads;

import com.google.gson.annotations.SerializedName;

public class GoogleAdsParams {

    @SerializedName("footer")
    private String adUnitFooter;
    @SerializedName("interstitial")
    private String adUnitInterstitial;
    /**
     * Several in-list units as an array; the getter returns this same array, so changes made
     * through it change this object.
     */
    @SerializedName("inlist")
    private String[] adUnitsInList;

    @SerializedName("belowmaincontent")
    private String addUnitBelowMainContent;
    @SerializedName("belowmainimage")
    private String addUnitBelowMainImage;
    /**
     * JSON key firstinlist, kept apart from the inlist array.
     */
    @SerializedName("firstinlist")
    private String addUnitInListFirst;

    public String getAdUnitFooter() {
        return adUnitFooter;
    }

    public String getAdUnitInterstitial() {
        return adUnitInterstitial;
    }

    public String[] getAdUnitsInList() {
        return adUnitsInList;
    }

    public String getAddUnitBelowMainContent() {
        return addUnitBelowMainContent;
    }

    public String getAddUnitBelowMainImage() {
        return addUnitBelowMainImage;
    }

    public String getAddUnitInListFirst() {
        return addUnitInListFirst;
    }

    public void setAdUnitFooter(String adUnitFooter) {
        this.adUnitFooter = adUnitFooter;
    }

    public void setAdUnitInterstitial(String adUnitInterstitial) {
        this.adUnitInterstitial = adUnitInterstitial;
    }

    public void setAdUnitsInList(String[] adUnitsInList) {
        this.adUnitsInList = adUnitsInList;
    }

    public void setAddUnitBelowMainContent(String addUnitBelowMainContent) {
        this.addUnitBelowMainContent = addUnitBelowMainContent;
    }

    public void setAddUnitBelowMainImage(String addUnitBelowMainImage) {
        this.addUnitBelowMainImage = addUnitBelowMainImage;
    }

    public void setAddUnitInListFirst(String addUnitInListFirst) {
        this.addUnitInListFirst = addUnitInListFirst;
    }
}
