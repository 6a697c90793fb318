/*
 * A SPACE list row that carries only a height; the code that draws it decides the unit.
 */
package ro.ixvibex.mobile.tvschedule.viewmodel;

import ro.ixvibex.mobile.tvschedule.TvListItemType;

public class SpaceItem extends TvListItem {
	private final int height;

	public int getHeight() {
		return height;
	}

	public SpaceItem(int height) {
		super(TvListItemType.SPACE);
		this.height = height;
	}

}
