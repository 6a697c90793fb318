/*
 * Base for list-content strategies: records the widget id and list type it serves, which the
 * factory compares with saved settings, and requires subclasses to reload data, report a count and
 * build rows.
 */
package ro.ixvibex.mobile.widget;

import android.content.Context;
import android.widget.RemoteViews;

import java.io.IOException;

public abstract class RemoteViewsFactoryDelegate {
    protected int appWidgetId;
    protected int listType;

    protected RemoteViewsFactoryDelegate(int appWidgetId, int listType) {
        this.appWidgetId = appWidgetId;
        this.listType = listType;
    }

    public int getAppWidgetId() {
        return appWidgetId;
    }

    public int getListType() {
        return listType;
    }

    public abstract int getCount();

    public abstract RemoteViews getViewAt(Context context, int position);

    /**
     * Called on each data refresh, before getCount and getViewAt reflect new data.
     */
    public abstract void updateData() throws IOException;
}
