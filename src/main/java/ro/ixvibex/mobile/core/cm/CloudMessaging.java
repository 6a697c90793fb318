/*
 * Turns incoming push messages into system notifications and registers this device's push token
 * with the backend. handleMessage parses messages of type 1 with the shared Gson into
 * CloudNotificationData and hands them to showCloudNotification, which builds and posts the
 * notification; other types are ignored. registerWithServer fetches the token from the injected
 * provider, builds a registration URL and passes the call to the shared ApiClient with this object
 * as listener, whose three callbacks only log the outcome. Services are looked up in
 * SharedServices at call time, so they must be registered before either entry point runs.
 */
package ro.ixvibex.mobile.core.cm;

import app.http.ApiClient;
import app.http.ResponseListener;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import util.StringUtils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.core.AppUtils;
import ro.ixvibex.mobile.core.IApplicationData;
import ro.ixvibex.mobile.core.R;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.notification.NotificationHelper;

public class CloudMessaging implements ICloudMessaging, ResponseListener<Void> {
    private static final String LOG_TAG = "CloudMessaging";

    /**
     * The only message type handleMessage acts on.
     */
    private static final int MESSAGE_TYPE_NOTIFICATION = 1;

    private final Context context;

    private final ICloudMessagingProvider cloudMessagingProvider;

    public CloudMessaging(Context context, ICloudMessagingProvider cloudMessagingProvider) {
        this.context = context;
        this.cloudMessagingProvider = cloudMessagingProvider;
    }

    /**
     * The click URL becomes the launch intent's data; title and text feed the ticker, title, body
     * and the expanded-style summaries below.
     */
    private void showCloudNotification(CloudNotificationData notificationData) {
        Intent intent = AppUtils.createAppLaunchIntent(context);
        intent.setAction("ixvibex.mobile.ACTION_OPEN_URL");
        intent.setData(Uri.parse(notificationData.getClickUrl()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 is shared, but intents with different data URIs still yield distinct
        // PendingIntents; FLAG_ONE_SHOT lets each fire once and FLAG_IMMUTABLE stops senders from
        // altering it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
        		0,
        		intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = new Notification.Builder(context)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.icon_notification_small)
                .setTicker(notificationData.getTitle())
                .setContentTitle(notificationData.getTitle())
                .setContentText(notificationData.getText())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        int deviceAndroidApiVersion = Build.VERSION.SDK_INT;
        // setShowWhen exists only from API 17, so older devices skip it.
        if (deviceAndroidApiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setShowWhen(true);
        }

        // From API 26 a notification posts to the named channel, which must already exist for it
        // to appear.
        if (deviceAndroidApiVersion >= Build.VERSION_CODES.O) {
            builder.setChannelId("CHANNEL_ID_PROMOTIONS");
        }

        Bitmap image;

        // The assignment inside the condition keeps the downloaded bitmap; a missing URL or a
        // failed download both fall back to the bundled large icon.
        if (!StringUtils.isEmpty(notificationData.getLargeIconUrl())
                && (image= NotificationHelper.loadImage(context, notificationData.getLargeIconUrl(), true)) != null) {
            builder.setLargeIcon(image);
        } else {
            image = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_notification_large);
            builder.setLargeIcon(image);
        }

        Notification.Style notificationStyle = null;

        // Expanded styles are tried in priority order: big picture, then big text, then inbox
        // lines; if a picture URL is set but fails to load, no style is used and the text options
        // are not tried.
        if (!StringUtils.isEmpty(notificationData.getBigViewImageUrl())) {
            image = NotificationHelper.loadImage(context, notificationData.getBigViewImageUrl(), false);

            if (image != null) {
                notificationStyle = new Notification.BigPictureStyle()
                        .setSummaryText(notificationData.getText())
                        .bigPicture(image);
            }
        } else if (!StringUtils.isEmpty(notificationData.getBigViewText())) {
            notificationStyle = new Notification.BigTextStyle()
                    .bigText(notificationData.getBigViewText())
                    .setSummaryText(notificationData.getText());
        } else if (notificationData.getBigViewLines() != null
                && notificationData.getBigViewLines().length > 0) {
            Notification.InboxStyle inboxStyle = new Notification.InboxStyle();

            for (String line: notificationData.getBigViewLines()) {
                inboxStyle.addLine(line);
            }

            inboxStyle.setSummaryText(notificationData.getText());

            notificationStyle = inboxStyle;
        }

        if (notificationStyle != null) {
            builder.setStyle(notificationStyle);
        }

        NotificationHelper.sendNotification(context, builder.getNotification());
    }

    @Override
    public void handleMessage(int type, JsonElement data) throws Exception {
        if (type == MESSAGE_TYPE_NOTIFICATION) {
            Gson gson = SharedServices.getService(Gson.class);
            // A payload whose shape does not match makes Gson throw, which propagates through the
            // declared throws clause.
            CloudNotificationData notificationData = gson.fromJson(data, CloudNotificationData.class);
            showCloudNotification(notificationData);
        }
    }

    /**
     * Registration failure and success are only logged at debug level; nothing retries or stores
     * the result.
     */
    @Override
    public void onConnectionError(Request request, IOException e) {
        Log.d(LOG_TAG, "CloudMessaging token registration error: " + e);
    }

    @Override
    public void onServerError(Request request, int responseCode, String responseBody) {
        Log.d(LOG_TAG, "CloudMessaging token registration error: " + responseCode);
    }

    @Override
    public void onSuccess(Request request, Void response) {
        Log.d(LOG_TAG, "CloudMessaging token registration success");
    }

    @Override
    public void registerWithServer() {
        // An empty token turns the Single into an empty Maybe, and since no completion handler is
        // given, registration is then silently skipped.
        cloudMessagingProvider.getRegistrationId()
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        return !StringUtils.isEmpty(s);
                    }
                })
                .subscribe(new Consumer<String>() {
                    public void accept(String registrationId) throws Exception {
                        // The URL carries the app's stored UUID, the token, the app version, the
                        // fixed device kind "phone", and OS and push-provider names from string
                        // resources.
                        String url = IxvibexUrls.getPushNotificationsRegistrationUrl(
                                SharedServices.getService(IApplicationData.class).getUuid(),
                                registrationId,
                                AppUtils.getAppVersion(context),
                                "phone",
                                context.getString(R.string.operating_system),
                                context.getString(R.string.push_notifications_service_provider));

                        Log.d(LOG_TAG, "Register CloudMessaging token with server");

                        // A default GET request on the shared OkHttpClient; ApiClient receives it
                        // with Void as response type and reports to this object's listener
                        // methods.
                        Call call = SharedServices.getService(OkHttpClient.class).newCall(new Request.Builder().url(url).build());

                        SharedServices.getService(ApiClient.class).enqueue(
                                call,
                                Void.class,
                                CloudMessaging.this);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) {
                        Log.d(LOG_TAG, "Error getting registration token: " + t, t);
                    }
                });
    }
}
