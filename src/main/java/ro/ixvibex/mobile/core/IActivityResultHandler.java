/*
 * Lets a component declare which request codes it handles and receive the matching activity
 * results.
 */
package ro.ixvibex.mobile.core;

import android.content.Intent;

public interface IActivityResultHandler {
    boolean handlesActivityResultForRequestCode(int requestCode);

    void onActivityResult(int requestCode, int responseCode, Intent intent);
}
