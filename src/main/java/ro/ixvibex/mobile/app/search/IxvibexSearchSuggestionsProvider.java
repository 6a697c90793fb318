/*
 * Content provider that serves search suggestions as a cursor in the SearchManager suggestion
 * columns. A query takes the first selection argument as the search text. It answers from a
 * 15-entry LRU cache keyed by that text, or else fetches suggestions synchronously over HTTP
 * through the shared OkHttpClient and ApiClient. Any non-null result is then cached. Each
 * suggestion becomes one row holding an id, two text lines and an intent data URL. Insert, update,
 * delete and getType throw UnsupportedOperationException.
 */
package ro.ixvibex.mobile.app.search;

import app.http.ApiClient;

import util.StringUtils;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.BaseColumns;
import android.util.Log;
import android.util.LruCache;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.core.SharedServices;

public class IxvibexSearchSuggestionsProvider extends ContentProvider {
	private static final String LOG_TAG = "IxvibexSSProvider";

	/**
	 * The order of these columns must match the order of the values passed to addRow in query.
	 */
	public static final String[] COLUMN_NAMES = new String[]{
			BaseColumns._ID,
			SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_TEXT_2,
			SearchManager.SUGGEST_COLUMN_INTENT_DATA
	};
	private static final int MAX_CACHED_ITEMS_COUNT = 15;
	/**
	 * Created in onCreate, so query relies on onCreate having run first; failed lookups are never
	 * stored.
	 */
	private LruCache<CharSequence, SearchSuggestion[]> resultsHistoryCache;

	private SearchSuggestion[] getSearchSuggestions(String query, CancellationSignal cancellationSignal) {
		String searchUrl = IxvibexUrls.getSearchSuggestionsUrl(query);
		Request request = new Request.Builder().url(searchUrl).build();
		OkHttpClient okClient = SharedServices.getService(OkHttpClient.class);
		final Call call = okClient.newCall(request);
		// Cancelling the signal aborts the HTTP call in flight.
		if (cancellationSignal != null) {
			cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
				@Override
				public void onCancel() {
					call.cancel();
				}
			});
		}
		ApiClient apiCli = SharedServices.getService(ApiClient.class);
		SearchSuggestionsResponse searchResponse = null;
		try {
			searchResponse = apiCli.executeSync(call, SearchSuggestionsResponse.class);
		} catch (IOException ioExc) {
			Log.e(LOG_TAG, "Error loading search suggestions", ioExc);
			// Returning null tells query to return no cursor and leaves the cache untouched.
			return null;
		}
		return searchResponse.getSearchSuggestions();
	}

	@Override
	public Cursor query(
			Uri uri, String[] columns, String selection,
			String[] queryWords, String sortOrder
	) {
		// Delegates with no cancellation signal, so the request runs until it finishes or fails.
		return query(uri, columns, selection, queryWords, sortOrder, null);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Operation not supported.");
	}

	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException("Operation not supported.");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Operation not supported.");
	}

	@Override
	public boolean onCreate() {
		resultsHistoryCache = new LruCache<CharSequence, SearchSuggestion[]>(MAX_CACHED_ITEMS_COUNT);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
		// Null or empty arguments, or an empty first argument, yield no cursor.
		if (null == selectionArgs || selectionArgs.length == 0) {
			return null;
		}
		String query = selectionArgs[0];
		Log.d(LOG_TAG, Thread.currentThread().getName() + " - query: " + query);
		if (StringUtils.isEmpty(query)) {
			return null;
		}
		SearchSuggestion[] searchSuggestions = this.resultsHistoryCache.get(query);
		if (null == searchSuggestions) {
			searchSuggestions = getSearchSuggestions(query, cancellationSignal);
			if (null == searchSuggestions) {
				return null;
			}
			// An empty array is cached too and produces an empty cursor.
			this.resultsHistoryCache.put(query, searchSuggestions);
		}
		MatrixCursor matrixCursor = new MatrixCursor(COLUMN_NAMES);
		// Row ids start at 1 and rise by one per suggestion.
		int rowId = 1;
		for (SearchSuggestion suggestion : searchSuggestions) {
			String title = suggestion.getTitle();
			String year = "";
			// Example: title Film, year 2001 and subtitle Drama give text1 "Film (2001)" and text2
			// "Drama". With no title, text1 is "Drama (2001)" and text2 stays a single space.
			if (!StringUtils.isEmpty(suggestion.getYear())) {
				year = " (" + suggestion.getYear() + ")";
			}
			String text1 = " ";
			String text2 = " ";
			if (!StringUtils.isEmpty(title)) {
				text1 = title + year;
				text2 = suggestion.getSubtitle();
			} else {
				text1 = suggestion.getSubtitle() + year;
			}
			matrixCursor.addRow(new Object[]{
					rowId++,
					text1,
					text2,
					suggestion.getUrl()
			});
		}
		return matrixCursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Operation not supported.");
	}
}
