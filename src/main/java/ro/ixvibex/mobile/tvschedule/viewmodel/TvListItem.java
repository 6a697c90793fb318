/*
 * Base of all list rows. It stores one integer view type, computed as the item type's start value
 * plus an offset that defaults to 0; for example, a start of 10 with an offset of 2 gives 12.
 */
package ro.ixvibex.mobile.tvschedule.viewmodel;

import ro.ixvibex.mobile.tvschedule.TvListItemType;

public class TvListItem {

	private final int viewType;

	public int getItemType() {
		return viewType;
	}

	public TvListItem(TvListItemType tvListItemType) {
		this(tvListItemType, 0);
	}

	public TvListItem(TvListItemType tvListItemType, int viewTypeOffset) {
		viewType = tvListItemType.getItemViewTypeStart() + viewTypeOffset;

	}

}
