/*
 * Adapts one OkHttp request into a Single source. Each subscription creates a new Call, makes
 * disposing the emitter cancel that Call, and then enqueues it. The async callback converts a
 * successful body with the supplied function and emits the result. Transport failures, non-2xx
 * statuses and converter exceptions are turned into errors.
 */
package app.http;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import io.reactivex.disposables.Disposables;

import streams.StreamUtils;

import io.reactivex.functions.Function;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadCall<T> implements SingleOnSubscribe<T> {
    private final OkHttpClient client;
    private final Request request;
    private final Function<ResponseBody, T> converter;
    public DownloadCall(OkHttpClient client, Request request, Function<ResponseBody, T> converter) {
        this.client = client;
        this.request = request;
        this.converter = converter;
    }
    private static void cancelCall(Call call) {
        call.cancel();
    }
    @Override
    public void subscribe(final SingleEmitter<T> emitter) {
        // emits the converted body on success, otherwise the error
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {
                // Emits the underlying cause when there is one, instead of the IOException
                // wrapper. A cancelled call's failure arrives after the dispose: tryOnError drops
                // it instead of sending it to RxJavaPlugins.
                Throwable err = ex.getCause() != null ? ex.getCause() : ex;
                emitter.tryOnError(err);
            }
            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody responseBody = response.body();
                try {
                    if (response.isSuccessful()) {
                        try {
                            emitter.onSuccess(converter.apply(responseBody));
                        } catch (Exception ex) {
                            emitter.tryOnError(ex);
                        }
                    } else {
                        // A non-2xx status, such as 500, becomes a plain Exception that carries
                        // only the status code; the body is not read.
                        emitter.tryOnError(new Exception("Server response error: " + response.code()));
                    }
                } finally {
                    // Closes the body after the converter has consumed it, on every path through
                    // onResponse.
                    StreamUtils.closeQuietly(responseBody);
                }
            }
        };
        final Call call = client.newCall(request);
        // The cancelling disposable is installed before enqueue, so a dispose that comes right
        // after the call starts still cancels it.
        emitter.setDisposable(Disposables.fromRunnable(
                new Runnable() {
                    public void run() {
                        DownloadCall.cancelCall(call);
                    }
                })
        );
        call.enqueue(callback);
    }
}
