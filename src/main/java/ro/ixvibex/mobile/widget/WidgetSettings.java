/*
 * Plain holder for one widget's list type (a LIST_ constant, 1 to 4) and its background
 * transparency percentage.
 */
package ro.ixvibex.mobile.widget;

public class WidgetSettings {
	public static final int LIST_CINEMA = 1;
	public static final int LIST_TV_MOVIES = 2;
	public static final int LIST_TV_SCHEDULE = 3;
	public static final int LIST_ALARMS = 4;
	
	public static final int DEFAULT_TRANSPARENCY = 80;
	
	public int listType;
	public int transparency;
}
