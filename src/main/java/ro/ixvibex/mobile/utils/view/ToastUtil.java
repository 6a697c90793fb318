package ro.ixvibex.mobile.utils.view;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

/**
 * Utilities for showing a toast.
 */
public class ToastUtil {

    /** Single toast that can be re-used, to avoid flooding the queue with toasts. */
    private static Toast toast;
    /**
     * Shows a toast message, reusing a single instance for all invocations of this method.
     *
     * @param context The context.
     * @param toastMessage The message.
     */
    public static void showToastMessage(Context context, String toastMessage) {
        // The toast is created with the first caller's context and kept in a static field, so that
        // context stays referenced for the process lifetime; later calls only change the text.
        if (toast == null) {
            toast = Toast.makeText(context, toastMessage, Toast.LENGTH_LONG);
        }
        toast.setText(toastMessage);
        toast.show();
    }

    /**
     * Shows a Snackbar with an "OK" action button.
     *
     * @param anchorView The view that this Snackbar will be anchored to.
     * @param message The Snackbar message.
     */
    public static void showSnackbar(View anchorView, String message) {
        // An empty listener is passed so callers get the OK button without handling clicks.
        showSnackbar(anchorView, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
    }

    /**
     * Shows a Snackbar with an "OK" action button.
     *
     * @param anchorView The view that this Snackbar will be anchored to.
     * @param message The Snackbar message.
     * @param clickListener The handler for clicks on the "OK" button.
     */
    public static void showSnackbar(View anchorView, String message, View.OnClickListener clickListener) {
        try {
            Snackbar.make(anchorView, message, Snackbar.LENGTH_LONG)
                    .setAction(android.R.string.ok, clickListener)
                    .show();
        } catch (IllegalArgumentException e) {
            // The Snackbar could not be shown; ignore.
        }
    }

}
