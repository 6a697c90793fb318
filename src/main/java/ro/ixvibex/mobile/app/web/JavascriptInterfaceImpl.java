/*
 * Bridge object whose @JavascriptInterface methods the loaded page calls from JavaScript. Getters
 * answer synchronously from shared services, resources and device helpers. Actions that touch the
 * UI or app state are posted to mainThreadHandler, because the WebView invokes bridge methods on a
 * background thread. Results of deferred actions go back to the page by loading javascript: URLs
 * into the web view, as setAlarm does. The context, web view, main screen manager and component
 * helper are fixed at construction and shared by all calls.
 */
package ro.ixvibex.mobile.app.web;

import util.CurrentTimeMinutes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.alarms.ITvAlarmsManager;
import ro.ixvibex.mobile.alarms.TvAlarm;
import ro.ixvibex.mobile.app.IAppComponentsHelper;
import ro.ixvibex.mobile.core.AppConstants;
import ro.ixvibex.mobile.core.AppUtils;
import ro.ixvibex.mobile.core.IApplicationData;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.ads.IAdsManager;
import ro.ixvibex.mobile.core.location.IFavoriteCityManager;
import ro.ixvibex.mobile.core.login.LoginProvider;
import ro.ixvibex.mobile.core.mainscreen.IMainScreenManager;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;
import ro.ixvibex.mobile.utils.GPSUtils;
import ro.ixvibex.mobile.utils.TelephonyUtils;
import ro.ixvibex.mobile.utils.view.ToastUtil;
import ro.ixvibex.mobile.webapi.IWebView;

/**
 * Provides an JavaScript interface to the Android WebView.
 *
 */
public class JavascriptInterfaceImpl {

    private final Context context;

    private final IWebView webView;

    private final IMainScreenManager mainScreenManager;

    private final IAppComponentsHelper appComponentsHelper;

    /**
     * Bound to the main looper in the constructor, so every posted action runs on the UI thread in
     * the order it was posted.
     */
    private Handler mainThreadHandler;

    /**
     * Create a new {@link JavascriptInterfaceImpl} that posts its work to the main thread.
     *
     * @param context The context used for resources and activities
     */
    public JavascriptInterfaceImpl(Context context, IWebView webView, IMainScreenManager mainScreenManager, IAppComponentsHelper appComponentsHelper) {
        this.context = context;
        this.webView = webView;
        this.mainScreenManager = mainScreenManager;
        this.appComponentsHelper = appComponentsHelper;
        this.mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Posted because toasts must be shown from the main thread; the message is handed to ToastUtil
     * with the context.
     */
    @JavascriptInterface
    public void AlertToast(String message, int duration) {
        mainThreadHandler.post(() -> ToastUtil.showToastMessage(context, message));
    }

    /**
     * Takes the same path as AlertToast.
     */
    @JavascriptInterface
    public void AlertToastCenter(String message, int duration) {
        mainThreadHandler.post(() -> ToastUtil.showToastMessage(context, message));
    }

    @JavascriptInterface
    public String getAlarms() {
        // Runs on the bridge thread and returns the alarm ids exactly as the alarms manager
        // formats them.
        return SharedServices.getService(ITvAlarmsManager.class).getAlarmsIds();
    }

    @JavascriptInterface
    public int getBrandingType() {
        return AppConstants.BRANDING_TYPE.getId();
    }

    @JavascriptInterface
    public String getFavouriteTVChannels() {
        // The page receives the favourite channel ids as one comma-separated string.
        return SharedServices.getService(ITvChannelsManager.class).getCommaSeparatedFavouriteTVChannelsIds();
    }

    @JavascriptInterface
    public int getOrientation() {
        // Returns the Configuration orientation constant, for example 1 for portrait and 2 for
        // landscape.
        return context.getResources().getConfiguration().orientation;
    }

    @JavascriptInterface
    public String getOsName() {
        return context.getString(R.string.cfg_os_name);
    }

    @JavascriptInterface
    public String getSimOperator() {
        return TelephonyUtils.getSimOperator(context);
    }

    @JavascriptInterface
    public String getUniqueID() {
        return SharedServices.getService(IApplicationData.class).getUuid();
    }

    @JavascriptInterface
    public String getUserLocation() {
        // Builds latitude,longitude,accuracy,time, for example 44.43,26.1,15.0 followed by the fix
        // time in epoch milliseconds; when GPSUtils gives no location the page gets an empty
        // string.
        Location currentLocation = GPSUtils.getUserLocation(context);
        StringBuilder userLocation = new StringBuilder("");
        if (currentLocation != null) {
            userLocation.append(currentLocation.getLatitude()).append(",");
            userLocation.append(currentLocation.getLongitude()).append(",");
            userLocation.append(currentLocation.getAccuracy()).append(",");
            userLocation.append(currentLocation.getTime());
        }

        return userLocation.toString();
    }

    @JavascriptInterface
    public String getVersion() {
        return (AppUtils.getAppVersion(context));
    }

    @JavascriptInterface
    public boolean isAdsEnabled() {
        return SharedServices.getService(IAdsManager.class).isAdsEnabled();
    }

    /**
     * The callback name is passed on to the login flow; the three login methods differ only in the
     * provider.
     */
    @JavascriptInterface
    public void loginWithFacebook(String callback) {
        mainThreadHandler.post(() -> appComponentsHelper.loginWith(LoginProvider.FACEBOOK, callback));
    }

    @JavascriptInterface
    public void loginWithGoogle(String callback) {
        mainThreadHandler.post(() -> appComponentsHelper.loginWith(LoginProvider.GOOGLE, callback));
    }

    @JavascriptInterface
    public void loginWithHuawei(String callback) {
        mainThreadHandler.post(() -> appComponentsHelper.loginWith(LoginProvider.HUAWEI, callback));
    }

    @JavascriptInterface
    public void openMap(final String coordinates, final String pointName, final String address, final int icon, final int clickAction) {
        // All five arguments reach the helper unchanged, on the main thread.
        mainThreadHandler.post(() -> appComponentsHelper.openMap(coordinates, pointName, address, icon, clickAction));
    }

    @JavascriptInterface
    public void openScanner(String callback) {
        mainThreadHandler.post(() -> appComponentsHelper.scanBarcode(callback));
    }

    @JavascriptInterface
    public void openURLInBrowser(String url) {
        mainThreadHandler.post(() -> AppUtils.openUrlInBrowser(context, url));
    }

    @JavascriptInterface
    public void openURLInChromeTab(String url) {
        mainThreadHandler.post(() -> mainScreenManager.openChromeTab(url));
    }

    @JavascriptInterface
    public void openVideoPlayer(String videoUrl) {
        // The string is parsed into a Uri only when the posted action runs.
        mainThreadHandler.post(() -> appComponentsHelper.openVideoPlayer(Uri.parse(videoUrl)));
    }


    @JavascriptInterface
    public void requestUrl(final String url) {
        // Any URL string, javascript: URLs included, is loaded through the IWebView from the main
        // thread.
        mainThreadHandler.post(() -> webView.loadPage(url));
    }

    @JavascriptInterface
    public void setAlarm(final int showId, final long timeMillis, final String showURL, final String showName, final String stationName, final String showImageUrl, final String cast, final String producedOn, final String productionCountry, final String categories) {
        // The dialog must be built and shown on the main thread, so the whole flow is posted; the
        // chosen lead time only arrives later, in the click listener.
        mainThreadHandler.post(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.alarms_setAlarm_dialogTitle);
            builder.setCancelable(true);
            // -1 starts with no item checked; the tapped index which selects the lead time from
            // alarm_setLeadTime_minutes, so that array must line up with the item labels.
            builder.setSingleChoiceItems(R.array.alarm_setLeadTime_dialogItems, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismissed first so the dialog closes whether the alarm is stored or
                    // rejected.
                    dialog.dismiss();
                    int[] alarmLeadMinutes = context.getResources().getIntArray(R.array.alarm_setLeadTime_minutes);
                    int leadTimeMinutes = alarmLeadMinutes[which];
                    int currentMinutes = CurrentTimeMinutes.get();
                    int alarmTimeMinutes = CurrentTimeMinutes.toMinutes(timeMillis);
                    // Rejects alarms whose reminder would fall now or earlier: with the show 20
                    // minutes away, a 30-minute lead gives 20 <= 30 and alarmSetInThePastError,
                    // while a 15-minute lead gives 20 > 15 and the alarm is stored.
                    if ((alarmTimeMinutes - currentMinutes) <= leadTimeMinutes) {
                        webView.loadPage("javascript:alarmSetInThePastError(" + showId + ")");
                    } else {
                        // Only this branch stores an alarm, after which alarmSet2 confirms it to
                        // the page with the show id.
                        TvAlarm alarm = new TvAlarm(showId, alarmTimeMinutes, leadTimeMinutes, false, showName, stationName, null, showURL, showImageUrl, cast, producedOn, productionCountry, categories);
                        SharedServices.getService(ITvAlarmsManager.class).setAlarm(alarm);
                        webView.loadPage("javascript:alarmSet2(" + showId + ")");
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        });
    }

    @JavascriptInterface
    public void setFavouriteCity(String city) {
        mainThreadHandler.post(() -> SharedServices.getService(IFavoriteCityManager.class).setFavouriteCity(city));
    }

    @JavascriptInterface
    public void setFavouriteTVChannel(final int channelId) {
        // Channel ids are kept as strings by the channels manager, so the int is converted.
        mainThreadHandler.post(() -> SharedServices.getService(ITvChannelsManager.class).setFavouriteTVChannel(String.valueOf(channelId)));
    }

    @JavascriptInterface
    public void setSelectedTab(String screenName) {
        mainThreadHandler.post(() -> mainScreenManager.setSelectedTab(screenName));
    }

    @JavascriptInterface
    public void setUserAuthenticated(boolean isAuthenticated) {
        mainThreadHandler.post(() -> mainScreenManager.setUserAuthenticated(isAuthenticated));
    }

    @JavascriptInterface
    public void share(String title, String url) {
        // Unlike the other actions this runs directly on the calling thread; the url goes out as
        // plain text and the title labels the chooser.
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
        sharingIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sharingIntent, title));
    }

    @JavascriptInterface
    public void showGallery(String album) {
        mainThreadHandler.post(() -> appComponentsHelper.openGallery(album));
    }

    @JavascriptInterface
    public void showSearch() {
        mainThreadHandler.post(() -> mainScreenManager.openSearch());
    }

    @JavascriptInterface
    public void unSetAlarm(final int alarmId) {
        mainThreadHandler.post(() -> SharedServices.getService(ITvAlarmsManager.class).removeAlarm(alarmId));
    }

    @JavascriptInterface
    public void unsetFavouriteTVChannel(final int channelId) {
        // Uses the same string form of the id as setFavouriteTVChannel.
        mainThreadHandler.post(() -> SharedServices.getService(ITvChannelsManager.class).removeFavouriteTVChannel(String.valueOf(channelId)));
    }
}
