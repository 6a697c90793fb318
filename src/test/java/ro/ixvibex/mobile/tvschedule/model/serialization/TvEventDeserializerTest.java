/*
 * Serves the checked-in stub data over a local HTTP server for each test and points the app's URL
 * building at it through a system property. The test then parses a channel schedule with a Gson
 * configured like the application's. It checks how TvEventDeserializer splits the feed into shows,
 * movies and ad frames, and how each event's start and end are derived.
 */
package ro.ixvibex.mobile.tvschedule.model.serialization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.http.ApiClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import java.nio.file.Paths;

import okhttp3.OkHttpClient;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.core.ads.IxvibexAdParams;
import ro.ixvibex.mobile.tvschedule.model.Movie;
import ro.ixvibex.mobile.tvschedule.model.TvChannelSchedule;
import ro.ixvibex.mobile.tvschedule.model.TvEvent;
import ro.ixvibex.mobile.utils.TimeUtils;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TvEventDeserializerTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks for any free port, which is why the base URL is read back from the server
        // instead of being fixed.
        server = StubServer.start(0, Paths.get("stubs/server/data"));
        // Set before the schedule URL is built in the test, so that URL points at this server.
        System.setProperty("ixvibex.server", server.getBaseUrl());
    }

    @After
    public void stopServer() {
        // Stopped after each test, so each test starts its own server on a fresh port.
        server.stop();
    }

    @Test
    public void readsTheServersChannelScheduleIntoShowsMoviesAndAds() throws Exception {
        // The adapters IxvibexBaseApplication and IxvibexMobileApplication register.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, (JsonDeserializer<DateTime>) (json, type, context) -> TimeUtils.parseApiDate(json.getAsString()))
                .registerTypeAdapter(TvEvent.class, new TvEventDeserializer())
                .create();
        // ApiClient fetches the URL and parses the body with this Gson, so every DateTime goes
        // through parseApiDate and every TvEvent through the deserializer.
        TvChannelSchedule[] schedules = new ApiClient(gson, new OkHttpClient())
                .fetch(IxvibexUrls.getTvChannelScheduleApiUrl("1", "2024-05-01"), TvChannelSchedule[].class);

        assertEquals(1, schedules.length);
        assertEquals("Canal Unu", schedules[0].getTvChannel().getName());
        TvEvent[] events = schedules[0].getTvEvents();
        // The stub data holds twelve events for channel 1 on the day asked for.
        assertEquals(12, events.length);

        // 07:00 in Bucharest (UTC+3) on the day asked for; each show lasts until the next starts.
        TvEvent first = events[0];
        // Instants are compared as milliseconds, so the zone each DateTime carries does not
        // matter.
        assertEquals(new DateTime("2024-05-01T04:00:00Z").getMillis(), first.getTvEventData().getStartDate().getMillis());
        assertEquals(events[1].getTvEventData().getStartDate().getMillis(), first.getTvEventData().getEndDate().getMillis());
        assertEquals("1", first.getTvEventData().getChannelId());
        assertTrue(first.getTvEventData().isLive());
        assertEquals("Bună dimineața", first.getTitle());
        assertNull(first.getMovie());
        assertNull(first.getAds());
        // Season and episode come through as strings, not numbers.
        assertEquals("3", events[1].getTvEventData().getSeason());
        assertEquals("12", events[1].getTvEventData().getEpisode());
        assertTrue(events[2].getTvEventData().isReplay());

        // A show without "movieId" is a TvShow; its in-house frame becomes one Ixvibex ad.
        TvEvent teleshopping = events[5];
        assertEquals("Oferte speciale.", teleshopping.getTvShow().getDescription());
        assertEquals(1, teleshopping.getAds().length);
        // The frame's ad is placed before the show and is visible.
        assertEquals(IxvibexAdParams.Position.BEFORE, teleshopping.getAds()[0].getParams().getPosition());
        assertTrue(teleshopping.getAds()[0].getParams().isVisible());

        // "movieId" makes it a Movie, whose id is the movie's, not the broadcast's.
        TvEvent movieEvent = events[8];
        Movie movie = movieEvent.getMovie();
        assertNull(movieEvent.getTvShow());
        assertEquals(movie.getTitle(), movieEvent.getTitle());
        // The movie's URL ends with the movie's own id, and the next line requires that id to
        // differ from the broadcast event's id.
        assertTrue(movie.getUrl().endsWith("id=" + movie.getId()));
        assertNotEquals(String.valueOf(movieEvent.getTvEventData().getId()), movie.getId());
        assertFalse(movie.getYear().isEmpty());
        assertTrue(movie.getCategories().length > 0);
        assertTrue(movie.getCredits().getCast().length > 0);
        // getCategoriesString joins the categories with a comma and a space, so splitting it back
        // must give the same array in the same order.
        assertArrayEquals(movie.getCategories(), movie.getCategoriesString().split(", "));
    }
}
