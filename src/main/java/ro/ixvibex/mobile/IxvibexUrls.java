package ro.ixvibex.mobile;

import ro.ixvibex.mobile.core.IApplicationData;
import ro.ixvibex.mobile.core.SharedServices;

import util.StringUtils;
import util.UrlEncoder;

/**
 * The site's and the API's URLs. Both base URLs come from one setting, the system property
 * "ixvibex.server" (default http://127.0.0.1:8765, the stand-in server in stubs/server); the debug
 * overrides, when set and not empty, win over it.
 */
public class IxvibexUrls {

    public static final String DEFAULT_SERVER = "http://127.0.0.1:8765";

    private static String ixvibexAndroidBaseUrlOverride;
    private static String ixvibexApiBaseUrlOverride;

    private static String getServer() {
        return System.getProperty("ixvibex.server", DEFAULT_SERVER);
    }

    public static void setIxvibexAndroidBaseUrlOverride(String url) {
        ixvibexAndroidBaseUrlOverride = url;
    }

    public static void setIxvibexApiBaseUrlOverride(String url) {
        ixvibexApiBaseUrlOverride = url;
    }

    public static String getIxvibexBaseUrl() {
        return getServer() + "/";
    }

    public static String getIxvibexAndroidBaseUrl() {
        return !StringUtils.isEmpty(ixvibexAndroidBaseUrlOverride) ? ixvibexAndroidBaseUrlOverride : getServer() + "/android/";
    }

    public static String getIxvibexApiBaseUrl() {
        return !StringUtils.isEmpty(ixvibexApiBaseUrlOverride) ? ixvibexApiBaseUrlOverride : getServer() + "/api/";
    }

    private static String enc(String value) {
        return UrlEncoder.encode(value == null ? "" : value);
    }

    private static String getUuid() {
        IApplicationData applicationData = SharedServices.getService(IApplicationData.class);
        return applicationData != null ? applicationData.getUuid() : "";
    }

    public static String getUrlWithoutFragment(String url) {
        int index = url.indexOf('#');
        return index >= 0 ? url.substring(0, index) : url;
    }

    // API

    public static String getInitAppUrl() {
        return getIxvibexApiBaseUrl() + "initApp";
    }

    public static String getTvChannelsDataUrl() {
        return getIxvibexApiBaseUrl() + "channels";
    }

    public static String getTvServiceProvidersDataUrl() {
        return getIxvibexApiBaseUrl() + "providers";
    }

    public static String getCitiesUrl() {
        return getIxvibexApiBaseUrl() + "cities";
    }

    public static String getTvChannelScheduleApiUrl(String channelId, String date) {
        return getIxvibexApiBaseUrl() + "schedule/channel?station_id=" + enc(channelId) + "&date=" + enc(date);
    }

    public static String getNowOnTvApiUrl(String channelIds) {
        return getIxvibexApiBaseUrl() + "schedule/now?ids=" + enc(channelIds);
    }

    public static String getMoviesOnTvApiUrl(String date) {
        return getIxvibexApiBaseUrl() + "schedule/movies?date=" + enc(date);
    }

    public static String getSetFavoriteChannelsApiUrl(String channelIds) {
        return getIxvibexApiBaseUrl() + "favorites/set?uuid=" + enc(getUuid()) + "&ids=" + enc(channelIds);
    }

    public static String getSyncFavoriteChannelsApiUrl(String channelIds) {
        return getIxvibexApiBaseUrl() + "favorites/sync?uuid=" + enc(getUuid()) + "&ids=" + enc(channelIds);
    }

    public static String getSearchSuggestionsUrl(String query) {
        return getIxvibexApiBaseUrl() + "search/suggestions?q=" + enc(query);
    }

    public static String getWidgetFeedUrl(String date, String cityId, String channelIds) {
        return getIxvibexApiBaseUrl() + "widget/feed?date=" + enc(date) + "&city=" + enc(cityId) + "&channels=" + enc(channelIds);
    }

    public static String getTicketsListUrl(String uuid, int lastCreateDate) {
        return getIxvibexApiBaseUrl() + "tickets?uuid=" + enc(uuid) + "&after=" + lastCreateDate;
    }

    public static String getTicketUrl(String ticketCode) {
        return getIxvibexApiBaseUrl() + "tickets/image?code=" + enc(ticketCode);
    }

    public static String getPushNotificationsRegistrationUrl(String uuid, String registrationId, String appVersion, String device, String os, String provider) {
        return getIxvibexApiBaseUrl() + "push/register?uuid=" + enc(uuid) + "&token=" + enc(registrationId) + "&version=" + enc(appVersion)
                + "&device=" + enc(device) + "&os=" + enc(os) + "&provider=" + enc(provider);
    }

    public static String getSplashScreenSettingsUrl(String uuid, String appName, boolean debug) {
        return getIxvibexApiBaseUrl() + "splash/settings?uuid=" + enc(uuid) + "&app=" + enc(appName) + "&debug=" + debug;
    }

    public static String getTvChannelLiveImageUrl(String channelId) {
        return getIxvibexApiBaseUrl() + "live/" + enc(channelId) + ".png";
    }

    public static String getAccKeyParam() {
        return "acckey=android";
    }

    // Site pages

    public static String getNativePageUrl(int pageIndex) {
        return getServer() + "/android_native_view?pageIndex=" + pageIndex;
    }

    public static String getCinemaTabUrl() {
        return getIxvibexAndroidBaseUrl() + "cinema";
    }

    public static String getMoviesTabUrl() {
        return getIxvibexAndroidBaseUrl() + "movies";
    }

    public static String getNewsListUrl() {
        return getIxvibexAndroidBaseUrl() + "news";
    }

    public static String getTicketsTabUrl(String uuid) {
        return getIxvibexAndroidBaseUrl() + "tickets?uuid=" + enc(uuid);
    }

    public static String getAboutUrl() {
        return getIxvibexAndroidBaseUrl() + "about";
    }

    public static String getLeisureUrl() {
        return getIxvibexAndroidBaseUrl() + "leisure";
    }

    public static String getMyListsUrl() {
        return getIxvibexAndroidBaseUrl() + "mylists";
    }

    public static String getChangeCityUrl() {
        return getIxvibexAndroidBaseUrl() + "city";
    }

    /** Ends in the target parameter: the caller appends the page to return to. */
    public static String getLoginUrl() {
        return getIxvibexAndroidBaseUrl() + "login?target=";
    }

    public static String getLogoutUrl() {
        return getIxvibexAndroidBaseUrl() + "logout";
    }

    public static String getSearchUrl(String query) {
        return getIxvibexAndroidBaseUrl() + "search?q=" + enc(query);
    }

    public static String getMovieUrl(String movieId) {
        return getIxvibexAndroidBaseUrl() + "movie?id=" + enc(movieId);
    }

    public static String getParametrizedLoginSuccessCallbackUrl(String targetUrl, String token, String userId) {
        return getIxvibexAndroidBaseUrl() + "login/success?target=" + enc(targetUrl) + "&token=" + enc(token) + "&user=" + enc(userId);
    }

    public static String getParametrizedFacebookLoginSuccessCallbackUrl(String targetUrl, String token, String userId, String permissions) {
        return getParametrizedLoginSuccessCallbackUrl(targetUrl, token, userId) + "&provider=facebook&permissions=" + permissions;
    }

    /** The message comes URL-encoded already. */
    public static String getParametrizedLoginErrorCallbackUrl(String targetUrl, String encodedMessage) {
        return getIxvibexAndroidBaseUrl() + "login/error?target=" + enc(targetUrl) + "&message=" + encodedMessage;
    }

    // Native TV pages: each URL ends with its path, as IxvibexMainActivity's patterns expect.

    public static String getTvMainMenuUrlPath() {
        return "/tv/menu";
    }

    public static String getTvUrl() {
        return getIxvibexAndroidBaseUrl() + "tv/menu";
    }

    public static String getTvChannelsUrlPath() {
        return "/tv/channels";
    }

    public static String getTvChannelsUrl() {
        return getIxvibexAndroidBaseUrl() + "tv/channels";
    }

    public static String getTvChannelScheduleUrlPath() {
        return "/tv/schedule";
    }

    public static String getTvChannelScheduleUrl(String channelId, boolean favoritesOnly, boolean providerOnly) {
        return getIxvibexAndroidBaseUrl() + "tv/schedule?station_id=" + enc(channelId) + "&favorite_only=" + favoritesOnly + "&provider_only=" + providerOnly;
    }

    public static String getMoviesOnTvUrlPath() {
        return "/tv/movies";
    }

    public static String getMoviesOnTvUrl() {
        return getIxvibexAndroidBaseUrl() + "tv/movies";
    }

    public static String getNowOnTvUrlPath() {
        return "/tv/now";
    }

    public static String getNowOnTvUrl() {
        return getIxvibexAndroidBaseUrl() + "tv/now";
    }

    public static String getTvAlarmsUrlPath() {
        return "/tv/alarms";
    }

    public static String getTvAlarmsUrl() {
        return getIxvibexAndroidBaseUrl() + "tv/alarms";
    }

    public static String getTvAlarmsUrl(String showIds) {
        return getTvAlarmsUrl() + "?show_ids=" + enc(showIds);
    }
}
