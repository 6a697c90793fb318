/*
 * Lists upcoming TV alarms in the widget, reading them from the shared ITvAlarmsManager on each
 * data refresh and building one row per alarm.
 */
package ro.ixvibex.mobile.widget;

import android.content.Context;
import android.widget.RemoteViews;

import java.util.List;

import ro.ixvibex.mobile.alarms.ITvAlarmsManager;
import ro.ixvibex.mobile.alarms.TvAlarm;
import ro.ixvibex.mobile.core.SharedServices;

public class TVAlarmsRemoteViewsDelegate extends RemoteViewsFactoryDelegate {

    /**
     * Null until the first updateData, so getCount reports 0 before then.
     */
    private List<TvAlarm> tvAlarms = null;

    public TVAlarmsRemoteViewsDelegate(int appWidgetId) {
        super(appWidgetId, WidgetSettings.LIST_ALARMS);
    }

    @Override
    public int getCount() {
        return tvAlarms == null ? 0 : tvAlarms.size();
    }

    @Override
    public RemoteViews getViewAt(Context context, int position) {
        return WidgetHelper.getAlarmView(context, tvAlarms.get(position));
    }

    @Override
    public void updateData() {
        ITvAlarmsManager manager = SharedServices.getService(ITvAlarmsManager.class);
        tvAlarms = manager.getNextAlarms();
    }
}
