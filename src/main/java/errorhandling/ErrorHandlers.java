package errorhandling;

import android.util.Log;

import io.reactivex.functions.Consumer;

/**
 * Error consumers for RxJava subscriptions.
 */
public final class ErrorHandlers {

    private static final String LOG_TAG = "ErrorHandlers";

    private ErrorHandlers() {
    }

    /** Logs the error, so that it ends the subscription without reaching the thread's uncaught-exception handler. */
    public static Consumer<Throwable> defaultHandler() {
        return error -> Log.e(LOG_TAG, "Unhandled error: " + error, error);
    }
}
