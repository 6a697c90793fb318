/*
 * Shared constants: intent action strings and extra keys, preference keys, a header name, class
 * names held as strings, notification and widget values, and the branding type. Most values end up
 * inside intents or stored preferences, so changing a string changes which intents match and which
 * saved entries are found again, even though the Java names stay the same. The one mutable member
 * is BRANDING_TYPE, which other code must set before reading it.
 */
package ro.ixvibex.mobile.core;

public class AppConstants {

    /**
     * Each action string must match the value used in intent filters and setAction calls exactly,
     * because Android compares actions as plain strings.
     */
    public static final String ACTION_OPEN_URL = "ixvibex.mobile.ACTION_OPEN_URL";
    public static final String ACTION_SEARCH_SUGGESTION_CLICK = "ixvibex.mobile.ACTION_SEARCH_SUGGESTION_CLICK";
    // Branding
    public static BrandingType BRANDING_TYPE;
    public static final String CHECK_ALARMS_INTENT_ACTION = "ixvibex.mobile.CHECK_ALARMS";
    // Headers
    public static final String IXVIBEX_HEADER_ADS_ENABLED = "X-Ixvibex-AE";
    /**
     * AppUtils.createAppLaunchIntent loads this name with Class.forName, so it must name a class
     * that exists in the app, or that method throws a RuntimeException.
     */
    public static final String IXVIBEX_MAIN_ACTIVITY_CLASS = "ro.ixvibex.mobile.app.mainscreen.IxvibexMainActivity";
    /**
     * These names are held as strings, not class literals, so renaming or moving a class is not
     * caught at compile time.
     */
    public static final String IXVIBEX_WIDGET_RECEIVER = "ro.ixvibex.mobile.widget.IxvibexWidgetProvider";
    public static final String IXVIBEX_WIDGET_REMOTE_VIEWS_SERVICE = "ro.ixvibex.mobile.widget.IxvibexWidgetRemoteViewsService";
    public static final String IXVIBEX_WIDGET_SETTINGS_ACTIVITY_CLASS = "ro.ixvibex.mobile.widget.WidgetSettingsActivity";
    public static final String CLEAR_HISTORY_EXTRA_KEY = "clearHistory";
    public static final String DELETE_PAST_SHOWS_INTENT_ACTION = "ixvibex.mobile.DELETE_PAST_SHOWS";
    public static final String GALLERY_DATA_EXTRA_KEY = "galleryData";
    public static final String GALLERY_IMAGE_URL_EXTRA_KEY = "imageUrl";
    public static final String GALLERY_URL_EXTRA_KEY = "galleryUrl";
    public static final String INITIAL_IMAGE_INDEX_INTENT_EXTRA_KEY = "initialImageIndex";
    public static final String INTENT_ACTION_GALLERY_PAGE_VIEW = "ixvibex.mobile.gallery.GALLERY_PAGE_VIEW";
    public static final String INTENT_ACTION_GEOFENCE_TRIGGER = "ixvibex.mobile.geofence.GEOFENCE_TRIGGER";
    public static final String LOCATION_DETAILS_EXTRA_KEY = "loc_details";
    public static final String LOCATION_LATITUDE_EXTRA_KEY = "loc_latitude";
    public static final String LOCATION_LONGITUDE_EXTRA_KEY = "loc_longitude";
    public static final String LOCATION_NAME_EXTRA_KEY = "loc_name";
    public static final String LOCATION_PHONE_NUMBERS_EXTRA_KEY = "loc_phone_numbers";
    public static final String LOCATION_PHONE_NUMBERS_SEPARATOR = ";";
    public static final String LOGO_IMAGE_FILE = "logoImage";
    /**
     * 2000 milliseconds, which is two seconds.
     */
    public static final int NOTIFICATION_WAKE_LOCK_TIMEOUT_MILLIS = 2000;
    public static final String OPEN_ALARMS_INTENT_ACTION = "ixvibex.mobile.OPEN_ALARMS";
    // Operators
    public static final String OPERATOR_CODE_VODAFONE = "22601";
    private static final String PACKAGE_NAME_PREFIX = "ixvibex.mobile.";
    public static final String PREFERENCE_KEY_ADS_ENABLED_OVERRIDE = "adsEnabledOverride";
    public static final String PREFERENCE_KEY_APP_VERSION_CODE = "appVersionCode";
    public static final String PREFERENCE_KEY_DEBUG_API_BASE_URL_OVERRIDE = "apiBaseUrlOverride";
    public static final String PREFERENCE_KEY_DEBUG_BASE_URL_OVERRIDE = "baseUrlOverride";
    public static final String PREFERENCE_KEY_DEBUG_ON = "debugOn";
    /**
     * The three keys are distinct stored entries, so reading one of them never sees data written
     * under another.
     */
    public static final String PREFERENCE_KEY_FAVORITE_TV_CHANNELS_V1 = "favouriteTVChannels";
    public static final String PREFERENCE_KEY_FAVORITE_TV_CHANNELS_V2 = "favouriteTVChannelsV2";
    public static final String PREFERENCE_KEY_FAVORITE_TV_CHANNELS_V3 = "favouriteTVChannelsV3";
    public static final String PREFERENCE_KEY_GEOFENCES_JSON = "geofencesJson";
    public static final String PREFERENCE_KEY_LAST_REGISTERED_GEOFENCE_CHECKSUM = "registeredGeofencesChecksum";
    public static final String PREFERENCE_KEY_LAST_SAVED_GEOFENCE_CHECKSUM = "geofencesChecksum";
    public static final String PREFERENCE_KEY_LAST_VISITED_TV_CHANNELS = "lastVisitedTvChannels";
    public static final String PREFERENCE_KEY_PERMISSION_REQUESTED_PREFIX = "permissionRequested_";
    public static final String PREFERENCE_KEY_PUSH_NOTIFICATIONS_ID = "pushNotificationsId";
    public static final String PREFERENCE_KEY_REORDER_FAVORITE_TV_CHANNELS_HINT_COUNT = "reorderFavoriteTvChannelsHintCount";
    public static final String PREFERENCE_KEY_RINGTONE = "notificationRingtone";
    public static final String PREFERENCE_KEY_STARTUP_PERMISSIONS_REQUESTED = "permissionsRequested";
    public static final String PREFERENCE_KEY_TV_SERVICE_PROVIDER_ID = "tvServiceProviderId";
    public static final String PREFERENCE_KEY_TV_SERVICE_PROVIDER_NEVER_SELECTED = "tvServiceProviderNeverSelected";
    public static final String PREFERENCE_KEY_UPDATABLE_DATA_SERVICE_PREFIX = "updatableData_";
    public static final String PREFERENCE_KEY_UUID = "uuid";
    /**
     * On Android, posting a notification again with the same id replaces the earlier one instead
     * of adding a second.
     */
    public static final int SCHEDULED_SHOW_NOTIFICATION_ID = 1;
    public static final String SHOWS_IDS_EXTRA_KEY = "showsIds";
    /**
     * This holds the same value as SHOWS_IDS_EXTRA_KEY, so an extra written under either constant
     * is read back under the other.
     */
    public static final String TV_ALARM_NOTIFICATION_SHOWS_IDS_EXTRA_KEY = "showsIds";
    public static final String URL_TO_OPEN_EXTRA_KEY = "startupUrl";
    public static final int WIDGET_FEED_DAY_CHANGE_OFFSET_HOURS = 7;
    public static final String WIDGET_REFRESH_ALARMS_INTENT_ACTION = "ixvibex.mobile.widget.REFRESH_ALARMS";
    public static final String WIDGET_REFRESH_INTENT_ACTION = "ixvibex.mobile.widget.REFRESH";
    public static final String WIDGET_RELOAD_INTENT_ACTION = "ixvibex.mobile.widget.RELOAD";

    /**
     * Each constant carries an explicit numeric id, 0 and 1 here, and getId returns that field,
     * not ordinal(). Reordering the constants therefore leaves each id unchanged.
     */
    public enum BrandingType {
        NONE(0),
        VODAFONE(1);

        private int id;

        BrandingType(int i) {
            this.id = i;
        }

        public int getId() {
            return this.id;
        }
    }

}
