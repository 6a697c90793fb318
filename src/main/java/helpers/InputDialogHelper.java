package helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows one dialog at a time for its caller: a text input dialog, a progress dialog or an alert.
 * dismiss() closes whichever of them is showing.
 */
public class InputDialogHelper {

    private DialogInterface dialog;

    /**
     * Shows input under title with a positive and a negative button; clickListener receives
     * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public void showInputDialog(Context context, String title, EditText input, String positiveButtonText,
                                String negativeButtonText, DialogInterface.OnClickListener clickListener) {
        dismiss();
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(positiveButtonText, clickListener)
                .setNegativeButton(negativeButtonText, clickListener)
                .show();
    }

    /** Shows an indeterminate progress dialog with message that the user cannot cancel. */
    public void showProgress(Context context, String message) {
        dismiss();
        dialog = ProgressDialog.show(context, null, message, true, false);
    }

    public void showAlert(Context context, String message) {
        dismiss();
        dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
