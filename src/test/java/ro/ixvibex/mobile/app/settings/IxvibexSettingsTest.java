/*
 * Walks the settings screen from a launched main screen, using MainScreenHarness for launch,
 * start, idle, chooseFromMoreMenu and the main activity. The options item must start
 * IxvibexSettings, which the test then builds from the captured intent, because Robolectric
 * records started activities without running them. Each preference is clicked through click(),
 * which idles the looper and returns the next recorded activity intent, or null if the click
 * started none. Results are checked through the ITvChannelsManager, the default shared preferences
 * and the IMemoryCache from SharedServices, so the settings screen and the main screen must act on
 * the same service instances.
 */
package ro.ixvibex.mobile.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.app.mainscreen.MainScreenHarness;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.cache.IMemoryCache;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;
import ro.ixvibex.mobile.tvschedule.SimpleTvChannelsFragment;

/** The settings as a user reaches them: the main screen's "more" menu, then "options". */
@RunWith(RobolectricTestRunner.class)
public class IxvibexSettingsTest extends MainScreenHarness {

    private static Intent click(SettingsFragment fragment, int keyId) {
        Preference preference = fragment.findPreference(fragment.getString(keyId));
        preference.performClick();
        idle();
        // getNextStartedActivity removes the intent it returns, so each click's result is read
        // apart from earlier ones.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void optionsOpenTheSettingsWhoseEntriesWork() {
        start(launch());
        assertTrue(chooseFromMoreMenu(R.id.menu_item_options));
        // The "more" menu only recorded this intent; the activity is built from it on the next
        // lines.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IxvibexSettings.class.getName(), next.getComponent().getClassName());
        IxvibexSettings settings = Robolectric.buildActivity(IxvibexSettings.class, next).setup().get();
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
        ITvChannelsManager channels = SharedServices.getService(ITvChannelsManager.class);

        // Favourite channels: the channel list covers the settings; a tick makes a channel a favourite.
        click(fragment, R.string.app_pref_favourite_tv_channels_key);
        // The channel list goes into its own container, which becomes visible over the settings
        // fragment; it does not replace the fragment.
        View container = settings.findViewById(R.id.fragment_container);
        SimpleTvChannelsFragment channelList = (SimpleTvChannelsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        RecyclerView list = (RecyclerView) channelList.getView();
        // A RecyclerView creates no rows until it is measured and laid out; 480 by 800 leaves room
        // for at least the first row, so getChildAt(0) below exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The adapter lists every channel that the manager holds.
        assertEquals(channels.getTvChannels().length, list.getAdapter().getItemCount());
        String firstChannel = channels.getTvChannels()[0].getId();
        // Precondition: the channel is not a favourite yet, so the tick below is what makes it
        // one.
        assertFalse(channels.getFavouriteTVChannelsIds().contains(firstChannel));
        ((CheckBox) list.getChildAt(0).findViewById(R.id.favoriteCheckBox)).performClick();
        assertTrue(channels.getFavouriteTVChannelsIds().contains(firstChannel));
        // Back hides the channel container again, and the activity title is once more the settings
        // label.
        settings.onBackPressed();
        idle();
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertEquals(settings.getString(R.string.activity_label_app_settings), settings.getTitle().toString());

        // TV provider: the choice is stored and becomes the summary.
        click(fragment, R.string.app_pref_selected_tv_provider_key);
        AlertDialog providers = ShadowAlertDialog.getLatestAlertDialog();
        // Picking the first provider stores it in the channels manager and makes its name the
        // preference summary.
        shadowOf(providers).clickOnItem(0);
        String provider = channels.getTvServiceProviders()[0].getName();
        assertEquals(provider, channels.getSelectedTvServiceProvider().getName());
        assertEquals(provider, fragment.findPreference(fragment.getString(R.string.app_pref_selected_tv_provider_key)).getSummary().toString());

        // The system's notification settings of the app, then its TV alarms channel.
        Intent notifications = click(fragment, R.string.app_pref_app_notification_settings_key);
        // The notification entry opens the system's notification settings for this package.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.getAction());
        assertEquals(settings.getPackageName(), notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        Intent sound = click(fragment, R.string.app_pref_notification_sound_key);
        // On this SDK level the sound entry opens the system settings of the app's TV alarms
        // notification channel.
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, sound.getAction());
        assertEquals("CHANNEL_ID_TV_ALARMS", sound.getStringExtra(Settings.EXTRA_CHANNEL_ID));

        // Where channels do not exist, the app's own ringtone picker stores the sound.
        int sdk = Build.VERSION.SDK_INT;
        // N_MR1 is the last level before notification channels, so this click takes the path
        // without channels.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            click(fragment, R.string.app_pref_notification_sound_key);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Accepting the picker's default stores the default notification sound's URI under
        // "notificationRingtone".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString(),
                PreferenceManager.getDefaultSharedPreferences(settings).getString("notificationRingtone", null));

        // Clearing the cache: the main screen empties the web view's, the memory and the HTTP caches.
        IMemoryCache memoryCache = SharedServices.getService(IMemoryCache.class);
        // A seeded entry shows that the clear really empties the memory cache.
        memoryCache.put("page", "cached");
        click(fragment, R.string.app_pref_clear_cache_key);
        // The clear runs in the main screen, the harness's main activity, so its web view is
        // looked up there and not in settings.
        assertTrue(shadowOf((WebView) main.findViewById(R.id.webView)).wasClearCacheCalled());
        assertEquals(null, memoryCache.get("page", String.class));
        // The clear ends with a toast whose text is that string resource, looked up in the main
        // screen.
        assertEquals(main.getString(2131820674), ShadowToast.getTextOfLatestToast());
    }
}
