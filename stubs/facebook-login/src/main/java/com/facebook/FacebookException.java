package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookException (a Facebook sign-in needs a registered
 * Facebook app and Facebook's servers, which this build has not): the error the stand-in
 * LoginManager reports for every sign-in.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
