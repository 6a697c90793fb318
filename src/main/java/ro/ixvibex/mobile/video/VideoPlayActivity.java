package ro.ixvibex.mobile.video;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.List;

import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.ads.AdSource;
import ro.ixvibex.mobile.core.ads.AdType;
import ro.ixvibex.mobile.core.ads.IAdsManager;

/**
 * Full-screen player for the URI in the launching Intent's data, optionally preceded by an
 * interstitial ad. videoPositionMillis carries the position across stop and start, the saved
 * instance state across recreation; -1 means no saved position.
 */
public class VideoPlayActivity extends Activity {

    private static final String SAVE_KEY_VIDEO_POSITION = "videoPosition";
    private PlayerView playerView;
    private ExoPlayer player;
    private long videoPositionMillis;
    /** Indicates whether the activity is just starting and should show the interstitial ad (if available). */
    private boolean firstStart;
    /** Indicates whether the video should start when the interstitial ad is closed. */
    private boolean resumeVideoAfterAdClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_view);

        playerView = findViewById(R.id.playerView);
        playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                setSystemUiVisibility(visibility == View.VISIBLE);
            }
        });
        setSystemUiVisibility(true);

        // Restore the video position, if available.
        if (savedInstanceState == null) {
            videoPositionMillis = -1L;
        } else {
            videoPositionMillis = savedInstanceState.getLong(SAVE_KEY_VIDEO_POSITION, -1L);
        }
        // Only set here, so the ad is offered once per activity instance; a recreated activity,
        // such as after rotation, offers it again.
        firstStart = true;
        resumeVideoAfterAdClose = false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        boolean adShown = false;
        if (firstStart) {
            firstStart = false;
            adShown = showInterstitialAdThenStartPlayer();
        }
        // resumeVideoAfterAdClose lets the ad-close callback start playback; onStop clears it, so
        // a callback arriving after the activity stopped does not create a player.
        if (adShown) {
            // Video playback will start after the user dismisses the interstitial ad.
            resumeVideoAfterAdClose = true;
        } else {
            // No interstitial ad to show, video playback will start now.
            initPlayer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        if (player != null) {
            // Read before destroyPlayer() sets player to null, so the next onStart resumes here.
            videoPositionMillis = player.getCurrentPosition();
        }
        destroyPlayer();
        resumeVideoAfterAdClose = false;
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Before API 28 this runs before onStop, while the player still holds the position.
        outState.putLong(SAVE_KEY_VIDEO_POSITION, player != null ? player.getCurrentPosition() : videoPositionMillis);
    }

    @SuppressWarnings("deprecation")
    private void setSystemUiVisibility(boolean visible) {
        // Hidden controls add HIDE_NAVIGATION; visible controls use the same set without it, so
        // the status bar stays hidden either way.
        int flags = !visible ? View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        playerView.setSystemUiVisibility(flags);
    }

    /**
     * Shows the interstitial ad.
     *
     * @return {@code true} if the interstitial ad is available, {@code false} if not.
     */
    private boolean showInterstitialAdThenStartPlayer() {
        // GOOGLE is checked first; HUAWEI is only considered when Google interstitials are
        // disabled, not when they are enabled but unloaded.
        final IAdsManager adsManager = SharedServices.getService(IAdsManager.class);
        if (adsManager.isAdsEnabled(AdSource.GOOGLE, AdType.INTERSTITIAL)) {
            final AdSource adSource = AdSource.GOOGLE;
            if (adsManager.isInterstitialAdLoaded(adSource)) {
                adsManager.showInterstitialAd(this, adSource, () -> {
                    if (resumeVideoAfterAdClose) {
                        initPlayer();
                    }
                });
                return true;
            }
        } else  if (adsManager.isAdsEnabled(AdSource.HUAWEI, AdType.INTERSTITIAL)) {
            final AdSource adSource = AdSource.HUAWEI;
            if (adsManager.isInterstitialAdLoaded(adSource)) {
                adsManager.showInterstitialAd(this, adSource, () -> {
                    if (resumeVideoAfterAdClose) {
                        initPlayer();
                    }
                });
                return true;
            }
        }
        return false;
    }

    private void initPlayer() {
        // Releases any previous player first, so repeated calls keep at most one.
        destroyPlayer();

        final Context context = getApplicationContext();
        final MediaItem mediaItem = MediaItem.fromUri(getIntent().getData());
        playerView.setKeepScreenOn(true);
        player = new ExoPlayer.Builder(context).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                playerView.setKeepScreenOn(playWhenReady);
            }
        });
        player.setPlayWhenReady(true);
        playerView.setPlayer(player);
        if (videoPositionMillis != -1L) {
            player.setMediaItem(mediaItem, videoPositionMillis);
            player.prepare();
        } else {
            player.setMediaItem(mediaItem);
            player.prepare();
        }
    }

    private void destroyPlayer() {
        // Detached from the view before release, so the view does not hold the released player.
        playerView.setPlayer(null);
        if (player != null) {
            player.release();
            player = null;
        }
        playerView.setKeepScreenOn(false);
    }

}
