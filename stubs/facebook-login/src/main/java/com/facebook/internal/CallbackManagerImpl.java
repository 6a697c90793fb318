package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

/**
 * Stand-in for the Facebook SDK's CallbackManagerImpl (a Facebook sign-in needs a registered
 * Facebook app and Facebook's servers, which this build has not). The stand-in starts no login
 * activity, so no result is its to handle; the request codes are the SDK's default offset (0xface)
 * plus the kind's place.
 */
public final class CallbackManagerImpl implements CallbackManager {

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public enum RequestCodeOffset {
        Login;

        public int toRequestCode() {
            return 0xface + ordinal();
        }
    }
}
