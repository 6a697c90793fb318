/*
 * Registers an ITvChannelsManager proxy, an AdsManager and a CompositeLoginManager in
 * SharedServices, then calls PlatformServicesInitializer.init so it can add its ad factories. The
 * tests check that a Google interstitial or banner that fails to load leaves a message under the
 * GoogleAds log tag. They also check that it never reports a loaded ad. The log is cleared after
 * init so that only messages from a test body are matched.
 */
package ro.ixvibex.mobile.google.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import ro.ixvibex.mobile.PlatformServicesInitializer;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.ads.AdData;
import ro.ixvibex.mobile.core.ads.AdSource;
import ro.ixvibex.mobile.core.ads.AdType;
import ro.ixvibex.mobile.core.ads.AdsManager;
import ro.ixvibex.mobile.core.ads.IAdView;
import ro.ixvibex.mobile.core.ads.IAdsManager;
import ro.ixvibex.mobile.core.login.CompositeLoginManager;
import ro.ixvibex.mobile.core.login.ICompositeLoginManager;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;

/**
 * The GOOGLE ads factory as PlatformServicesInitializer registers it: the Mobile Ads stand-in
 * loads no ad and reports each failure through the callbacks the factory registers, so nothing
 * waits on an ad that will not come.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GoogleAdsFactoryTest {

    private Context context;
    private IAdsManager adsManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // No TV provider selected: every ITvChannelsManager call answers null.
        SharedServices.registerService(ITvChannelsManager.class, (ITvChannelsManager) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ITvChannelsManager.class}, (proxy, method, args) -> null));
        adsManager = new AdsManager(PreferenceManager.getDefaultSharedPreferences(context));
        SharedServices.registerService(IAdsManager.class, adsManager);
        SharedServices.registerService(ICompositeLoginManager.class, new CompositeLoginManager());
        PlatformServicesInitializer.init(context);
        ShadowLog.clear();
    }

    @Test
    public void failedInterstitialLeavesNothingToShowAndShowRunsTheCloseActionAtOnce() {
        adsManager.configureInterstitialAd(new AdData<>(AdSource.GOOGLE, AdType.INTERSTITIAL, "/1234/interstitial"));
        // The failure callback reaches the main looper, so it is idled before the log and the
        // loaded state are checked.
        ShadowLooper.idleMainLooper();

        assertTrue(logged("Interstitial ad failed to load"));
        assertFalse(adsManager.isInterstitialAdLoaded(AdSource.GOOGLE));
        boolean[] closed = {false};
        // With nothing loaded, the close action has already run when showInterstitialAd returns.
        // The one-element array lets the lambda set the flag.
        adsManager.showInterstitialAd(null, AdSource.GOOGLE, () -> closed[0] = true);
        assertTrue(closed[0]);
    }

    @Test
    public void failedBannerIsLoggedAndNeverSignalsLoaded() {
        boolean[] loaded = {false};
        IAdView adView = adsManager.createBannerAdView(context, new AdData<>(AdSource.GOOGLE, AdType.BANNER_LARGE, "/1234/banner"),
                () -> loaded[0] = true);
        // Loading is started explicitly here; creating the view alone is not what the test checks.
        adView.loadAd();
        ShadowLooper.idleMainLooper();

        assertTrue(logged("Banner ad failed to load"));
        assertFalse(loaded[0]);
    }

    private static boolean logged(String text) {
        // Messages are matched by prefix, so text after the fixed phrase, such as error details,
        // does not affect the match.
        return ShadowLog.getLogsForTag("GoogleAds").stream().anyMatch(item -> item.msg.startsWith(text));
    }
}
