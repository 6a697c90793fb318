/*
 * Tests SplashScreenManager directly over a splash folder inside the app's files directory, with
 * no activity. The manager reads splash_screen_settings.json from that folder to decide whether a
 * splash shows and for how long, deletes files of configs whose schedule can no longer apply, and
 * downloads the settings and images from the stub server. setUp registers a Gson in SharedServices
 * before it constructs the manager. The tests change RxJava schedulers or the error handler
 * through RxJavaPlugins, and tearDown resets them so no test inherits another's hooks.
 */
package ro.ixvibex.mobile.app.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.http.FileDownloader;
import app.http.FileFetcher;
import ro.ixvibex.mobile.app.debug.DebugModeManager;
import ro.ixvibex.mobile.core.ApplicationData;
import ro.ixvibex.mobile.core.IApplicationData;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.debug.IDebugModeManager;
import stubs.server.StubServer;

/** When a splash shows and for how long, and which of its files are fetched and kept. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplashScreenManagerTest {

    private File dir;
    private SplashScreenManager manager;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        SharedServices.registerService(Gson.class, new Gson());
        dir = new File(app.getFilesDir(), "splash");
        // The manager gets resources, an inflater and its folder directly, so these tests need no
        // activity.
        manager = new SplashScreenManager(app.getResources(), LayoutInflater.from(app), dir);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void showsForItsDurationAndNotAgainWithinTheInterval() throws Exception {
        // Only a duration and an interval are set; with no schedule the config applies now.
        Files.write(new File(dir, "splash_screen_settings.json").toPath(),
                "{\"splashScreenConfigs\":[{\"durationSeconds\":4,\"minIntervalSeconds\":1800}]}".getBytes(StandardCharsets.UTF_8));
        List<View> shown = new ArrayList<>();
        int[] dismissed = {0};
        // The callbacks receive the view to show, the dismissal and an action URL; the URL handler
        // does nothing, since no action is set.
        manager.showSplashScreen(shown::add, () -> dismissed[0]++, url -> { });
        assertEquals(1, shown.size());
        // With no action in the config, the action text stays hidden.
        assertEquals(View.GONE, shown.get(0).findViewById(ro.ixvibex.mobile.R.id.text_view_splash_action).getVisibility());

        // The main looper's clock moves only when it is idled, so the 4 s timer is still pending
        // after 3 s and fires when one more second reaches 4 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("still showing after 3 s", 0, dismissed[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("hidden after its 4 s", 1, dismissed[0]);

        // At most once every 30 minutes: the next start shows nothing and only dismisses
        manager.showSplashScreen(shown::add, () -> dismissed[0]++, url -> { });
        assertEquals(1, shown.size());
        assertEquals(2, dismissed[0]);
    }

    @Test
    public void keepsOnlyTheSettingsAndTheImagesOfUnexpiredConfigs() throws Exception {
        // Trampoline schedulers run computation and io work on the calling thread, so the deletion
        // has finished when deleteExpiredConfigurationsFiles returns.
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // The configs: one whose end date has passed, one with no valid weekdays, one that starts
        // in the future, one valid every day until a future end date, and one with no schedule.
        String settings = "{\"splashScreenConfigs\":["
                + "{\"imageFileName\":\"ended.png\",\"schedule\":{\"endDate\":\"2019-12-31\"}},"
                + "{\"imageFileName\":\"nodays.png\",\"schedule\":{\"validWeekDays\":[]}},"
                + "{\"imageFileName\":\"later.png\",\"schedule\":{\"startDate\":\"2099-01-01\"}},"
                + "{\"imageFileName\":\"current.png\",\"schedule\":{\"endDate\":\"2099-12-31\",\"validWeekDays\":[1,2,3,4,5,6,7]}},"
                + "{\"imageFileName\":\"always.png\"}]}";
        Files.write(new File(dir, "splash_screen_settings.json").toPath(), settings.getBytes(StandardCharsets.UTF_8));
        // stray.png belongs to no config, so it is expected to be deleted as well.
        for (String name : new String[]{"ended.png", "nodays.png", "later.png", "current.png", "always.png", "stray.png"}) {
            assertTrue(new File(dir, name).createNewFile());
        }

        manager.deleteExpiredConfigurationsFiles();

        // Kept are the configs that apply now or later, plus the settings file. Removed are the
        // ended one, the one with no weekdays and the stray file. TreeSet makes the comparison
        // independent of the order dir.list returns.
        assertEquals(new TreeSet<>(Arrays.asList("always.png", "current.png", "later.png", "splash_screen_settings.json")),
                new TreeSet<>(Arrays.asList(dir.list())));
    }

    @Test
    public void downloadsTheSettingsAndTheImagesOfUnexpiredConfigsOnly() throws Exception {
        StubServer server = StubServer.start(0, Paths.get("stubs/server/data"));
        System.setProperty("ixvibex.server", server.getBaseUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
            OkHttpClient client = new OkHttpClient();
            SharedServices.registerService(OkHttpClient.class, client);
            SharedServices.registerService(IApplicationData.class, new ApplicationData(app, preferences));
            SharedServices.registerService(IDebugModeManager.class, new DebugModeManager(preferences));
            // The lambda maps each target file to a sibling with ".part" appended.
            SharedServices.registerService(FileFetcher.class, new FileDownloader(client, f -> new File(f.getPath() + ".part")));

            // A second start during the download disposes of the first: its cancelled call reaches no one.
            List<Throwable> undelivered = new CopyOnWriteArrayList<>();
            // Errors that RxJava cannot deliver are collected here instead of going to its default
            // handler; the empty-list check below shows the disposed first run produced none.
            RxJavaPlugins.setErrorHandler(undelivered::add);
            manager.downloadActiveConfigurationsFiles();
            manager.downloadActiveConfigurationsFiles();

            File premiere = new File(dir, "splash_premiera.png");
            File weekend = new File(dir, "splash_weekend.png");
            // Polls up to 100 times at 100 ms, about ten seconds, because here the downloads run
            // on real background threads.
            for (int i = 0; i < 100 && !(premiere.exists() && weekend.exists()); i++) {
                Thread.sleep(100);
            }
            assertTrue(premiere.length() > 0);
            assertTrue("valid on weekends only, but not expired", weekend.exists());
            assertTrue(new File(dir, "splash_screen_settings.json").exists());
            assertFalse("ended in 2019", new File(dir, "splash_expirat.png").exists());
            assertFalse("a debug-only config", new File(dir, "splash_test.png").exists());
            assertEquals(List.of(), undelivered);
        } finally {
            server.stop();
            System.clearProperty("ixvibex.server");
        }
    }
}
