package app.http;

import parsers.ByteArrayResponseParser;
import parsers.JsonResponseParser;
import parsers.ResponseParser;
import parsers.StringResponseParser;
import parsers.VoidResponseParser;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.d_2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs OkHttp calls and parses their bodies with a parser chosen by the response class. Async
 * results arrive through a main-looper Handler.
 */
public class ApiClient {
    private final OkHttpClient okHttpClient;
    private final Map parsers;
    private final ResponseParser defaultParser;
    private final Handler handler;
    public ApiClient(d_2 gson, OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
        parsers = new HashMap();
        // Lookup is by exact class. String, byte[] and Void have dedicated parsers; every other
        // class uses the Gson JSON parser.
        parsers.put(String.class, new StringResponseParser());
        parsers.put(byte[].class, new ByteArrayResponseParser());
        parsers.put(Void.class, new VoidResponseParser());
        defaultParser = new JsonResponseParser(gson);
        // Created on the main looper, so listener callbacks run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }
    public void enqueue(Call call, Class responseType, ResponseListener responseListener) {
        // One listener object serves as both the success and the error listener.
        enqueueWithListeners(call, responseType, responseListener, responseListener);
    }
    public void enqueueWithListeners(Call call, Class responseType, SuccessListener successListener, ErrorListener errorListener) {
        ResponseParser parser = (ResponseParser) parsers.get(responseType);
        if (parser == null) {
            parser = defaultParser;
        }
        ResponseCallback responseCallback = new ResponseCallback(responseType, parser, successListener, errorListener, handler);
        call.enqueue(responseCallback);
    }
    public Object executeWithParser(Call call, ResponseParser parser, Class responseType) throws IOException {
        Response response = null;
        try {
            response = call.execute();
            // A status outside 200..299 becomes an IOException carrying the code.
            if (!response.isSuccessful()) {
                throw new IOException("Http status error code=" + response.code());
            }
            return parser.parseResponse(response, responseType);
        } finally {
            if (response != null) {
                // The body is closed right after parsing, so the parser must finish reading before
                // it returns.
                response.body().close();
            }
        }
    }
    /**
     * Blocks the calling thread until the response is parsed.
     */
    public Object executeSync(Call call, Class responseType) throws IOException {
        ResponseParser parser = (ResponseParser) parsers.get(responseType);
        if (parser == null) {
            parser = defaultParser;
        }
        return executeWithParser(call, parser, responseType);
    }
    public Object fetchWith(String url, ResponseParser parser, Class responseType) throws IOException {
        // Builds a plain GET; only the client's interceptors add headers.
        Request request = new Request.Builder().url(url).build();
        Call call = okHttpClient.newCall(request);
        return executeWithParser(call, parser, responseType);
    }
    public Object fetch(String url, Class responseType) throws IOException {
        Request request = new Request.Builder().url(url).build();
        Call call = okHttpClient.newCall(request);
        return executeSync(call, responseType);
    }
}
