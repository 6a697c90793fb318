package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookCallback (a Facebook sign-in needs a registered Facebook
 * app and Facebook's servers, which this build has not): the listener of a login's outcome.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
