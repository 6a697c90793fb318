package ro.ixvibex.mobile.core.barcode;

import R4.h_2;

import android.app.Activity;

import ro.ixvibex.mobile.core.IActivityResultHandler;

/**
 * Starts a scan from an activity; the result arrives through the activity-result callbacks.
 */
public interface IBarcodeScanner extends IActivityResultHandler {
	h_2 scanBarcode(Activity activity, String prompt);
}
