package ro.ixvibex.mobile.facebook;

import N0.d_2;

import W5.c_2;
import W5.e_2;

import X0.D_2;
import X0.F_2;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.core.login.ILoginManager;
import ro.ixvibex.mobile.core.login.LoginProvider;

import x0.m_2;
import x0.o_2;
import x0.r_2;

/**
 * Registers itself as the result listener for the logins it starts. Results come back through
 * onSuccess, onError or onCancel.
 */
public class FacebookLoginManager implements ILoginManager, o_2<F_2> {

    private final m_2 callbackManager;

    /**
     * Holds the target of the latest login call. A second login before the first result arrives
     * overwrites it, and the first caller's callback is never called.
     */
    private Callback currentTargetCallback;
    private String currentTargetUrl;

    public FacebookLoginManager() {
        callbackManager = m_2.a_2.a();
        D_2.i().q(callbackManager, this);
    }

    @Override
    public boolean handlesActivityResultForRequestCode(final int requestCode) {
        return requestCode == d_2.c_2.Login.h();
    }

    @Override
    public void login(final LoginProvider loginProvider, final Activity activity, final String targetUrl, final Callback callback) {
        // Both fields are stored before the login starts, because onSuccess and onError read them
        // later.
        currentTargetUrl = targetUrl;
        currentTargetCallback = callback;

        D_2.i().l(activity, Arrays.asList("public_profile", "email"));
    }

    @Override
    public void logout(final LoginProvider loginProvider) {
        D_2.i().m();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the callback manager that was registered with this listener in the
        // constructor.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(r_2 error) {
        // Assumes login ran first. If no callback is stored, this throws NullPointerException.
        currentTargetCallback.onLoginError(LoginProvider.FACEBOOK, IxvibexUrls.getParametrizedLoginErrorCallbackUrl(currentTargetUrl, e_2.a(error.getMessage())), error);
    }

    @Override
    public void onSuccess(F_2 login_result) {
        currentTargetCallback.onLoginSuccess(
                LoginProvider.FACEBOOK,
                IxvibexUrls.getParametrizedFacebookLoginSuccessCallbackUrl(
                        currentTargetUrl,
                        login_result.a().l(),
                        login_result.a().n(),
                        e_2.a(c_2.b(",", login_result.b()))
                )
        );
    }

}
