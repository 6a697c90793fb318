/*
 * Groups list rows under one header row, keeps them in the order they were added, and records
 * whether the header should still appear when the section has no rows.
 */
package ro.ixvibex.mobile.tvschedule.viewmodel;

import java.util.ArrayList;
import java.util.List;

public class Section {
	private final TvListItem sectionHeaderItem;
	private final boolean showHeaderIfNoItems;
	private final List<TvListItem> items;
	
	public Section(TvListItem sectionHeaderItem, boolean showHeaderIfNoItems) {
		this.sectionHeaderItem = sectionHeaderItem;
		this.showHeaderIfNoItems = showHeaderIfNoItems;
		items = new ArrayList<TvListItem>();
	}

	public void addItem(TvListItem item) {
		items.add(item);
	}

	/**
	 * Throws IndexOutOfBoundsException when i is outside 0 to getItemsCount() - 1, as
	 * ArrayList.get does.
	 */
	public TvListItem getItemAt(int i) {
		return items.get(i);
	}

	public int getItemsCount() {
		return items.size();
	}
	
	public TvListItem getSectionHeaderItem() {
		return sectionHeaderItem;
	}

	public boolean isShowHeaderIfNoItems() {
		return showHeaderIfNoItems;
	}

}
