/*
 * Bridges an OkHttp asynchronous callback to the app's SuccessListener and ErrorListener. The
 * response is parsed, or its error body read, on OkHttp's callback thread, and the body is then
 * closed. Only the finished values are posted to the Handler, where the listener is called.
 * Listeners are held through WeakReferences, so a collected listener simply receives nothing.
 * Every posted task first checks whether the call was cancelled and, if so, drops the outcome.
 */
package app.http;

import parsers.ResponseParser;

import android.os.Handler;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

class ResponseCallback implements Callback {
    private final Class responseType;
    private final WeakReference successListenerRef;
    private final WeakReference errorListenerRef;
    private final ResponseParser parser;
    private final Handler handler;
    ResponseCallback(Class responseType, ResponseParser parser, SuccessListener successListener, ErrorListener errorListener, Handler handler) {
        this.responseType = responseType;
        this.successListenerRef = new WeakReference(successListener);
        this.parser = parser;
        this.errorListenerRef = new WeakReference(errorListener);
        this.handler = handler;
    }
    @Override
    public void onFailure(final Call call, final IOException ex) {
        handler.post(new Runnable() {
            public void run() {
                // Checked on the Handler's thread, so a cancel made before this task runs still
                // suppresses the callback.
                if (call.isCanceled()) {
                    return;
                }
                ErrorListener errorListener = (ErrorListener)errorListenerRef.get();
                if (errorListener != null) {
                    errorListener.onConnectionError(call.request(), ex);
                }
            }
        });
    }
    @Override
    public void onResponse(final Call call, final Response response) {
        final Request req = call.request();
        try {
            final int statusCode = response.code();
            if (response.isSuccessful()) {
                Object result0;
                try {
                    result0 = parser.parseResponse(response, responseType);
                } catch (IOException ex) {
                    // A parse failure becomes a null result, which the posted task reports as a
                    // server error.
                    result0 = null;
                }
                final Object result = result0;
                handler.post(new Runnable() {
                    public void run() {
                        if (call.isCanceled()) {
                            return;
                        }
                        // Null counts as success only when the requested type is Void; for any
                        // other type, such as String, a null result is reported as a parse error
                        // with the original status code.
                        if (result == null && !Void.class.equals(responseType)) {
                            ErrorListener errorListener = (ErrorListener)errorListenerRef.get();
                            if (errorListener != null) {
                                errorListener.onServerError(req, statusCode, "Response parse error");
                            }
                        } else {
                            SuccessListener successListener = (SuccessListener) successListenerRef.get();
                            if (successListener != null) {
                                successListener.onSuccess(req, result);
                            }
                        }
                    }
                });
            } else {
                String str;
                try {
                    str = response.body().string();
                } catch (IOException ex) {
                    // An unreadable error body is passed on as an empty message.
                    str = "";
                }
                final String responseString = str;
                handler.post(new Runnable() {
                    public void run() {
                        if (call.isCanceled()) {
                            return;
                        }
                        ErrorListener errorListener = (ErrorListener)errorListenerRef.get();
                        if (errorListener != null) {
                            errorListener.onServerError(req, statusCode, responseString);
                        }
                    }
                });
            }
        } finally {
            // Closing here does not affect the posted tasks, which only use values already read
            // from the body.
            response.body().close();
        }
    }
}
