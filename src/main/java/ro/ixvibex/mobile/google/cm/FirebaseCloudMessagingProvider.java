/*
 * Wraps the Firebase Messaging token request in an RxJava Single that emits the token on success,
 * and ends with an error on failure or cancellation.
 */
package ro.ixvibex.mobile.google.cm;

import io.reactivex.Single;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import ro.ixvibex.mobile.core.cm.ICloudMessagingProvider;

public class FirebaseCloudMessagingProvider implements ICloudMessagingProvider {

    private static final String LOG_TAG = "CloudMessaging";

    @Override
    public Single getRegistrationId() {
        Log.d(LOG_TAG,  "Get CloudMessaging token");

        // The token request starts only when the Single is subscribed, and each subscription
        // issues its own request.
        return Single.create(emitter -> {
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(token -> emitter.onSuccess(token))
                    .addOnFailureListener(e -> emitter.onError(e))
                    .addOnCanceledListener(() -> emitter.onError(new Exception("Canceled")));
        });
    }
}
