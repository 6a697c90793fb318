/*
 * Shows a cancellable list of notification offset labels and reports the choice to a listener. A
 * tapped row index selects the integer at the same position in a values array loaded from
 * resources, and that integer goes to onNotificationOffsetSelected; cancelling calls onCancel. The
 * dialog is built once and reused, but each showAlarmPopup call replaces the listener.
 */
package ro.ixvibex.mobile.tvschedule.alarm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import ro.ixvibex.mobile.tvschedule.R;

public class AlarmPopupHandler implements IAlarmPopupHandler, DialogInterface.OnClickListener, 
DialogInterface.OnCancelListener{
	
	private final Context context;
	/**
	 * Indexed by label position, so it needs the same order and length as the labels array.
	 */
	private int[] notificationOffsetValues;
	
	private AlertDialog chooseNotificationOffsetDialog;
	private IAlarmPopupListener currentAlarmPopupListener;
	
	public AlarmPopupHandler(Context context){
		this.context=context;
		notificationOffsetValues=context.getResources().getIntArray(R.array.notificationOffsetsValuesArray);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		currentAlarmPopupListener.onCancel();
	}

	@Override
	public void onClick(DialogInterface dialog, int chosenIndex) {
		int notificationOffset=notificationOffsetValues[chosenIndex];
		currentAlarmPopupListener.onNotificationOffsetSelected(notificationOffset);
	}

	@Override
	public void showAlarmPopup(IAlarmPopupListener alarmPopupListener) {
		currentAlarmPopupListener=alarmPopupListener;
		if(chooseNotificationOffsetDialog==null){
			chooseNotificationOffsetDialog=new AlertDialog.Builder(context).setCancelable(true)
					.setAdapter(ArrayAdapter.createFromResource(context, 
							R.array.notificationOffsetsLabelsArray, android.R.layout.select_dialog_item), this)
							.setOnCancelListener(this).create();
		}
		chooseNotificationOffsetDialog.show();
	}
	

}
