/*
 * Sets the ixvibex.server property to the running server's base URL and then drives the launch by
 * hand. The splash's recorded intent builds the main activity, any permission request is answered,
 * and the main looper is idled past both splashes before the views are read and drawn.
 */
package ro.ixvibex.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import ro.ixvibex.mobile.app.SplashActivity;
import ro.ixvibex.mobile.app.mainscreen.IxvibexMainActivity;
import stubs.server.StubServer;

/**
 * The README's start command: the host's part and no more. Starts the stand-in server, launches
 * SplashActivity under Robolectric, lets the splash time pass and, with the main screen open,
 * prints what it shows and saves a screenshot to target/app-start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0, Paths.get("stubs/server/data"));
        // Set before any activity is built, so that code run while they are created can read it.
        System.setProperty("ixvibex.server", server.getBaseUrl());
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            // Robolectric's main looper is paused, so the splash's delayed launch runs only when
            // its clock is advanced by SPLASH_DURATION.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_DURATION));
            // Robolectric records started activities instead of starting them, so the recorded
            // intent is replayed into a new activity controller.
            Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            IxvibexMainActivity main = Robolectric.buildActivity(IxvibexMainActivity.class, launch).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
            if (request != null) {
                // A fresh int array is all zeros and PERMISSION_GRANTED is 0, so every requested
                // permission is granted.
                main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
            }
            // the in-app splash the main screen opens with shows for four seconds
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

            WebView webView = main.findViewById(R.id.webView);
            System.out.println("Activity: " + main.getClass().getName());
            System.out.println("Web view loaded: " + shadowOf(webView).getLastLoadedUrl());
            System.out.println("Action bar title: " + main.getSupportActionBar().getTitle());

            View screen = main.getWindow().getDecorView();
            // With NATIVE graphics mode, the draw below renders real pixels into this ARGB bitmap,
            // which is sized to the laid-out decor view.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The target folder must already exist, because FileOutputStream creates no folders;
            // try-with-resources closes the stream.
            try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/app-start.png");
        } finally {
            // The server stops even when the launch or a view lookup throws.
            server.stop();
        }
    }
}
