/*
 * No-op scanner: it claims no request codes, ignores results, and every scan completes empty at
 * once, so callers see no barcode.
 */
package ro.ixvibex.mobile.core.barcode;

import io.reactivex.Maybe;

import android.app.Activity;
import android.content.Intent;

public class NullBarcodeScanner implements IBarcodeScanner {

    @Override
    public boolean handlesActivityResultForRequestCode(int requestCode) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // do nothing
    }

    @Override
    public Maybe scanBarcode(Activity activity, String prompt) {
        return Maybe.empty();
    }

}
