package ro.ixvibex.mobile.core.cm;

import R4.q_2;

/**
 * Supplies the push registration token that registerWithServer sends.
 */
public interface ICloudMessagingProvider {
    q_2 getRegistrationId();
}
