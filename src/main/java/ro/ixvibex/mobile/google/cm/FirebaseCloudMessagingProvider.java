package ro.ixvibex.mobile.google.cm;

import R4.q_2;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import ro.ixvibex.mobile.core.cm.ICloudMessagingProvider;

public class FirebaseCloudMessagingProvider implements ICloudMessagingProvider {

    private static final String LOG_TAG = "CloudMessaging";

    @Override
    public q_2 getRegistrationId() {
        Log.d(LOG_TAG,  "Get CloudMessaging token");

        // A token goes to subscribers as a String; both other outcomes reach them as errors, one
        // with a "Canceled" exception.
        return q_2.b(emitter -> {
            FirebaseMessaging.l().o()
                    .h(token -> emitter.onSuccess((String) token))
                    .f(e -> emitter.a(e))
                    .b(() -> emitter.a(new Exception("Canceled")));
        });
    }
}
