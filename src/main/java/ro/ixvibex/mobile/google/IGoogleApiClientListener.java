package ro.ixvibex.mobile.google;

import L2.e_2;

/**
 * Receives the client once requestGoogleApiClient can supply it.
 */
public interface IGoogleApiClientListener {

    void onGoogleClientApiAvailable(e_2 apiClient);

}
