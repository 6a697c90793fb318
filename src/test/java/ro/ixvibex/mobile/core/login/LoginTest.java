package ro.ixvibex.mobile.core.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.app.mainscreen.MainScreenHarness;
import ro.ixvibex.mobile.app.web.JavascriptInterfaceImpl;
import util.UrlEncoder;

/**
 * The page's Facebook and Google logins, through CompositeLoginManager to each provider: Facebook's
 * stand-in SDK reports sign-in not available, Play services' sign-in activity answers offline with
 * SIGN_IN_FAILED through the main screen's activity result; both load the error callback URL. A
 * cancelled Google sign-in leaves the page as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends MainScreenHarness {

    @Test
    public void loginsLoadTheErrorCallbackOnFailureAndNothingOnCancel() {
        start(launch());
        JavascriptInterfaceImpl phone = phone();
        String target = IxvibexUrls.getIxvibexAndroidBaseUrl() + "mylists";

        phone.loginWithFacebook(target);
        idle();
        assertEquals(IxvibexUrls.getParametrizedLoginErrorCallbackUrl(target,
                UrlEncoder.encode("Facebook sign-in is not available in this build")), loaded());

        phone.loginWithGoogle(target);
        idle();
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn.intent).setup().get();
        assertTrue(hub.isFinishing());
        shadowOf(main).receiveResult(signIn.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        String error = IxvibexUrls.getParametrizedLoginErrorCallbackUrl(target, UrlEncoder.encode("A non-recoverable sign in failure occurred"));
        assertEquals(error, loaded());

        // The answer of a sign-in the user cancelled (what SignInHubActivity returns then).
        phone.loginWithGoogle(target);
        idle();
        signIn = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        assertEquals(error, loaded());
    }
}
