/*
 * Declares push message handling and device registration with the server.
 */
package ro.ixvibex.mobile.core.cm;

import com.google.gson.JsonElement;

public interface ICloudMessaging {
    void handleMessage(int type, JsonElement data) throws Exception;

    void registerWithServer();
}
