/*
 * Contract for starting a login and logging out for a given provider, with activity-result
 * handling inherited. The outcome arrives through Callback.
 */
package ro.ixvibex.mobile.core.login;

import android.app.Activity;

import ro.ixvibex.mobile.core.IActivityResultHandler;

public interface ILoginManager
    extends IActivityResultHandler {

  void login(LoginProvider provider, Activity activity, String redirectUrl, Callback callback);

  void logout(LoginProvider provider);

  interface Callback {
    void onLoginSuccess(LoginProvider provider, String redirectUrl);

    /**
     * Receives the same provider and redirect URL that were passed to login, so one callback can
     * tell several requests apart.
     */
    void onLoginError(LoginProvider provider, String redirectUrl, Throwable error);
  }

}
