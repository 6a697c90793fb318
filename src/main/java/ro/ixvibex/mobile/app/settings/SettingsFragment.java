/*
 * Preference screen for the app. It inflates the settings XML, then wires click handlers that open
 * the TV channel list, choose a TV provider, open system notification settings, pick a
 * notification sound and mark the cache for clearing. On Android O and later, sound and
 * notification settings go to system screens. Earlier versions remove the notification settings
 * entry and use an in-app ringtone dialog instead. That dialog previews sounds with one
 * MediaPlayer and saves the chosen URI under notificationRingtone.
 */
package ro.ixvibex.mobile.app.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.io.IOException;

import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.notification.NotificationHelper;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;
import ro.ixvibex.mobile.core.tv.TvServiceProvider;
import ro.ixvibex.mobile.tvschedule.ChooseTvServiceProviderHelper;
import ro.ixvibex.mobile.tvschedule.SimpleTvChannelsFragment;

public class SettingsFragment extends PreferenceFragmentCompat {
	private void showChooseRingtonePopup(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Falls back to the default notification sound URI when nothing is stored, so that entry
		// is preselected.
		String currentRingtoneUri = prefs.getString(
				"notificationRingtone",
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()
		);

		final RingtoneManager manager = new RingtoneManager(this.getActivity());
		manager.setType(RingtoneManager.TYPE_NOTIFICATION);

		Cursor cursor = manager.getCursor();
		// One extra slot: index 0 holds the default sound and cursor row n goes to slot n+1.
		// Example: three ringtones give arrays of length 4, and cursor position 2 fills slot 3.
		final String[] ringtonesTitle = new String[cursor.getCount() + 1];
		final String[] ringtonesUri = new String[cursor.getCount() + 1];
		ringtonesTitle[0] = ctx.getString(R.string.app_pref_notification_sound_default);
		ringtonesUri[0] = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
		// A one-element array lets the lambdas below change the selection while the captured
		// variable stays final.
		final int[] selectedRingtoneIndex = new int[]{0};
		while (cursor.moveToNext()) {
			int cursorPosition = cursor.getPosition();
			// Reads the URI through the manager while its cursor is still open, so this must
			// happen before the close below.
			ringtonesUri[cursorPosition + 1] = manager.getRingtoneUri(cursorPosition).toString();
			// If no ringtone URI equals the stored one, index 0 stays selected.
			if (currentRingtoneUri.equals(ringtonesUri[cursorPosition + 1])) {
				selectedRingtoneIndex[0] = cursorPosition + 1;
			}
			ringtonesTitle[cursorPosition + 1] = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
		}
		cursor.close();
		final MediaPlayer mediaPlayer = new MediaPlayer();
		final AlertDialog dialog = new AlertDialog.Builder(ctx).setCancelable(true).setSingleChoiceItems(
				ringtonesTitle,
				selectedRingtoneIndex[0],
				(dialogInterface, which) -> {
					// Preview the selected ringtone
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
					}
					// reset returns the player to its idle state so a new data source can be set
					// on every tap.
					mediaPlayer.reset();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
					try {
						mediaPlayer.setDataSource(ctx, Uri.parse(ringtonesUri[which]));
						mediaPlayer.prepare();
						mediaPlayer.start();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Only the remembered index changes here; the preference is written when OK is
					// pressed.
					selectedRingtoneIndex[0] = which;
				}
		).setPositiveButton(
				android.R.string.ok,
				(dialogInterface, which) -> prefs.edit().putString(
						"notificationRingtone",
						ringtonesUri[selectedRingtoneIndex[0]]
				).commit()
		).setNegativeButton(android.R.string.cancel, null).create();
		// Runs on OK, Cancel or any other dismissal, stopping playback and releasing the player
		// for good.
		dialog.setOnDismissListener(dialogInterface -> {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
		});
		dialog.show();
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		setPreferencesFromResource(R.xml.app_settings_xml, rootKey);

		final Preference selectTvChannels = findPreference(getString(R.string.app_pref_favourite_tv_channels_key));
		// The host must be an AppCompatActivity with a fragment_container view, or the cast or
		// replace fails. The page goes on the back stack, so Back returns to this screen.
		selectTvChannels.setOnPreferenceClickListener(preference -> {
			((AppCompatActivity) SettingsFragment.this.getActivity())
					.getSupportFragmentManager().beginTransaction().replace(
							R.id.fragment_container,
							new SimpleTvChannelsFragment()
					).addToBackStack(null).commit();
			return true;
		});

		final Preference selectedProviderPref = findPreference(getString(R.string.app_pref_selected_tv_provider_key));
		ITvChannelsManager tvChannelsMgr = SharedServices.getService(ITvChannelsManager.class);
		TvServiceProvider selectedTvServiceProvider = tvChannelsMgr.getSelectedTvServiceProvider();
		// With no provider selected, the summary from the XML stays in place.
		if(null != selectedTvServiceProvider) {
			selectedProviderPref.setSummary(selectedTvServiceProvider.getName());
		}
		selectedProviderPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				ChooseTvServiceProviderHelper.showChooserPopup(
						preference.getContext(),
						provider -> {
							// A null provider resets the summary to the default string resource.
							if(null != provider) {
								selectedProviderPref.setSummary(provider.getName());
							} else {
								selectedProviderPref.setSummary(R.string.app_pref_selected_tv_provider_summary);
							}
						}
				);
				return true;
			}
		});
		Preference notificationsSettingsPref = findPreference(
				getString(R.string.app_pref_app_notification_settings_key)
		);
		// The per-app notification settings action exists from Android O, so older versions drop
		// the entry instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationsSettingsPref.setOnPreferenceClickListener(preference -> {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
				intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
				startActivity(intent);
				return true;
			});
		} else {
			getPreferenceScreen().removePreference(notificationsSettingsPref);
		}

		final Preference ringtonePref = findPreference(getString(R.string.app_pref_notification_sound_key));
		ringtonePref.setOnPreferenceClickListener(preference -> {
			// From Android O the sound belongs to the notification channel, so the system screen
			// for the TV alarms channel opens instead of the in-app dialog.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startActivity(
						new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
								.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName())
								.putExtra(
										Settings.EXTRA_CHANNEL_ID,
										NotificationHelper.CHANNEL_ID_TV_ALARMS
								)
				);
				return true;
			}
			try {
				showChooseRingtonePopup(preference.getContext());
			} catch (SecurityException excSecurity) {
			}
			return true;
		});

		final Preference clearCachePref = findPreference(getString(R.string.app_pref_clear_cache_key));
		// Fetched once here and captured by the listener below.
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(clearCachePref.getContext());
		clearCachePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				Log.d(this.getClass().getSimpleName(), "Clear cache.");
				// Stores the current time, so the value differs on every click and any change
				// listener for this key sees a change. commit writes it synchronously before the
				// click returns.
				editor.putString(
						getString(R.string.app_pref_clear_cache_key),
						String.valueOf(System.currentTimeMillis())
				);
				editor.commit();
				return true;
			}
		});
	}
}
