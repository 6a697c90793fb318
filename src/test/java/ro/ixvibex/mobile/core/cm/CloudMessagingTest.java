package ro.ixvibex.mobile.core.cm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.app.mainscreen.MainScreenHarness;
import ro.ixvibex.mobile.core.AppUtils;
import ro.ixvibex.mobile.core.IApplicationData;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.google.cm.IxvibexFirebaseMessagingService;
import stubs.server.StubServer;

/**
 * Push messages as the app joins them: the main screen's start registers the push token with the
 * (stand-in) server, a new token from the push service registers again, and messages delivered to
 * the messaging service become notifications (big picture fetched from the server, big text, inbox
 * lines) whose tap opens the click URL in the main screen. The push service's token source is a
 * stand-in provider: Firebase itself has no token to give offline.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudMessagingTest extends MainScreenHarness {

    @Test
    public void tokensRegisterAndMessagesBecomeNotificationsThatOpenTheirUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] token = {"fcm-token-1"};
        ICloudMessagingProvider provider = () -> Single.just(token[0]);
        SharedServices.registerService(ICloudMessagingProvider.class, provider);
        SharedServices.registerService(ICloudMessaging.class, new CloudMessaging(app, provider));

        start(launch());
        awaitRegistrations(1);
        StubServer.PushRegistration registration = server.getPushRegistrations().get(0);
        assertEquals(new StubServer.PushRegistration(SharedServices.getService(IApplicationData.class).getUuid(),
                "fcm-token-1", AppUtils.getAppVersion(app), "phone", "Android", "FCM"), registration);

        IxvibexFirebaseMessagingService service = Robolectric.setupService(IxvibexFirebaseMessagingService.class);
        token[0] = "fcm-token-2";
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-2"));
        awaitRegistrations(2);
        assertEquals("fcm-token-2", server.getPushRegistrations().get(1).token());

        String api = IxvibexUrls.getIxvibexApiBaseUrl();
        String clickUrl = IxvibexUrls.getIxvibexAndroidBaseUrl() + "news";
        push(service, "{title:'Picture',text:'t',clickUrl:'" + clickUrl + "',largeIconUrl:'" + api + "icons/1.png',bigViewImageUrl:'" + api + "posters/5001.png'}");
        push(service, "{title:'Text',text:'t',clickUrl:'" + clickUrl + "',bigViewText:'A long text'}");
        push(service, "{title:'Lines',text:'t',clickUrl:'" + clickUrl + "',bigViewLines:['one','two']}");

        Map<String, Notification> byTitle = new HashMap<>();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            byTitle.put(n.extras.getString(Notification.EXTRA_TITLE), n);
        }
        Notification picture = byTitle.get("Picture");
        assertEquals(Notification.BigPictureStyle.class.getName(), picture.extras.getString(Notification.EXTRA_TEMPLATE));
        Bitmap bigPicture = picture.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertTrue(bigPicture.getHeight() > bigPicture.getWidth()); // the 200x300 poster, as the notification scales it
        assertEquals("A long text", byTitle.get("Text").extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        CharSequence[] lines = byTitle.get("Lines").extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertArrayEquals(new String[]{"one", "two"}, new String[]{lines[0].toString(), lines[1].toString()});

        // The tap: the notification's intent reaches the running main screen, which loads the URL.
        shadowOf(app).clearNextStartedActivities();
        picture.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        controller.newIntent(tap);
        idle();
        assertEquals(clickUrl, loaded());
    }

    private static void push(IxvibexFirebaseMessagingService service, String messageData) {
        service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("messageType", "1").putExtra("messageData", messageData));
    }

    private static void awaitRegistrations(int count) throws InterruptedException {
        for (int i = 0; i < 200 && server.getPushRegistrations().size() < count; i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals(count, server.getPushRegistrations().size());
    }
}
