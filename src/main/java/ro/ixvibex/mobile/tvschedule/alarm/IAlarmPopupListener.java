/*
 * Receives the outcome of the offset popup: a cancel or the chosen offset.
 */
package ro.ixvibex.mobile.tvschedule.alarm;

public interface IAlarmPopupListener {
	
	public void onCancel();
	
	public void onNotificationOffsetSelected(int notificationOffsetMinutes);
	
}
