package ro.ixvibex.mobile.core.cm;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import app.http.ApiClient;

import com.google.gson.Gson;

import io.reactivex.Single;

import java.nio.file.Paths;
import java.util.List;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import ro.ixvibex.mobile.core.ApplicationData;
import ro.ixvibex.mobile.core.IApplicationData;
import ro.ixvibex.mobile.core.SharedServices;
import stubs.server.StubServer;

/**
 * Push registration against the stand-in server: the token a provider gives reaches
 * /api/push/register with the app's uuid, and an empty token is never sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudMessagingTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(0, Paths.get("stubs/server/data"));
        System.setProperty("ixvibex.server", server.getBaseUrl());
        Context context = RuntimeEnvironment.getApplication();
        SharedServices.registerService(IApplicationData.class, new ApplicationData(context, PreferenceManager.getDefaultSharedPreferences(context)));
        OkHttpClient httpClient = new OkHttpClient();
        SharedServices.registerService(OkHttpClient.class, httpClient);
        SharedServices.registerService(ApiClient.class, new ApiClient(new Gson(), httpClient));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("ixvibex.server");
    }

    @Test
    public void providerTokenIsRegisteredWithServerAndEmptyTokenIsNot() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new CloudMessaging(context, () -> Single.just("")).registerWithServer();
        new CloudMessaging(context, () -> Single.just("fcm-token-1")).registerWithServer();

        List<StubServer.PushRegistration> registrations = server.getPushRegistrations();
        for (int i = 0; i < 100 && registrations.isEmpty(); i++) {
            Thread.sleep(50);
            registrations = server.getPushRegistrations();
        }
        ShadowLooper.idleMainLooper();

        assertEquals(1, registrations.size());
        StubServer.PushRegistration registration = registrations.get(0);
        assertEquals("fcm-token-1", registration.token());
        assertEquals(SharedServices.getService(IApplicationData.class).getUuid(), registration.uuid());
        assertEquals("phone", registration.device());
        assertEquals("Android", registration.os());
        assertEquals("FCM", registration.provider());
    }
}
