/*
 * Bridges a login request to the Facebook SDK and reports the outcome to the caller. login stores
 * the target URL and callback in fields, then starts a read-permission login. The host must
 * forward activity results through onActivityResult, which hands them to the callback manager,
 * which then calls onSuccess or onError on this same object. Those handlers build a callback URL
 * from the stored target and pass it to the stored callback, so a later call to login replaces
 * whatever target and callback were pending.
 */
package ro.ixvibex.mobile.facebook;

import util.StringUtils;
import util.UrlEncoder;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.core.login.ILoginManager;
import ro.ixvibex.mobile.core.login.LoginProvider;

public class FacebookLoginManager implements ILoginManager, FacebookCallback<LoginResult> {

    private final CallbackManager callbackManager;

    /**
     * Set by login and read by onSuccess and onError; null until login has run once.
     */
    private Callback currentTargetCallback;
    private String currentTargetUrl;

    public FacebookLoginManager() {
        callbackManager = CallbackManager.Factory.create();
        // Registering this object as the SDK login callback makes onSuccess, onCancel and onError
        // fire when results are forwarded through onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, this);
    }

    @Override
    public boolean handlesActivityResultForRequestCode(final int requestCode) {
        // Lets the host route only the SDK's login request code here rather than every activity
        // result.
        return requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
    }

    @Override
    public void login(final LoginProvider loginProvider, final Activity activity, final String targetUrl, final Callback callback) {
        currentTargetUrl = targetUrl;
        currentTargetCallback = callback;

        // Asks only for the public_profile and email read permissions; the outcome arrives later
        // through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    @Override
    public void logout(final LoginProvider loginProvider) {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException error) {
        // The error message is URL-encoded before it goes into the error callback URL, and the
        // exception itself is passed along as well.
        currentTargetCallback.onLoginError(LoginProvider.FACEBOOK, IxvibexUrls.getParametrizedLoginErrorCallbackUrl(currentTargetUrl, UrlEncoder.encode(error.getMessage())), error);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // The success URL carries the access token, the user id and the newly granted permissions
        // joined by commas and then URL-encoded, e.g. public_profile and email become
        // "public_profile,email" before encoding.
        currentTargetCallback.onLoginSuccess(
                LoginProvider.FACEBOOK,
                IxvibexUrls.getParametrizedFacebookLoginSuccessCallbackUrl(
                        currentTargetUrl,
                        loginResult.getAccessToken().getToken(),
                        loginResult.getAccessToken().getUserId(),
                        UrlEncoder.encode(StringUtils.join(",", loginResult.getRecentlyGrantedPermissions()))
                )
        );
    }

}
