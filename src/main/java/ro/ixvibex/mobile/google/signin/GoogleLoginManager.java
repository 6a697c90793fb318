/*
 * Runs Google sign-in for the app's login flow. login saves the target URL and callback, then
 * starts the Google sign-in activity. The activity result is later handed to onActivityResult,
 * which turns the signed-in account or the error into a callback URL built from the saved target.
 * Because this state is kept in fields, onActivityResult needs an earlier login call, and each new
 * login replaces the previous target and callback.
 */
package ro.ixvibex.mobile.google.signin;

import util.UrlEncoder;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.core.ActivityStartRequestCodes;
import ro.ixvibex.mobile.core.login.ILoginManager;
import ro.ixvibex.mobile.core.login.LoginProvider;
import ro.ixvibex.mobile.google.R;

public class GoogleLoginManager implements ILoginManager {

    /**
     * Base URL from which both the success and the error callback URLs are built.
     */
    private String targetUrl;
    private ILoginManager.Callback callback;


    @Override
    public void login(LoginProvider loginProvider, Activity activity, String callbackUrl, ILoginManager.Callback loginCallback) {
        targetUrl = callbackUrl;
        callback = loginCallback;

        // Asks for an ID token for the app's web client id, plus the email address; the ID token
        // is what the success URL carries.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        Intent signInIntent = GoogleSignIn.getClient(activity, gso).getSignInIntent();

        // The request code must match handlesActivityResultForRequestCode, or the result never comes
        // back to this class.
        activity.startActivityForResult(signInIntent, ActivityStartRequestCodes.LOGIN_GOOGLE);
    }

    @Override
    public boolean handlesActivityResultForRequestCode(int requestCode) {
        return requestCode == ActivityStartRequestCodes.LOGIN_GOOGLE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Neither requestCode nor resultCode is checked here; the outcome is read entirely from
        // the intent.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);

            // On success, the account's ID token and Google account id are both placed into the
            // success URL.
            callback.onLoginSuccess(LoginProvider.GOOGLE, IxvibexUrls.getParametrizedLoginSuccessCallbackUrl(targetUrl, account.getIdToken(), account.getId()));

        } catch (ApiException e) {
            int statusCode = e.getStatusCode();
            String statusMessage = GoogleSignInStatusCodes.getStatusCodeString(statusCode);

            // If the user cancels, the flow ends with no callback at all; every other failure
            // reports its URL-encoded status text through the error URL.
            if (statusCode != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                callback.onLoginError(LoginProvider.GOOGLE, IxvibexUrls.getParametrizedLoginErrorCallbackUrl(targetUrl, UrlEncoder.encode(statusMessage)), e);
            }
        }
    }

    @Override
    public void logout(LoginProvider loginProvider) {
    }

}
