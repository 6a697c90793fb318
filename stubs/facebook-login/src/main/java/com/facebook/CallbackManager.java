package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

/**
 * Stand-in for the Facebook SDK's CallbackManager (a Facebook sign-in needs a registered Facebook
 * app and Facebook's servers, which this build has not). Only the members the app calls.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
