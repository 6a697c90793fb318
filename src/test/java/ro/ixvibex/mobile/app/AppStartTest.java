/*
 * Both tests run on MainScreenHarness, which supplies the server, start, the web view and the
 * loaded URL. The first test follows the splash into the main screen and waits for its start-up
 * requests. The second seeds preferences from an older install and reruns Application.onCreate to
 * exercise the favourite-channel upgrade.
 */
package ro.ixvibex.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ro.ixvibex.mobile.IxvibexUrls;
import androidx.work.WorkManager;

import ro.ixvibex.mobile.app.mainscreen.IxvibexMainActivity;
import ro.ixvibex.mobile.app.mainscreen.MainScreenHarness;
import ro.ixvibex.mobile.core.AppUtils;

/**
 * The start as a phone does it: the application, the launcher splash, then the main screen
 * loading its start page from the (stand-in) server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends MainScreenHarness {

    @Test
    public void splashOpensTheMainScreenWhichLoadsTheStartPage() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The main looper is paused, so the splash's timer fires only after its duration is idled
        // away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_DURATION));
        assertTrue(splash.isFinishing());
        // Robolectric records started activities instead of launching them, so the intent is
        // replayed through start.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IxvibexMainActivity.class.getName(), next.getComponent().getClassName());

        start(next);
        assertNotNull(webView);
        assertEquals(IxvibexUrls.getIxvibexAndroidBaseUrl(), loaded());
        assertNotNull(WorkManager.getInstance(main));
        // on start: the updatable data refreshed and the favourite channels synced
        String requests = server.getRequests().toString();
        // The sync request arrives asynchronously, so the log is polled up to 100 times at 50 ms,
        // about 5 seconds, before the checks.
        for (int i = 0; i < 100 && !requests.contains("/api/favorites/sync"); i++) {
            Thread.sleep(50);
            requests = server.getRequests().toString();
        }
        // The log is the failure message, so a miss shows every request that was made.
        assertTrue(requests, requests.contains("/api/initApp") && requests.contains("/api/channels"));
        assertTrue(requests, requests.contains("/api/favorites/sync"));
    }

    @Test
    public void upgradeMovesFavouriteChannelsFromTheOldKeys() {
        IxvibexMobileApplication application = (IxvibexMobileApplication) RuntimeEnvironment.getApplication();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
        // Version code 20 and the old list "3,1,99" make this start look like an upgrade from an
        // earlier install.
        preferences.edit().putInt("appVersionCode", 20).putString("favouriteTVChannels", "3,1,99").commit();

        // Called again by hand so that the upgrade runs on the preferences just written.
        application.onCreate();

        // V1 turns the list into a set, V2 keeps the known channels in the channel list's order.
        assertEquals("1,3", preferences.getString("favouriteTVChannelsV3", null));
        assertFalse(preferences.contains("favouriteTVChannels"));
        assertFalse(preferences.contains("favouriteTVChannelsV2"));
        // Afterwards the stored version is the running app's version code.
        assertEquals(AppUtils.getAppVersionCode(application), preferences.getInt("appVersionCode", -1));
    }
}
