package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookCallback (Facebook login is not served here): the
 * listener of a login's outcome.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
