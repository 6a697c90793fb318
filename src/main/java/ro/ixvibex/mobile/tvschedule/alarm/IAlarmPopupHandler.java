/*
 * Contract for asking the user to pick a notification offset.
 */
package ro.ixvibex.mobile.tvschedule.alarm;

public interface IAlarmPopupHandler {
	public void showAlarmPopup(IAlarmPopupListener alarmPopupListener);
}
