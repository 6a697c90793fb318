/*
 * Home-screen widget receiver that rebuilds widget list views, keeps a one-shot refresh alarm
 * chained and routes custom broadcasts. onUpdate, RELOAD and device unlock all go through
 * reloadWidgets, which pushes fresh RemoteViews, asks each list to re-read its data and schedules
 * the next REFRESH alarm. Each REFRESH re-reads list data and schedules another, so refreshing
 * continues only while alarms keep being handled. onDisabled cancels the pending alarm by building
 * the same PendingIntent again.
 */
package ro.ixvibex.mobile.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;

public class IxvibexWidgetProvider extends AppWidgetProvider {
	private static final String LOG_TAG = "CnmgWidgetProvider";
    
	public IxvibexWidgetProvider() {
    }
    
    private int[] getAppWidgetIds(Context context, AppWidgetManager widgetManager) {
    	// The class is named by a string, so renaming this class without updating it breaks the
    	// lookup of placed widgets.
    	return widgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), "ro.ixvibex.mobile.widget.IxvibexWidgetProvider"));
    }
    
    private void reloadWidgets(Context context, AppWidgetManager widgetManager, int[] appWidgetIds) {
    	for (int i = 0; i < appWidgetIds.length; i++) {
    		widgetManager.updateAppWidget(appWidgetIds[i], WidgetHelper.getWidgetListView(context, appWidgetIds[i]));
    	}
    	
    	// Triggers onDataSetChanged in each widget's list factory after the new layouts are set.
    	widgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widgetListView);
    	
    	setupNextRefresh(context);
    }
    
    private PendingIntent getWidgetRefreshPendingIntent(Context context) {
        Intent intent = new Intent("ixvibex.mobile.widget.REFRESH");
        
        intent.setPackage(context.getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT yields one shared PendingIntent; onDisabled can
        // cancel it only because it builds the same action, package and code.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void setupNextRefresh(Context context) {
    	Log.d(LOG_TAG, "setupNextRefresh");
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);    	
        // A one-shot RTC alarm that does not wake the device; the next one is set only when this
        // REFRESH is handled.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + WidgetHelperCommon.WIDGET_UPDATE_INTERVAL_MILLIS, getWidgetRefreshPendingIntent(context));        
    }
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    	super.onDeleted(context, appWidgetIds);
    	Log.d(LOG_TAG, "onDeleted");

    	for (int i = 0; i < appWidgetIds.length; i++) {
    		// Drops each removed widget's stored settings.
    		WidgetHelper.deleteWidgetSettings(context, appWidgetIds[i]);
        }
    }
    
    @Override
    public void onDisabled(Context context) {
    	super.onDisabled(context);
    	Log.d(LOG_TAG, "onDisabled");
    	AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    	alarmManager.cancel(getWidgetRefreshPendingIntent(context));
    }
    
    @Override
    public void onEnabled(Context context) {
    	super.onEnabled(context);
    	Log.d(LOG_TAG, "onEnabled");
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {    	
    	String action = intent.getAction();
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = getAppWidgetIds(context, widgetManager);
    	
        Log.d(LOG_TAG, "onReceive: " + action + ", " + Arrays.toString(appWidgetIds));
        
    	// With no widgets placed, custom actions are skipped and default handling runs, so no
    	// alarm is rescheduled.
    	if (appWidgetIds == null || appWidgetIds.length == 0) {
    		super.onReceive(context, intent);
    		return;
    	}
    	
        if ("ixvibex.mobile.widget.REFRESH".equals(action)) {
        	widgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widgetListView);
        	setupNextRefresh(context);
        } else if ("ixvibex.mobile.widget.RELOAD".equals(action)) {
        	reloadWidgets(context, widgetManager, appWidgetIds);
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
        	// reload widgets when the user unlocks the device
        	reloadWidgets(context, widgetManager, appWidgetIds);
        } else if ("ixvibex.mobile.widget.REFRESH_ALARMS".equals(action)) {
          	// Only widgets whose saved list type is alarms re-read their data; other lists are
          	// left untouched.
          	for (int i = 0; i < appWidgetIds.length; i++) {
          		if (WidgetHelper.getWidgetSettings(context, appWidgetIds[i]).listType == WidgetSettings.LIST_ALARMS) {
          			widgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i], R.id.widgetListView);
          		}
          	}        	
        } else {
        	// Standard widget broadcasts fall through to AppWidgetProvider, which dispatches them
        	// to onUpdate, onDeleted, onEnabled or onDisabled.
        	super.onReceive(context, intent);
        }
    }
    
    @Override
    public void onUpdate(Context context, AppWidgetManager widgetManager, int[] appWidgetIds) {    	    	
    	reloadWidgets(context, widgetManager, appWidgetIds);
    }
}
