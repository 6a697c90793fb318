/*
 * Holds one image for a list row, given either as a URL or as a resource id. Each constructor
 * fills one of the two and leaves the other at null or 0.
 */
package ro.ixvibex.mobile.tvschedule.viewmodel;

import ro.ixvibex.mobile.tvschedule.TvListItemType;

public class ImageItem extends TvListItem {
	private final String imageUrl;
	private final int imageResource;

	public int getImageResource() {
		return imageResource;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public ImageItem(TvListItemType type, String imageUrl) {
		super(type);
		this.imageUrl = imageUrl;
		this.imageResource = 0;
	}

	public ImageItem(TvListItemType type, int imageResource) {
		super(type);
		this.imageResource = imageResource;
		this.imageUrl = null;
	}

}
