/*
 * Declares a scanner that starts from an activity and receives activity results.
 */
package ro.ixvibex.mobile.core.barcode;

import io.reactivex.Maybe;

import android.app.Activity;

import ro.ixvibex.mobile.core.IActivityResultHandler;

public interface IBarcodeScanner extends IActivityResultHandler {
	Maybe scanBarcode(Activity activity, String prompt);
}
