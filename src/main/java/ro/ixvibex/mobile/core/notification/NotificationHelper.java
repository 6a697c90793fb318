/*
 * Static helpers for posting notifications. On Android O and later they register the TV-alarm and
 * promotion channels and report whether either is enabled. They also download images for
 * notifications, and build and post text notifications that open the app at an optional URL.
 * showTextNotification builds a notification and passes it to sendNotification, which holds a
 * timed partial wake lock and posts under a random ID. The channel checks read channels that
 * createNotificationChannels must already have registered.
 */
package ro.ixvibex.mobile.core.notification;

import app.http.ApiClient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Random;

import okhttp3.Response;

import parsers.ResponseParser;
import util.StringUtils;

import ro.ixvibex.mobile.core.AppConstants;
import ro.ixvibex.mobile.core.AppUtils;
import ro.ixvibex.mobile.core.R;
import ro.ixvibex.mobile.core.SharedServices;

public class NotificationHelper {
  /**
   * These values become system channel IDs, and user settings are stored per ID. Renaming a
   * channel ID creates a new channel with default settings.
   */
  public static final String CHANNEL_ID_TV_ALARMS = "CHANNEL_ID_TV_ALARMS";
  public static final String CHANNEL_ID_PROMOTIONS = "CHANNEL_ID_PROMOTIONS";

  /**
   * Shared by all callers; java.util.Random is thread-safe.
   */
  private static Random random = new Random();

  public static void createNotificationChannels(Context context) {
    // Channels exist only on API 26 and later. Older versions take sound, light and vibration
    // settings from each notification instead.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      // Create the NotificationChannel
      NotificationChannel tvAlarmsNotificationChannel =
          new NotificationChannel(
              CHANNEL_ID_TV_ALARMS,
              context.getString(R.string.notifications_channel_name_tv_alarms),

              NotificationManager.IMPORTANCE_DEFAULT);

      tvAlarmsNotificationChannel.enableLights(true);
      tvAlarmsNotificationChannel.enableVibration(true);

      // set custom notification sound
      SharedPreferences preferences =
          PreferenceManager.getDefaultSharedPreferences(context);
      // Read only when the channels are created, so it must hold a parseable URI string. If the
      // entry is missing or empty, the channel keeps the system default sound.
      String ringtoneUriString =
          preferences.getString("notificationRingtone", null);
      if (!StringUtils.isEmpty(ringtoneUriString)) {
        tvAlarmsNotificationChannel.setSound(
            Uri.parse(ringtoneUriString),
            new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                .build()
        );
      }


      NotificationChannel promotionsNotificationChannel =
          new NotificationChannel(
              CHANNEL_ID_PROMOTIONS,
              context.getString(R.string.notifications_channel_name_promotions),
              NotificationManager.IMPORTANCE_DEFAULT);

      // Register the channel with the system. You can't change the importance
      // or other notification behaviors after this.
      NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
      // Registering an existing ID again is allowed and does not reset settings the user has
      // changed.
      notificationManager.createNotificationChannel(tvAlarmsNotificationChannel);
      notificationManager.createNotificationChannel(promotionsNotificationChannel);
    }
  }

  public static boolean isPushNotificationsChannelEnabled(Context context) {
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
      return true; // notifications control not supported. always enabled
    }

    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
    // Returns null if the channel has not been created, which would make the next line throw.
    // createNotificationChannels must therefore run first.
    NotificationChannel notificationChannel =
        notificationManager.getNotificationChannel(CHANNEL_ID_PROMOTIONS);

    // the notification channel is enabled if importance is not NONE
    return notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
  }

  public static boolean isTvAlarmsNotificationsChannelEnabled(Context context) {
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
      return true; // notifications control not supported. always enabled
    }

    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
    // Has the same precondition as the promotions check: the TV-alarm channel must already exist.
    NotificationChannel notificationChannel =
        notificationManager.getNotificationChannel(CHANNEL_ID_TV_ALARMS);

    // the notification channel is enabled if importance is not NONE
    return notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
  }

  @SuppressWarnings("EmptyCatchBlock")
  public static Bitmap loadImage(final Context context, String fileUrl, final boolean convertPngToApiDensity) {
    // download bitmap from server
    ResponseParser<Bitmap> responseParser = new ResponseParser<Bitmap>() {
      @Override
      public Bitmap parseResponse(Response response, Class<Bitmap> resultType)
          throws IOException {
        // Reads the whole response body into memory before decoding.
        byte[] imageBytes = response.body().bytes();

        if (!convertPngToApiDensity) {
          return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        } else {
          // scale the image from the server's density to the display density
          final int PNG_API_DENSITY = 240; // HDPI
          BitmapFactory.Options options = new BitmapFactory.Options();
          // BitmapFactory scales by inTargetDensity / inDensity. On a 480 dpi display, a 120x120
          // image decodes to 240x240; at 160 dpi it decodes to 80x80.
          options.inDensity = PNG_API_DENSITY;
          options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;

          return BitmapFactory.decodeStream(
              new ByteArrayInputStream(imageBytes), null /* Rect */, options
          );
        }
      }
    };

    Bitmap remoteBitmap = null;
    try {
      // The ApiClient is looked up from SharedServices each call, and the download runs on the
      // calling thread.
      remoteBitmap = SharedServices.getService(ApiClient.class).fetchWith(fileUrl, responseParser, Bitmap.class);
    } catch (IOException ex) {
    }

    return remoteBitmap;
  }

  @SuppressWarnings("deprecation")
  public static void sendNotification(Context context, Notification notification) {
    final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    // A partial wake lock keeps the CPU running while the notification is posted. The tag names
    // the lock in system diagnostics.
    final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
        PowerManager.PARTIAL_WAKE_LOCK, context.getPackageName() + ":PushNotification"
    );
    // The lock is released on its own after the timeout, and this method does not call release.
    wakeLock.acquire(AppConstants.NOTIFICATION_WAKE_LOCK_TIMEOUT_MILLIS);

    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Any int, including negative values. Each notification usually gets its own entry instead of
    // replacing the previous one, and only an ID collision would replace it.
    int notificationId = random.nextInt();
    notificationManager.notify(notificationId, notification);
  }

  public static void showTextNotification(Context context, String title, String text, String landingUrl,
                                          String channelId) {
    // pending the launch of an intent on notification tapping
    Intent launchIntent = AppUtils.createAppLaunchIntent(context);
    // Lets the launched activity tell a notification tap apart from a normal launch.
    launchIntent.setAction("ixvibex.mobile.ACTION_OPEN_URL");
    if (!TextUtils.isEmpty(landingUrl)) {
      // With a null or empty URL, the app opens with no data URI.
      launchIntent.setData(Uri.parse(landingUrl));
    }
    // Needed because the activity may be started from a context that is not an activity.
    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // PendingIntents are matched by action, data and component, not extras. Two notifications with
    // the same landing URL share one PendingIntent, and FLAG_UPDATE_CURRENT refreshes it.
    // FLAG_IMMUTABLE stops the receiver from altering the intent.
    PendingIntent activityPendingIntent =
        PendingIntent.getActivity(
            context,
            0 /* int requestCode */,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT |
            PendingIntent.FLAG_IMMUTABLE);

    // DEFAULT_ALL applies the default sound, vibration and lights on versions before O. On O and
    // later, the channel's settings are used instead.
    Notification.Builder notificationBuilder =
        new Notification.Builder(context)
        .setDefaults(Notification.DEFAULT_ALL)
        .setSmallIcon(R.drawable.icon_notification_small)
        .setLargeIcon(
            BitmapFactory.decodeResource(
                context.getResources(), R.drawable.icon_notification_large))
        .setTicker(text)
        .setContentTitle(title)
        .setContentText(text)
        .setAutoCancel(true)
        .setContentIntent(activityPendingIntent);
    // On O and later, a notification without a channel is not shown, so channelId should name a
    // channel that has already been created.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      notificationBuilder.setChannelId(channelId);
    }

    // Displays the posting time on the notification.
    notificationBuilder.setShowWhen(true);

    // allow longer and multiline messages
    Notification.BigTextStyle btStyle = new Notification.BigTextStyle();
    // Expanding the notification shows the full text instead of a single truncated line.
    btStyle.bigText(text);
    notificationBuilder.setStyle(btStyle);

    // getNotification() is the older name for build().
    Notification notification = notificationBuilder.getNotification();

    // Posting therefore holds the wake lock and uses a random notification ID.
    sendNotification(context, notification);
  }
}
