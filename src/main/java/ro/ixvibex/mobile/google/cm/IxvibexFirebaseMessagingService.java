/*
 * Receives Firebase push messages and passes each one to the shared ICloudMessaging service as an
 * integer type plus a Gson-parsed JSON payload. Any message that fails to parse or to be handled
 * is logged and dropped. A token refresh triggers registration with the server again.
 */
package ro.ixvibex.mobile.google.cm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Map;

import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.cm.ICloudMessaging;

public class IxvibexFirebaseMessagingService extends FirebaseMessagingService {

    private static final String LOG_TAG = "CloudMessaging";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Map<String, String> messageData = remoteMessage.getData();

            // The messageType entry must be a decimal integer string; if it is missing or
            // malformed, parseInt throws, and the catch below drops the message.
            int messageType = Integer.parseInt(messageData.get("messageType"));
            JsonElement data = SharedServices.getService(Gson.class).fromJson(messageData.get("messageData"), JsonElement.class);

            SharedServices.getService(ICloudMessaging.class).handleMessage(messageType, data);

        } catch (Exception e) {
            // This logs at debug level only, so a bad message does not surface as a crash and the
            // message is not retried.
            Log.d(LOG_TAG, "Error parsing message: " + e, e);
        }
    }

    /**
     * The token argument is not passed on; the ICloudMessaging service is only told to register
     * again.
     */
    @Override
    public void onNewToken(String token) {
        // The FCM SDK has generated a token for this app instance.
        SharedServices.getService(ICloudMessaging.class).registerWithServer();
    }

}
