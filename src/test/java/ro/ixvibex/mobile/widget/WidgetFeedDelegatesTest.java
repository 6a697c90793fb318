package ro.ixvibex.mobile.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import app.http.ApiClient;

import com.google.gson.Gson;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;
import ro.ixvibex.mobile.utils.TimeUtils;
import ro.ixvibex.mobile.widget.model.Movie;
import ro.ixvibex.mobile.widget.model.TVShow;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetFeedDelegatesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0, Paths.get("stubs/server/data"));
        System.setProperty("ixvibex.server", server.getBaseUrl());
        OkHttpClient httpClient = new OkHttpClient();
        SharedServices.registerService(Picasso.class, new Picasso.Builder(context).downloader(new OkHttp3Downloader(httpClient)).build());
        // No TV provider chosen: no channel has logical numbers.
        SharedServices.registerService(ITvChannelsManager.class, (ITvChannelsManager) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {ITvChannelsManager.class}, (proxy, method, args) -> null));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The system asks a RemoteViewsFactory for rows off the main thread, where Picasso may load synchronously. */
    private View row(RemoteViewsFactoryDelegate delegate, int position) throws Exception {
        RemoteViews views = Executors.newSingleThreadExecutor().submit(() -> delegate.getViewAt(context, position)).get();
        return views.apply(context, new FrameLayout(context));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void cinemaRowsComeFromTheServersFeed() throws Exception {
        CinemaTVWidgetFeed feed = new ApiClient(gson, new OkHttpClient())
                .fetch(IxvibexUrls.getWidgetFeedUrl("01.05.2024", "1", "1,3"), CinemaTVWidgetFeed.class);
        // The TV parts of the feed carry the keys the TV delegates read.
        assertEquals("Canal Unu", feed.getTvSchedule()[0].getChannel().getName());
        for (TVShow show : feed.getTvSchedule()[0].getSchedule()) {
            assertTrue(show.getScheduleTimestamp() > 0);
            assertTrue(show.getMovie() != null ? show.getMovie().getTitle() != null : show.getNotMovieShow().getTitle() != null);
        }
        assertNotNull(feed.getTvMoviesSchedule()[0].getShow().getMovie().getUrl());
        assertNotNull(feed.getTvMoviesSchedule()[0].getChannel().getId());

        CinemaMoviesListRemoteViewsDelegate delegate = new CinemaMoviesListRemoteViewsDelegate(7, () -> feed);
        delegate.updateData();
        // Movies 5001 (premiera), 5003 (avanpremiera) and 5004 play in city 1.
        assertEquals(3, delegate.getCount());
        Movie premiere = feed.getCinemaMovies()[0];
        View row = row(delegate, 0);
        assertEquals(premiere.getTitle(), text(row, R.id.showTitle));
        assertEquals(premiere.getYear() + ", " + premiere.getCountry(), text(row, R.id.showDetails1));
        assertEquals(premiere.getGenre() + ", " + premiere.getDistribution(), text(row, R.id.showDetails2));
        assertEquals(View.VISIBLE, row.findViewById(R.id.showTagIcon).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.showPoster).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.liveShowProgress).getVisibility());
        assertEquals(View.GONE, row(delegate, 2).findViewById(R.id.showTagIcon).getVisibility());
    }

    @Test
    public void tvMoviesListKeepsMoviesStartedAtMostHalfAnHourAgo() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        CinemaTVWidgetFeed feed = gson.fromJson("{\"tvMoviesSchedule\": ["
                + "{\"show\": {\"scheduleTimestamp\": " + (now - 1900) + ", \"movie\": {\"title\": \"Old\"}}, \"channel\": {\"id\": \"3\", \"name\": \"Cinema Plus\"}},"
                + "{\"show\": {\"scheduleTimestamp\": " + (now - 1700) + ", \"movie\": {\"title\": \"Started\", \"genre\": \"Dramă\", \"distribution\": \"Ana Pop\"}}, \"channel\": {\"id\": \"3\", \"name\": \"Cinema Plus\"}},"
                + "{\"show\": {\"scheduleTimestamp\": " + (now + 3600) + ", \"movie\": {\"title\": \"Later\"}}, \"channel\": {\"id\": \"6\", \"name\": \"Film Clasic\"}}]}",
                CinemaTVWidgetFeed.class);
        TVMoviesFeedListRemoteViewsDelegate delegate = new TVMoviesFeedListRemoteViewsDelegate(7, () -> feed);
        delegate.updateData();

        assertEquals(2, delegate.getCount());
        View row = row(delegate, 0);
        assertEquals("Started", text(row, R.id.showTitle));
        assertEquals(context.getString(R.string.widget_tv_show_info, TimeUtils.timeHHMMForSeconds((int) (now - 1700)), "Cinema Plus"),
                text(row, R.id.showDetails1));
        assertEquals("Dramă, Ana Pop", text(row, R.id.showDetails2));
        assertEquals(View.GONE, row.findViewById(R.id.showPoster).getVisibility());
        assertEquals("Later", text(row(delegate, 1), R.id.showTitle));
    }

    @Test
    public void tvScheduleListShowsEachChannelsCurrentAndNextShow() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        CinemaTVWidgetFeed feed = gson.fromJson("{\"tvSchedule\": ["
                + "{\"channel\": {\"id\": \"1\", \"name\": \"Canal Unu\"}, \"schedule\": ["
                + "{\"scheduleTimestamp\": " + (now - 3600) + ", \"notMovieShow\": {\"title\": \"Past\"}},"
                + "{\"scheduleTimestamp\": " + (now - 600) + ", \"notMovieShow\": {\"title\": \"Current\", \"details\": \"Live news\"}},"
                + "{\"scheduleTimestamp\": " + (now + 600) + ", \"movie\": {\"title\": \"Next movie\", \"year\": \"1999\"}},"
                + "{\"scheduleTimestamp\": " + (now + 1800) + ", \"notMovieShow\": {\"title\": \"Later\"}}]},"
                + "{\"channel\": {\"id\": \"2\", \"name\": \"Știri 24\"}, \"schedule\": ["
                + "{\"scheduleTimestamp\": " + (now + 1200) + ", \"notMovieShow\": {\"title\": \"Only\"}}]},"
                + "{\"channel\": {\"id\": \"4\", \"name\": \"Sport Arena\"}, \"schedule\": []}]}",
                CinemaTVWidgetFeed.class);
        TVScheduleFeedListRemoteViewsDelegate delegate = new TVScheduleFeedListRemoteViewsDelegate(7, () -> feed);
        delegate.updateData();

        assertEquals(3, delegate.getCount());
        // The running show: live tag and the share of its slot gone by, 600 of 1200 seconds.
        View current = row(delegate, 0);
        assertEquals("Current", text(current, R.id.showTitle));
        assertEquals(View.VISIBLE, current.findViewById(R.id.showTagIcon).getVisibility());
        assertEquals(View.GONE, current.findViewById(R.id.showDetails2).getVisibility());
        assertEquals(50, ((ProgressBar) current.findViewById(R.id.liveShowProgress)).getProgress());
        // Not started yet: no tag, no progress, the movie's details.
        View next = row(delegate, 1);
        assertEquals("Next movie", text(next, R.id.showTitle));
        assertEquals(View.GONE, next.findViewById(R.id.showTagIcon).getVisibility());
        assertEquals(View.GONE, next.findViewById(R.id.liveShowProgress).getVisibility());
        assertEquals("1999, ", text(next, R.id.showDetails2));
        // A channel whose first show has not started gives that show alone.
        assertEquals("Only", text(row(delegate, 2), R.id.showTitle));
    }
}
