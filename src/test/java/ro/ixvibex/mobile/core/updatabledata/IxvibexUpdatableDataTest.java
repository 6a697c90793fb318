/*
 * Checks how the service from IxvibexUpdatableData.createUpdatableDataService gets its data sets.
 * A stored file that does not parse gives way to the bundled default. A city with an unparsable
 * coordinate is skipped when ApplicationData picks the nearest city. updateAllData fetches from a
 * local StubServer and writes the copy through DataFileStore. The tests run under a plain
 * Application, so setUp registers one shared Gson, OkHttpClient and ApiClient in SharedServices.
 * The server test points the app at the stub through the ixvibex.server system property.
 */
package ro.ixvibex.mobile.core.updatabledata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Application;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;

import app.http.ApiClient;
import okhttp3.OkHttpClient;
import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.core.ApplicationData;
import ro.ixvibex.mobile.core.ApplicationInitData;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.location.City;
import ro.ixvibex.mobile.core.tv.TVChannelsResponse;
import storage.DataFileStore;
import stubs.server.StubServer;

/**
 * The updatable data: stored files first, the bundled defaults when a stored file is missing or
 * does not parse, and fresh copies from the server stored for the next start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IxvibexUpdatableDataTest {

    private Application context;
    private SharedPreferences preferences;
    /**
     * Only the server test sets this field. tearDown uses null to tell whether there is a server
     * to stop and a property to clear.
     */
    private StubServer server;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        OkHttpClient client = new OkHttpClient();
        SharedServices.registerService(Gson.class, gson);
        SharedServices.registerService(OkHttpClient.class, client);
        SharedServices.registerService(ApiClient.class, new ApiClient(gson, client));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
            System.clearProperty("ixvibex.server");
        }
    }

    @Test
    public void missingOrBrokenStoredFilesFallBackToTheBundledDefaults() {
        // Only the cities file is given broken JSON, and nothing is written here for the other two
        // ids. The three reads below therefore cover a file that does not parse and files that are
        // missing.
        DataFileStore.writeString(context, IxvibexUpdatableData.DATA_ID_CITIES, "{not json");

        IUpdatableDataService service = IxvibexUpdatableData.createUpdatableDataService(context, preferences);

        City[] cities = service.getData(IxvibexUpdatableData.DATA_ID_CITIES, City[].class);
        assertTrue(cities.length > 0);
        TVChannelsResponse channels = service.getData(IxvibexUpdatableData.DATA_ID_TV_CHANNELS, TVChannelsResponse.class);
        assertTrue(channels.getChannels().length > 0);
        // Checks that the channel data read here has a non-null logical-number map for the first
        // channel, not just that channels are present.
        assertNotNull(channels.getChannels()[0].getProvidersLogicalNumbersMap());
        ApplicationInitData initData = service.getData(IxvibexUpdatableData.DATA_ID_INIT_APP, ApplicationInitData.class);
        assertTrue(initData.getDomainWhitelist().length > 0);
    }

    @Test
    public void aCityWhoseCoordinatesDoNotParseIsLeftOutOfTheNearestCityChoice() {
        // Cluj-Napoca has no latitude: only Turda, which has both, is measured
        DataFileStore.writeString(context, IxvibexUpdatableData.DATA_ID_CITIES, "[{\"id\":\"2\",\"name\":\"Cluj-Napoca\",\"latitude\":\"\",\"longitude\":\"23.6236\"},"
                + "{\"id\":\"5\",\"name\":\"Turda\",\"latitude\":\"46.5667\",\"longitude\":\"23.7833\"}]");
        SharedServices.registerService(IUpdatableDataService.class, IxvibexUpdatableData.createUpdatableDataService(context, preferences));
        // The stored city id is set to "-1" so the favourite city has to come from the location
        // seeded below.
        preferences.edit().putString(context.getString(R.string.cinemaScheduleCityPreferenceKey), "-1").commit();
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        // The fix 46.77, 23.62 matches the first city's longitude, but that city's latitude is an
        // empty string. Only the second city, id "5", has both coordinates, so it is the one
        // chosen.
        location.setLatitude(46.77);
        location.setLongitude(23.62);
        location.setTime(System.currentTimeMillis());
        shadowOf(context.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        assertEquals("5", new ApplicationData(context, preferences).getFavoriteCityId());
    }

    @Test
    public void updateStoresTheServersCopy() throws InterruptedException {
        // Port 0 lets the stub server pick a free port, and its responses come from the
        // stubs/server/data directory.
        server = StubServer.start(0, Paths.get("stubs/server/data"));
        System.setProperty("ixvibex.server", server.getBaseUrl());
        IUpdatableDataService service = IxvibexUpdatableData.createUpdatableDataService(context, preferences);

        service.updateAllData();
        // updateAllData returns before the file is written. The loop polls every 10 ms, up to 500
        // times (about five seconds), and idles the main looper so callbacks posted there can run.
        for (int i = 0; i < 500 && DataFileStore.readString(context, IxvibexUpdatableData.DATA_ID_CITIES) == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        String stored = DataFileStore.readString(context, IxvibexUpdatableData.DATA_ID_CITIES);
        assertNotNull(stored);
        // The stored copy and the service's answer have the same city count, so getData now reads
        // what the update wrote.
        assertEquals(new Gson().fromJson(stored, City[].class).length,
                service.getData(IxvibexUpdatableData.DATA_ID_CITIES, City[].class).length);
        // The server's request log must include the initApp endpoint, not only the cities data.
        assertTrue(server.getRequests().toString().contains("/api/initApp"));
    }
}
