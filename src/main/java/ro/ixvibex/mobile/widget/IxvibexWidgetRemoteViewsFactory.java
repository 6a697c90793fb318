/*
 * Feeds one widget's collection view by forwarding count and row requests to a delegate chosen by
 * list type. onDataSetChanged rereads the widget's saved settings, swaps in a new delegate when
 * the list type has changed, and then lets the delegate reload. If the reload throws IOException,
 * the widget's whole layout is replaced with the load-error view.
 */
package ro.ixvibex.mobile.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.io.IOException;

public class IxvibexWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	private static final String LOG_TAG = "IxvibexWidgetRVF";
	private final Context context;
   	private final IWidgetFeedDataProvider widgetFeedDataProvider;
   	private RemoteViewsFactoryDelegate delegate;
	
	public IxvibexWidgetRemoteViewsFactory(Context context, int appWidgetId, int listType) {
		this.context = context;
		// One provider per factory, so every delegate this factory creates shares the provider's
		// in-memory feed cache.
		this.widgetFeedDataProvider = new WidgetFeedDataProvider(context);
		setupDelegate(appWidgetId, listType);
	}

	private void setupDelegate(int appWidgetId, int listType) {
		switch (listType) {
			case WidgetSettings.LIST_CINEMA:
				delegate = new CinemaMoviesListRemoteViewsDelegate(appWidgetId, widgetFeedDataProvider);
				break;
			case WidgetSettings.LIST_TV_MOVIES:
				delegate = new TVMoviesFeedListRemoteViewsDelegate(appWidgetId, widgetFeedDataProvider);
				break;
			case WidgetSettings.LIST_TV_SCHEDULE:
				delegate = new TVScheduleFeedListRemoteViewsDelegate(appWidgetId, widgetFeedDataProvider);
				break;
			case WidgetSettings.LIST_ALARMS:
				delegate = new TVAlarmsRemoteViewsDelegate(appWidgetId);
				break;
			// An unrecognised list type keeps whatever delegate is already set.
			default:
				break;
		}
	}

	@Override
	public int getCount() { return delegate.getCount(); }
	
	@Override
	public long getItemId(int position) { return position; }

	@Override
	public RemoteViews getLoadingView() { return null; }

	@Override
	public RemoteViews getViewAt(int position) {
		// Positions at or past the delegate's current count return null without calling the
		// delegate.
		if (position >= getCount()) return null;
		
		return delegate.getViewAt(context, position);
	}

	@Override
	public int getViewTypeCount() { return 1; }

	/**
	 * Ids are just positions, so they shift when the data changes.
	 */
	@Override
	public boolean hasStableIds() { return false; }

	@Override
	public void onCreate() { Log.d(LOG_TAG, "onCreate"); }

	@Override
	public void onDataSetChanged() {
		int appWidgetId = delegate.getAppWidgetId();
		WidgetSettings widgetSettings = WidgetHelper.getWidgetSettings(context, appWidgetId);

		// Checking the stored setting lets a reconfigured widget switch content without a new
		// factory.
		if (delegate.getListType() != widgetSettings.listType) {
			setupDelegate(appWidgetId, widgetSettings.listType);
		}

		try {
			delegate.updateData();
		} catch (IOException e) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            widgetManager.updateAppWidget(appWidgetId, WidgetHelper.getWidgetLoadErrorView(context, appWidgetId));
		}
	}

	@Override
	public void onDestroy() { Log.d(LOG_TAG, "onDestroy"); }
	
}
