/*
 * Callback that receives a request together with its parsed result.
 */
package app.http;

import okhttp3.Request;

public interface SuccessListener<T> {
    void onSuccess(Request request, T result);
}
