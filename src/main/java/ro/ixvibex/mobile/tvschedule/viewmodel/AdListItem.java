/*
 * Wraps ad data as an AD list row whose view type is the AD base value plus the offset given to
 * the constructor.
 */
package ro.ixvibex.mobile.tvschedule.viewmodel;

import ro.ixvibex.mobile.core.ads.AdData;
import ro.ixvibex.mobile.tvschedule.TvListItemType;

public class AdListItem extends TvListItem {

	private final AdData adData;

	public AdData getAdData() {
		return adData;
	}

	public AdListItem(int viewTypeOffset, AdData adData) {
		super(TvListItemType.AD, viewTypeOffset);
		this.adData = adData;
	}

}
