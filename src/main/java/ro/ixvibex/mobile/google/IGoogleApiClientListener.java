/*
 * Receives a GoogleApiClient once one becomes available to the caller.
 */
package ro.ixvibex.mobile.google;

import com.google.android.gms.common.api.GoogleApiClient;

public interface IGoogleApiClientListener {

    void onGoogleClientApiAvailable(GoogleApiClient apiClient);

}
