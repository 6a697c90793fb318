/*
 * Runs IxvibexSearchSuggestionsProvider against a local StubServer that serves files from
 * stubs/server/data, and reads the suggestion cursor the way the search view would. setUp starts
 * the server, points the "ixvibex.server" system property at it, and registers an OkHttpClient and
 * an ApiClient in SharedServices before the provider is created. tearDown stops the server and
 * clears the property, so no later test reaches a stopped address. The cache test counts the
 * server's logged requests to tell a network answer from a cached one.
 */
package ro.ixvibex.mobile.app.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import java.nio.file.Paths;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.http.ApiClient;
import ro.ixvibex.mobile.core.SharedServices;
import stubs.server.StubServer;

/** The rows the search view shows, from the server's suggestions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IxvibexSearchSuggestionsProviderTest {

    /**
     * The URI carries no search text; the provider gets the text from selectionArgs.
     */
    private static final Uri URI = Uri.parse("content://ixvibex.mobile.search/search_suggest_query");

    private StubServer server;
    private IxvibexSearchSuggestionsProvider provider;

    @Before
    public void setUp() {
        server = StubServer.start(0, Paths.get("stubs/server/data"));
        // The app's server URLs are built from this property, so the provider's requests reach the
        // stub.
        System.setProperty("ixvibex.server", server.getBaseUrl());
        OkHttpClient client = new OkHttpClient();
        SharedServices.registerService(OkHttpClient.class, client);
        SharedServices.registerService(ApiClient.class, new ApiClient(new Gson(), client));
        provider = Robolectric.setupContentProvider(IxvibexSearchSuggestionsProvider.class);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("ixvibex.server");
    }

    private Cursor query(String text) {
        // A null text passes no selectionArgs at all, rather than an array that holds a null.
        return provider.query(URI, null, " ?", text == null ? null : new String[]{text}, null);
    }

    /** The row count, then the first row's _ID, texts and URL; null when the provider gives no cursor. */
    private String[] firstRow(String text) {
        try (Cursor c = query(text)) {
            if (c == null) {
                return null;
            }
            // Only row 0 is read, and column 0 is the _ID.
            c.moveToFirst();
            return new String[]{String.valueOf(c.getCount()), c.getString(0),
                    c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)),
                    c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_2)),
                    c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA))};
        }
    }

    @Test
    public void rowsJoinTitleAndYear() {
        // The expected row: a count of one, _ID "1", the title with its year in brackets, the type
        // label as the second line, and the intent data as an absolute URL on the stub server.
        assertArrayEquals(new String[]{"1", "1", "Noaptea lungă (2015)", "Film", server.getBaseUrl() + "/movie?id=5002"},
                firstRow("noaptea"));
        assertEquals("no year, no brackets", "Program TV", firstRow("Program")[2]);
        // Empty and missing text both give no cursor at all, not an empty cursor.
        assertNull(query(""));
        assertNull(query(null));
    }

    @Test
    public void answersRepeatedQueriesFromItsCacheAndCachesNoFailure() {
        assertNotNull(firstRow("lung"));
        // The request count after the first query; asking for the same text again must not raise
        // it.
        int requests = server.getRequests().size();
        assertEquals("Noaptea lungă (2015)", firstRow("lung")[2]);
        assertEquals("no second request", requests, server.getRequests().size());

        server.stop();
        // With the server stopped, a text not asked before gives no cursor, while "lung" is still
        // answered from the cache.
        assertNull("server down", firstRow("Program"));
        assertEquals("Noaptea lungă (2015)", firstRow("lung")[2]);
    }
}
