package ro.ixvibex.mobile.app.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import java.io.File;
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
        DateTimeZone.setDefault(DateTimeZone.forOffsetMillis((int) (day / 2 - System.currentTimeMillis() % day)));
        try {
            File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "splash");
            assertTrue(dir.mkdirs() && new File(dir, "old.png").createNewFile());
            start(launch());
            View fullScreen = main.findViewById(R.id.full_screen);
            assertEquals("nothing downloaded yet", View.GONE, fullScreen.getVisibility());
            await(() -> !new File(dir, "old.png").exists() && new File(dir, "splash_premiera.png").exists());

            comeBack();
            assertEquals(View.VISIBLE, fullScreen.getVisibility());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, main.getRequestedOrientation());
            TextView action = fullScreen.findViewById(R.id.text_view_splash_action);
            assertEquals("Vezi filmul", action.getText().toString());
            await(() -> server.getSplashImpressions("premiera") == 1);
            action.performClick();
            idle();
            Intent tab = nextStarted();
            assertEquals(server.getBaseUrl() + "/android/movie?id=5001", tab.getDataString());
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
