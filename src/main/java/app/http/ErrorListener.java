/*
 * Callbacks for transport failures and for server errors reported with a status code.
 */
package app.http;

import java.io.IOException;

import okhttp3.Request;

public interface ErrorListener {
    void onConnectionError(Request request, IOException ex);
    void onServerError(Request request, int statusCode, String message);
}
