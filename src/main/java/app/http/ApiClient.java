/*
 * Runs OkHttp calls and turns response bodies into typed results. It can run them synchronously on
 * the caller's thread, or asynchronously with listener callbacks delivered through a main-looper
 * Handler. The parser is chosen by the requested Class: String, byte[] and Void have their own
 * parsers, and any other type falls back to the Gson-backed JSON parser. The fetch methods build a
 * GET request for a URL and then take the same synchronous path as executeSync.
 */
package app.http;

import parsers.ByteArrayResponseParser;
import parsers.JsonResponseParser;
import parsers.ResponseParser;
import parsers.StringResponseParser;
import parsers.VoidResponseParser;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApiClient {
    private final OkHttpClient okHttpClient;
    private final Map parsers;
    private final ResponseParser defaultParser;
    private final Handler handler;
    public ApiClient(Gson gson, OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
        parsers = new HashMap();
        parsers.put(String.class, new StringResponseParser());
        parsers.put(byte[].class, new ByteArrayResponseParser());
        parsers.put(Void.class, new VoidResponseParser());
        defaultParser = new JsonResponseParser(gson);
        // Bound to the main looper, so asynchronous listener callbacks run on the main thread,
        // whichever thread built this client.
        handler = new Handler(Looper.getMainLooper());
    }
    public <T> void enqueue(Call call, Class<T> responseType, ResponseListener<? super T> responseListener) {
        // The same object receives both the success and the error callbacks.
        enqueueWithListeners(call, responseType, responseListener, responseListener);
    }
    public <T> void enqueueWithListeners(Call call, Class<T> responseType, SuccessListener<? super T> successListener, ErrorListener errorListener) {
        ResponseParser parser = (ResponseParser) parsers.get(responseType);
        if (parser == null) {
            parser = defaultParser;
        }
        ResponseCallback responseCallback = new ResponseCallback(responseType, parser, successListener, errorListener, handler);
        call.enqueue(responseCallback);
    }
    public <T> T executeWithParser(Call call, ResponseParser<T> parser, Class<T> responseType) throws IOException {
        Response response = null;
        try {
            response = call.execute();
            // Any non-2xx status, such as 404, becomes an IOException that carries only the code,
            // and the parser never sees that body.
            if (!response.isSuccessful()) {
                throw new IOException("Http status error code=" + response.code());
            }
            return parser.parseResponse(response, responseType);
        } finally {
            // Closes the body after success, after a status error and after a parser exception;
            // response is still null only if execute itself threw.
            if (response != null) {
                response.body().close();
            }
        }
    }
    public <T> T executeSync(Call call, Class<T> responseType) throws IOException {
        ResponseParser<T> parser = (ResponseParser<T>) parsers.get(responseType);
        if (parser == null) {
            parser = defaultParser;
        }
        return executeWithParser(call, parser, responseType);
    }
    public <T> T fetchWith(String url, ResponseParser<T> parser, Class<T> responseType) throws IOException {
        Request request = new Request.Builder().url(url).build();
        Call call = okHttpClient.newCall(request);
        return executeWithParser(call, parser, responseType);
    }
    public <T> T fetch(String url, Class<T> responseType) throws IOException {
        Request request = new Request.Builder().url(url).build();
        Call call = okHttpClient.newCall(request);
        return executeSync(call, responseType);
    }
}
