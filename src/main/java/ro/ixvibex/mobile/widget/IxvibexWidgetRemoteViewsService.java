/*
 * Binds collection-widget hosts to IxvibexWidgetRemoteViewsFactory, creating one factory per
 * request from the intent's widget id and that widget's stored list type.
 */
package ro.ixvibex.mobile.widget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViewsService;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class IxvibexWidgetRemoteViewsService extends RemoteViewsService {
	private static final String LOG_TAG = "IxvibexWidgetRVS";

	public IxvibexWidgetRemoteViewsService() { super(); }

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(LOG_TAG, "onCreate");
	}

	@Override
	public void onDestroy() {
		Log.d(LOG_TAG, "onDestroy");
		super.onDestroy();
	}
	
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		Log.d(LOG_TAG, "onGetViewFactory: " + intent.getExtras());

		// A missing widget id extra falls back to 0, which is then used for the settings lookup
		// and the factory.
		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		WidgetSettings widgetSettings = WidgetHelper.getWidgetSettings(this, appWidgetId);

		return new IxvibexWidgetRemoteViewsFactory(this, appWidgetId, widgetSettings.listType);
	}	
}
