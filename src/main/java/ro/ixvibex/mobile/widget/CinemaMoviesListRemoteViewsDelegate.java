/*
 * Supplies the widget's cinema movie rows: updateData pulls the shared feed and keeps its movie
 * array, and getCount and getViewAt read that array until the next update.
 */
package ro.ixvibex.mobile.widget;

import android.content.Context;
import android.widget.RemoteViews;

import java.io.IOException;

import ro.ixvibex.mobile.widget.model.Movie;

public class CinemaMoviesListRemoteViewsDelegate extends RemoteViewsFactoryDelegate {

    private final IWidgetFeedDataProvider widgetFeedDataProvider;
    private Movie[] movies;

    public CinemaMoviesListRemoteViewsDelegate(int appWidgetId, IWidgetFeedDataProvider widgetFeedDataProvider) {
        super(appWidgetId, WidgetSettings.LIST_CINEMA);
        this.widgetFeedDataProvider = widgetFeedDataProvider;
    }

    @Override
    public int getCount() {
        if (movies == null) {
            return 0;
        } else {
            return movies.length;
        }
    }

    @Override
    public RemoteViews getViewAt(Context context, int position) {
        // Position is expected below getCount; IxvibexWidgetRemoteViewsFactory.getViewAt returns
        // null for larger positions before reaching this call.
        return WidgetHelper.getCinemaMovieView(context, movies[position]);
    }

    @Override
    public void updateData() throws IOException {
        CinemaTVWidgetFeed cinemaTVWidgetFeed = widgetFeedDataProvider.getWidgetFeed();
        // A null feed clears the array, so getCount returns 0 instead of showing movies from an
        // earlier update.
        if (cinemaTVWidgetFeed == null) {
            movies = null;
        } else {
            movies = cinemaTVWidgetFeed.getCinemaMovies();
        }
    }
}
