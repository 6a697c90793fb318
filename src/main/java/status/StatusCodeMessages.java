package status;

import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;

/**
 * Names a Google sign-in status code for the login error callback URL, as Play services names it
 * (SIGN_IN_FAILED, NETWORK_ERROR, ...).
 */
public class StatusCodeMessages {

    public static String describe(int statusCode) {
        return GoogleSignInStatusCodes.getStatusCodeString(statusCode);
    }
}
