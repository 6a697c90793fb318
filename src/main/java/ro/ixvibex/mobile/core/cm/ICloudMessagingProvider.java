/*
 * Supplies the device's push registration token asynchronously as a Single.
 */
package ro.ixvibex.mobile.core.cm;

import io.reactivex.Single;

public interface ICloudMessagingProvider {
    Single getRegistrationId();
}
