/*
 * Checks that a tapped mp4 link in the main screen's WebView and a call to openVideoPlayer each
 * start VideoPlayActivity with the video URL as its data. It then drives that activity through
 * stop, resume and recreation, and checks that the ExoPlayer is dropped on stop and rebuilt at the
 * same item and position.
 */
package ro.ixvibex.mobile.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.app.mainscreen.MainScreenHarness;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.ads.AdSource;
import ro.ixvibex.mobile.core.ads.AdType;
import ro.ixvibex.mobile.core.ads.IAdsManager;

/** The page's openVideoPlayer and the site's mp4 links open the player, which keeps its position. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest extends MainScreenHarness {

    private static Intent nextVideoIntent(String url) {
        // Runs the main looper first, so any start the main screen posted has happened before the
        // next started activity is read.
        idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Uri.parse(url), next.getData());
        return next;
    }

    private static Player player(ActivityController<VideoPlayActivity> video) {
        return ((PlayerView) video.get().findViewById(R.id.playerView)).getPlayer();
    }

    @Test
    public void videoPlaysAfterTheInterstitialTryAndKeepsItsPosition() {
        start(launch());
        String link = server.getBaseUrl() + "/android/video?id=7&format=mp4";
        WebView webView = main.findViewById(R.id.webView);
        // A true result means the WebView client takes the link itself instead of loading it in
        // the page.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        nextVideoIntent(link);
        String url = server.getBaseUrl() + "/android/trailer?format=mp4";
        phone().openVideoPlayer(url);
        Intent intent = nextVideoIntent(url);

        // The main screen asked the ads stand-in for an interstitial: none loads, so the video starts at once.
        IAdsManager adsManager = SharedServices.getService(IAdsManager.class);
        assertTrue(adsManager.isAdsEnabled(AdSource.GOOGLE, AdType.INTERSTITIAL));
        assertFalse(adsManager.isInterstitialAdLoaded(AdSource.GOOGLE));
        // setup runs create, start and resume, so the player exists by the time it is read.
        ActivityController<VideoPlayActivity> video = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        Player player = player(video);
        assertEquals(Uri.parse(url), player.getCurrentMediaItem().localConfiguration.uri);
        assertTrue(player.getPlayWhenReady());
        // The position set here must survive both the stop and start cycle and the recreation
        // below.
        player.seekTo(5000);

        video.pause().stop();
        // After stop the view holds no player, so the position seen after resume must come from
        // state the activity kept.
        assertNull(player(video));
        video.start().resume();
        assertEquals(5000, player(video).getCurrentPosition());

        // recreate destroys the activity and builds a new one from its saved instance state, so
        // the URL and the position have to come back from that state.
        video.recreate();
        assertEquals(Uri.parse(url), player(video).getCurrentMediaItem().localConfiguration.uri);
        assertEquals(5000, player(video).getCurrentPosition());
        video.pause().stop().destroy();
    }
}
