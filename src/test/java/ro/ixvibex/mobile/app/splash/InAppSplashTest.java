/*
 * Drives the splash shown inside the main screen through MainScreenHarness, whose stub server
 * serves the splash settings and images and counts impressions. The test moves Joda's default time
 * zone so that local time is about noon, which makes the served splash's time-of-day window
 * independent of when the test runs, and restores the zone in finally. A first main screen shows
 * the bundled image and downloads the served files in the background. A second main screen shows
 * the downloaded splash, whose action opens a custom tab, and coming back within the splash's
 * interval shows nothing.
 */
package ro.ixvibex.mobile.app.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.app.mainscreen.MainScreenHarness;

/** The splash the server schedules, shown in the main screen when the user comes back to the app. */
@RunWith(RobolectricTestRunner.class)
public class InAppSplashTest extends MainScreenHarness {

    /**
     * Takes the activity through pause, stop, new intent, restart and resume without destroying
     * it, as when a user returns to a running app, then runs pending main-looper work.
     */
    private void comeBack() {
        controller.pause().stop();
        controller.newIntent(launch());
        controller.restart().resume();
        idle();
    }

    @Test
    public void downloadedSplashShowsByItsScheduleAndIntervalAndItsButtonOpensAChromeTab() throws Exception {
        // Noon where the phone is: the "premiera" splash runs from 06:00 to midnight
        DateTimeZone zone = DateTimeZone.getDefault();
        long day = TimeUnit.DAYS.toMillis(1);
        // The offset is half a day minus the milliseconds since UTC midnight, so local time
        // becomes noon. At 03:00 UTC the elapsed part is 3 h and the offset is +9 h, giving 12:00;
        // at 20:00 UTC the offset is −8 h. The value stays within ±12 hours, so the int cast fits.
        DateTimeZone.setDefault(DateTimeZone.forOffsetMillis((int) (day / 2 - System.currentTimeMillis() % day)));
        try {
            File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "splash");
            // A stale file in the splash folder, which the download must remove.
            assertTrue(dir.mkdirs() && new File(dir, "old.png").createNewFile());
            start(launch());
            // Nothing downloaded yet: the bundled splash, for four seconds
            View fullScreen = main.findViewById(R.id.full_screen);
            assertEquals(View.VISIBLE, fullScreen.getVisibility());
            ImageView image = fullScreen.findViewById(R.id.splash_screen_image);
            assertEquals(R.drawable.ic_project_name, shadowOf(image.getDrawable()).getCreatedFromResId());
            // Four seconds of looper time is the bundled splash's duration; after it the view is
            // hidden and emptied of its children.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertEquals(View.GONE, fullScreen.getVisibility());
            assertEquals(0, ((ViewGroup) fullScreen).getChildCount());
            // The download runs in the background, so the test waits until the stale file is gone
            // and the served image is there.
            await(() -> !new File(dir, "old.png").exists() && new File(dir, "splash_premiera.png").exists());

            // The next main screen shows the downloaded one
            controller.pause().stop().destroy();
            start(launch());
            fullScreen = main.findViewById(R.id.full_screen);
            assertEquals(View.VISIBLE, fullScreen.getVisibility());
            // The screen is held in portrait while the splash shows; dismissing it returns to the
            // user's orientation, as checked below.
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, main.getRequestedOrientation());
            TextView action = fullScreen.findViewById(R.id.text_view_splash_action);
            assertEquals("Vezi filmul", action.getText().toString());
            // The server counts one impression of "premiera" once the splash has been shown.
            await(() -> server.getSplashImpressions("premiera") == 1);
            action.performClick();
            idle();
            Intent tab = nextStarted();
            assertEquals(server.getBaseUrl() + "/android/movie?id=5001", tab.getDataString());
            // The session extra shows that the intent was built as a custom tab, not as a plain
            // view intent.
            assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
            assertEquals(View.GONE, fullScreen.getVisibility());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, main.getRequestedOrientation());

            // Not again within its ten-minute interval
            comeBack();
            assertEquals(View.GONE, fullScreen.getVisibility());
        } finally {
            DateTimeZone.setDefault(zone);
        }
    }
}
