/*
 * Hands out a GoogleApiClient asynchronously through a listener callback.
 */
package ro.ixvibex.mobile.google;

public interface IGoogleApiService {

    void requestGoogleApiClient(final IGoogleApiClientListener listener);
}
