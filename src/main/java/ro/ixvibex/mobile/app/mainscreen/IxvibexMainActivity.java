/*
 * Runs the app's main screen, which combines a web view manager, native fragment pages chosen by
 * URL pattern, a main-screen manager for menus, search, full-screen views and orientation, and a
 * splash screen manager. onCreate builds these objects and links them to each other. The first
 * onResume asks for notification and coarse-location permissions, and the permission callbacks
 * then call the web view manager's onStart with the launch intent and the saved state. onStart
 * shows the splash after creation or after a new intent, and on every start it refreshes splash
 * files, messaging registration, updatable data and favourite channels. Changes to shared
 * preferences lead to page reloads, widget reload broadcasts or cache clearing.
 */
package ro.ixvibex.mobile.app.mainscreen;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.regex.Pattern;

import helpers.InputDialogHelper;
import okhttp3.OkHttpClient;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.alarms.ITvAlarmsManager;
import ro.ixvibex.mobile.app.AppComponentsHelper;
import ro.ixvibex.mobile.app.screens.NativePagesManager;
import ro.ixvibex.mobile.app.splash.ISplashScreenManager;
import ro.ixvibex.mobile.app.splash.SplashScreenManager;
import ro.ixvibex.mobile.app.web.IxvibexWebViewManager;
import ro.ixvibex.mobile.app.web.IIxvibexWebViewManager;
import ro.ixvibex.mobile.core.ApplicationInitData;
import ro.ixvibex.mobile.core.IActivityResultHandler;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.ads.AdData;
import ro.ixvibex.mobile.core.ads.AdSource;
import ro.ixvibex.mobile.core.ads.AdType;
import ro.ixvibex.mobile.core.ads.IAdsManager;
import ro.ixvibex.mobile.core.barcode.IBarcodeScanner;
import ro.ixvibex.mobile.core.cache.IMemoryCache;
import ro.ixvibex.mobile.core.cm.ICloudMessaging;
import ro.ixvibex.mobile.core.debug.IDebugModeManager;
import ro.ixvibex.mobile.core.login.ILoginManager;
import ro.ixvibex.mobile.core.mainscreen.IMainScreen;
import ro.ixvibex.mobile.core.mainscreen.IMainScreenManager;
import ro.ixvibex.mobile.core.mainscreen.IPageLoadProgressHandler;
import ro.ixvibex.mobile.core.permissions.IPermissionsListener;
import ro.ixvibex.mobile.core.permissions.IPermissionsManager;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;
import ro.ixvibex.mobile.core.updatabledata.IUpdatableDataService;
import ro.ixvibex.mobile.tvschedule.MoviesOnTvFragment;
import ro.ixvibex.mobile.tvschedule.NowOnTvFragment;
import ro.ixvibex.mobile.tvschedule.TvAlarmsFragment;
import ro.ixvibex.mobile.tvschedule.TvChannelSchedulePagerFragment;
import ro.ixvibex.mobile.tvschedule.TvChannelsFragment;
import ro.ixvibex.mobile.tvschedule.TvMainMenuFragment;
import ro.ixvibex.mobile.webapi.IWebView;
import util.StringUtils;

public class IxvibexMainActivity extends AppCompatActivity
    implements IMainScreen, ActivityCompat.OnRequestPermissionsResultCallback, SharedPreferences.OnSharedPreferenceChangeListener, IPermissionsListener {

    private static final String LOG_TAG = "IxvibexMainActivity";
    /**
     * Set in onCreate and cleared by the first onResume, so permissions are requested once per
     * activity instance.
     */
    private boolean firstResume;
    private SharedPreferences preferences;
    /**
     * Kept because the web view manager is started later, from the permission callbacks, and not
     * in onCreate.
     */
    private Bundle savedInstanceState;
    /**
     * Set by onCreate and onNewIntent and cleared by onStart, so the splash shows once per launch
     * or new intent and not every time the app returns from the background.
     */
    private boolean startingAfterNewIntent;
    private IMainScreenManager mainScreenManager;
    private ISplashScreenManager splashScreenManager;
    private InputDialogHelper dialogHandler;
    private NativePagesManager nativePagesManager;
    private IIxvibexWebViewManager ixvibexWebViewManager;
    private ILoginManager[] loginManagers;

    /**
     * Any intent with a "showsIds" int array marks those alarms as acknowledged. This runs for the
     * launch intent and for each new intent.
     */
    private void acknowledgeTvAlarmsIfNeeded(Intent intent) {
        int[] showsIds = intent.getIntArrayExtra("showsIds");
        if (showsIds != null) {
            SharedServices.getService(ITvAlarmsManager.class).setAlarmsAcknowledged(showsIds);
        }
    }

    /**
     * Google is checked first, and Huawei only when Google interstitials are disabled. If the
     * chosen source has an empty ad unit id in the "initApp.json" data, no interstitial is
     * configured.
     */
    private void configureInterstitialAds() {
        ApplicationInitData settings = SharedServices.getService(IUpdatableDataService.class).getData("initApp.json", ApplicationInitData.class);
        IAdsManager adsManager = SharedServices.getService(IAdsManager.class);
        if (adsManager.isAdsEnabled(AdSource.GOOGLE, AdType.INTERSTITIAL)) {
            if (!StringUtils.isEmpty(settings.getGoogleAdsParams().getAdUnitInterstitial())) {
                AdData adData = new AdData(AdSource.GOOGLE, AdType.INTERSTITIAL, settings.getGoogleAdsParams().getAdUnitInterstitial());
                adsManager.configureInterstitialAd(adData);
            }
        } else if (adsManager.isAdsEnabled(AdSource.HUAWEI, AdType.INTERSTITIAL)) {
            if (!StringUtils.isEmpty(settings.getHuaweiAdsParams().getAdIdInterstitial())) {
                AdData adData = new AdData(AdSource.HUAWEI, AdType.INTERSTITIAL, settings.getHuaweiAdsParams().getAdIdInterstitial());
                adsManager.configureInterstitialAd(adData);
            }
        }
    }

    @Override
    public IMainScreenManager getMainScreenManager() {
        return this.mainScreenManager;
    }

    @Override
    public IPageLoadProgressHandler getPageLoadProgressHandler() {
        return this.mainScreenManager.getPageLoadProgressHandler();
    }

    @Override
    public IWebView getWebView() {
        return this.ixvibexWebViewManager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Each of the two handlers checks the request code itself, so if both claim a code, both
        // get the result. The superclass is called afterward in every case.
        for (IActivityResultHandler handler : new IActivityResultHandler[] {
                SharedServices.getService(IBarcodeScanner.class),
                SharedServices.getService(ILoginManager.class) }) {
            if (handler.handlesActivityResultForRequestCode(requestCode)) {
                handler.onActivityResult(requestCode, resultCode, resultData);
            }
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    public void onBackPressed() {
        // The main-screen manager handles back first, then the web view manager. The activity
        // finishes only when both return false.
        if (!this.mainScreenManager.onBackPressed() && !this.ixvibexWebViewManager.onBackPressed()) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate");
        this.savedInstanceState = savedInstanceState;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.preferences.registerOnSharedPreferenceChangeListener(this);
        this.splashScreenManager = new SplashScreenManager(getResources(), LayoutInflater.from(this), new File(getFilesDir(), "splash"));
        this.dialogHandler = new InputDialogHelper();
        setContentView(R.layout.activity_ixvibex_main);
        // Each pattern is ".*" plus the literally quoted path. The schedule, movies and alarms
        // patterns also end in ".*" to allow trailing text such as ids or queries. The other three
        // end exactly at the path.
        this.nativePagesManager = new NativePagesManager(savedInstanceState, getSupportFragmentManager());
        this.nativePagesManager.addNativePageConfig(".*" + Pattern.quote(IxvibexUrls.getTvMainMenuUrlPath()), TvMainMenuFragment.class);
        this.nativePagesManager.addNativePageConfig(".*" + Pattern.quote(IxvibexUrls.getTvChannelsUrlPath()), TvChannelsFragment.class);
        this.nativePagesManager.addNativePageConfig(".*" + Pattern.quote(IxvibexUrls.getTvChannelScheduleUrlPath()) + ".*", TvChannelSchedulePagerFragment.class);
        this.nativePagesManager.addNativePageConfig(".*" + Pattern.quote(IxvibexUrls.getMoviesOnTvUrlPath()) + ".*", MoviesOnTvFragment.class);
        this.nativePagesManager.addNativePageConfig(".*" + Pattern.quote(IxvibexUrls.getNowOnTvUrlPath()), NowOnTvFragment.class);
        this.nativePagesManager.addNativePageConfig(".*" + Pattern.quote(IxvibexUrls.getTvAlarmsUrlPath()) + ".*", TvAlarmsFragment.class);
        AppComponentsHelper componentsHelper = new AppComponentsHelper(this);
        // The screen manager and the components helper need the web view manager, and the web view
        // manager needs them too. The setters below complete these links after construction.
        MainScreenManager screenManager = new MainScreenManager(this, this.dialogHandler, componentsHelper);
        this.ixvibexWebViewManager = new IxvibexWebViewManager(this, findViewById(R.id.webView), screenManager, this.nativePagesManager, componentsHelper);
        componentsHelper.setWebView(this.ixvibexWebViewManager);
        screenManager.setWebView(this.ixvibexWebViewManager);
        this.mainScreenManager = screenManager;
        // Both flags start true, so the first onStart shows the splash and the first onResume
        // requests permissions.
        this.startingAfterNewIntent = true;
        this.firstResume = true;
        acknowledgeTvAlarmsIfNeeded(getIntent());
        configureInterstitialAds();
    }

    /**
     * Nothing is written to outState and the superclass is not called, so this method adds nothing
     * to the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return this.mainScreenManager.createMainMenuItems(menu, getMenuInflater());
    }

    @Override
    protected void onDestroy() {
        Log.d(LOG_TAG, "onDestroy()");
        // The web view manager is torn down before the preference listener registered in onCreate
        // is removed.
        this.ixvibexWebViewManager.onDestroy();
        this.preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only the shared in-memory cache is dropped; the web view and HTTP caches are left alone.
        SharedServices.getService(IMemoryCache.class).clear();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        acknowledgeTvAlarmsIfNeeded(intent);
        // Makes the next onStart show the splash again for this intent.
        this.startingAfterNewIntent = true;
        String action = intent.getAction();
        Log.d(LOG_TAG, "onNewIntent(): " + action);
        // The web view manager gets the first claim on the intent, and only unclaimed SEARCH
        // intents are handled here. A query matching "debug on" or "debug off" in any letter case,
        // for example "Debug ON", switches debug mode and closes the search instead of running it.
        if (!this.ixvibexWebViewManager.onNewIntent(intent)) {
            if ("android.intent.action.SEARCH".equals(action)) {
                String query = intent.getStringExtra(SearchManager.QUERY);
                if ("debug on".equals(query.toLowerCase())) {
                    SharedServices.getService(IDebugModeManager.class).enableDebugMode(this);
                    this.mainScreenManager.hideSearch();
                } else if ("debug off".equals(query.toLowerCase())) {
                    SharedServices.getService(IDebugModeManager.class).disableDebugMode();
                    this.mainScreenManager.hideSearch();
                } else {
                    this.ixvibexWebViewManager.performSearch(query);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home/up button behaves exactly like the back button.
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
            return true;
        } else if (R.id.mainMenuMore == item.getItemId()) {
            this.mainScreenManager.openMoreMenu();
            return true;
        } else if (this.mainScreenManager.onMenuItemClick(item)) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPermissionsRequestFinished(boolean allGranted, boolean allDenied) {
        // The web view manager starts unless every requested permission was denied. For example,
        // if notifications are granted and location is denied, allDenied is false and the manager
        // starts.
        if (!allDenied) {
            this.ixvibexWebViewManager.onStart(getIntent(), this.savedInstanceState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(LOG_TAG, "onRequestPermissionsResult: " + Arrays.asList(permissions) + " - " + Arrays.toString(grantResults));
        // A result for request code 1 also starts the web view manager with the launch intent and
        // the saved state.
        if (requestCode == 1) {
            this.ixvibexWebViewManager.onStart(getIntent(), this.savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.firstResume) {
            this.firstResume = false;
            // This activity is passed as the listener, so onPermissionsRequestFinished runs when
            // the request ends.
            SharedServices.getService(IPermissionsManager.class).requestMissingPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS", "android.permission.ACCESS_COARSE_LOCATION"}, this);
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Returning true reports the search request as handled by the main-screen manager's own
        // search UI.
        this.mainScreenManager.openSearch();
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d(LOG_TAG, "onSharedPreferenceChanged: " + key);
        // The font-size preference reloads the current page. The cinema city and favourite
        // channels preferences send a RELOAD broadcast limited to this package by setPackage, so
        // only this app's widgets receive it.
        if (key.equals(getString(R.string.pref_key_font_size))) {
            this.ixvibexWebViewManager.reloadCurrentPage();
        } else if (key.equals(getString(R.string.cinemaScheduleCityPreferenceKey))) {
            sendBroadcast(new Intent("ixvibex.mobile.widget.RELOAD").setPackage(getPackageName()));
        } else if (key.equals("favouriteTVChannelsV3")) {
            sendBroadcast(new Intent("ixvibex.mobile.widget.RELOAD").setPackage(getPackageName()));
        } else if (key.equals(getString(R.string.app_pref_clear_cache_key))) {
            // The cache is cleared at three levels: the web view cache, the shared memory cache
            // and the OkHttp cache. An IOException from eviction is only logged, so the toast
            // still appears.
            this.ixvibexWebViewManager.clearCache(true);
            SharedServices.getService(IMemoryCache.class).clear();
            try {
                SharedServices.getService(OkHttpClient.class).cache().evictAll();
            } catch (IOException e) {
                Log.d(LOG_TAG, "OkHttpClient cache clear error: " + e, e);
            }
            Toast.makeText(this, R.string.app_cache_cleared, Toast.LENGTH_SHORT).show();
        } else if (key.equals(getString(R.string.pref_key_geofence_enabled))) {
            // The geofence preference is only logged here. An absent value reads as true.
            Log.d(LOG_TAG, "geofenceEnabled: " + this.preferences.getBoolean(getString(R.string.pref_key_geofence_enabled), true));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.startingAfterNewIntent) {
            this.startingAfterNewIntent = false;
            // The first callback shows the splash view full screen in user portrait. The second
            // hides it and restores the default orientation. The third opens a URL in a Chrome
            // tab.
            this.splashScreenManager.showSplashScreen(view -> {
                this.mainScreenManager.setOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                this.mainScreenManager.showFullScreenView(view);
            }, () -> {
                this.mainScreenManager.hideFullScreenView();
                this.mainScreenManager.restoreDefaultOrientation();
            }, url -> this.mainScreenManager.openChromeTab(url));
        }
        // The steps from here on run on every start, not only after a new intent.
        this.splashScreenManager.deleteExpiredConfigurationsFiles();
        this.splashScreenManager.downloadActiveConfigurationsFiles();
        this.ixvibexWebViewManager.onResume();
        SharedServices.getService(ICloudMessaging.class).registerWithServer();
        SharedServices.getService(IUpdatableDataService.class).updateAllData();
        SharedServices.getService(ITvChannelsManager.class).syncFavouriteTVChannels();
    }

    @Override
    protected void onStop() {
        // This mirrors onStart: the splash is hidden, the web view is paused, and the more-menu
        // and search are closed before the activity stops.
        this.splashScreenManager.hideSplash();
        this.ixvibexWebViewManager.onPause();
        this.mainScreenManager.closeMoreMenu();
        this.mainScreenManager.hideSearch();
        super.onStop();
    }
}
