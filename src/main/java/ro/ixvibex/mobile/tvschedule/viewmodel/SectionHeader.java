/*
 * Describes a section header row with a title, an optional action and a small-height flag. The
 * action is a label, an integer id and a free-form parameter. The shorter constructors chain to
 * the four-argument one, so a header built from a title alone gets an empty label, ACTION_ID_NONE
 * and a null parameter. Every header starts at normal height.
 */
package ro.ixvibex.mobile.tvschedule.viewmodel;

import ro.ixvibex.mobile.tvschedule.TvListItemType;

public class SectionHeader extends TvListItem {
	/**
	 * Action id meaning the header has no action. The title-only constructor sets it.
	 */
	public static final int ACTION_ID_NONE = -1;

	private String title;
	private String actionLabel;
	private int actionId;
	private Object actionParam;
	private boolean smallHeight;

	public int getActionId() {
		return actionId;
	}

	public String getActionLabel() {
		return actionLabel;
	}

	public Object getActionParam() {
		return actionParam;
	}

	public String getTitle() {
		return title;
	}

	public boolean isSmallHeight() {
		return smallHeight;
	}

	/**
	 * Sets all three action fields together, so a parameter left from an earlier action is
	 * overwritten even when the new one is null.
	 */
	public void setAction(String actionLabel, int actionId, Object actionParam) {
		this.actionLabel = actionLabel;
		this.actionId = actionId;
		this.actionParam = actionParam;
	}

	public void setSmallHeight(boolean smallHeight) {
		this.smallHeight = smallHeight;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public SectionHeader(String title) {
		this(title, "", ACTION_ID_NONE, null);
	}

	public SectionHeader(String title, String actionLabel, int actionId) {
		this(title, actionLabel, actionId, null);
	}

	public SectionHeader(String title, String actionLabel, int actionId, Object actionParam) {
		super(TvListItemType.SECTION_HEADER);
		this.title = title;
		this.actionLabel = actionLabel;
		this.actionId = actionId;
		this.actionParam = actionParam;
		smallHeight = false;
	}

}
