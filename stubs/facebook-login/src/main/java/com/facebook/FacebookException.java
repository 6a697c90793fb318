package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookException (Facebook login is not served here): the error
 * the stand-in LoginManager reports for every sign-in.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
