/*
 * Each test gets a fresh StubServer serving files from stubs/server/data, and an ApiClient over an
 * OkHttpClient that adds a test user agent. Synchronous fetch calls are checked for parsing and
 * error mapping. Enqueued calls post their callbacks to the main looper, so their results are
 * polled for while that looper is pumped.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.robolectric.shadows.ShadowLooper;

import ro.ixvibex.mobile.core.location.City;
import stubs.server.StubServer;

/**
 * ApiClient against the stand-in server on 127.0.0.1: parsers chosen by the response class, HTTP
 * errors, and async results delivered on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientTest {

    private StubServer server;
    private OkHttpClient httpClient;
    private ApiClient apiClient;

    @Before
    public void setUp() {
        server = StubServer.start(0, Paths.get("stubs/server/data"));
        httpClient = new OkHttpClient.Builder().addInterceptor(new UserAgentInterceptor("IxvibexTest/1")).build();
        apiClient = new ApiClient(new Gson(), httpClient);
    }

    @After
    public void tearDown() {
        // Stopped after every test so that the next test starts its own server.
        server.stop();
    }

    @Test
    public void fetchParsesByResponseClass() throws IOException {
        // The second argument selects the parser: a City array is read as JSON.
        City[] cities = apiClient.fetch(server.getBaseUrl() + "/api/cities", City[].class);
        assertTrue(cities.length > 0);
        assertTrue(cities[0].getName().length() > 0);
        // String.class returns the body as text.
        String page = apiClient.fetch(server.getBaseUrl() + "/android/about", String.class);
        assertTrue(page.contains("/android/about"));
        // byte[].class returns the raw bytes; 0x89 is the first byte of every PNG signature.
        byte[] png = apiClient.fetch(server.getBaseUrl() + "/api/live/1.png", byte[].class);
        assertEquals((byte) 0x89, png[0]);
        // Void.class yields null even for a JSON body.
        assertNull(apiClient.fetch(server.getBaseUrl() + "/api/cities", Void.class));
        // The request log shows that the calls reached the server.
        assertTrue(server.getRequests().toString().contains("/api/cities"));
    }

    @Test
    public void errorStatusAndMalformedJsonThrow() {
        try {
            apiClient.fetch(server.getBaseUrl() + "/api/no-such-endpoint", String.class);
            fail();
        } catch (IOException e) {
            // A 404 status surfaces as an IOException whose message carries the code.
            assertTrue(e.getMessage().contains("404"));
        }
        try {
            // A parse failure is also reported as an IOException, not as a Gson exception, or the
            // test would fail.
            apiClient.fetch(server.getBaseUrl() + "/android/about", City[].class);
            fail();
        } catch (IOException expected) {
            // an HTML page is not JSON
        }
    }

    @Test
    public void enqueueDeliversOnTheMainLooper() throws InterruptedException {
        // One slot serves all three callbacks, and the type of what lands in it tells which one
        // fired: City[] on success, IOException on a connection failure, an Integer status on a
        // server error.
        AtomicReference<Object> outcome = new AtomicReference<>();
        ResponseListener<City[]> listener = new ResponseListener<City[]>() {
            @Override
            public void onSuccess(Request request, City[] result) {
                outcome.set(result);
            }

            @Override
            public void onConnectionError(Request request, IOException ex) {
                outcome.set(ex);
            }

            @Override
            public void onServerError(Request request, int statusCode, String message) {
                outcome.set(statusCode);
            }
        };
        apiClient.enqueue(httpClient.newCall(new Request.Builder().url(server.getBaseUrl() + "/api/cities").build()), City[].class, listener);
        awaitOutcome(outcome);
        assertTrue(outcome.get() instanceof City[]);

        // Cleared so that awaitOutcome waits for the second call instead of seeing the first
        // result.
        outcome.set(null);
        apiClient.enqueue(httpClient.newCall(new Request.Builder().url(server.getBaseUrl() + "/api/nothing").build()), City[].class, listener);
        awaitOutcome(outcome);
        // The unknown path gives a 404, which reaches onServerError with its status.
        assertEquals(404, outcome.get());
    }

    private static void awaitOutcome(AtomicReference<Object> outcome) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 seconds, and runs posted main-looper tasks each
        // round; on timeout it just returns, and the caller's assertion fails.
        for (int i = 0; i < 500 && outcome.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }
}
