/*
 * Dispatches login, logout and activity-result calls to per-provider login managers. The managers
 * live in a map that registerManager fills, and that map is the only state, so registration must
 * come before any dispatch. If no manager is registered for a provider, login reports the error
 * through the callback while logout does nothing. Activity results go to each registered manager
 * that claims the request code.
 */
package ro.ixvibex.mobile.core.login;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CompositeLoginManager
    implements ICompositeLoginManager {

  /**
   * An unsynchronized HashMap, so concurrent registration and dispatch need outside locking.
   * Iterating over values() visits the managers in no defined order.
   */
  private final Map<LoginProvider, ILoginManager> managersMap
      = new HashMap<LoginProvider, ILoginManager>();

  @Override
  public boolean handlesActivityResultForRequestCode(int requestCode) {
    // Returns true as soon as any registered manager claims the code. With no managers registered
    // it returns false.
    for (ILoginManager manager : this.managersMap.values()) {
      if (manager.handlesActivityResultForRequestCode(requestCode)) {
        return true;
      }
    }

    return false;
  }

  @Override
  public void login(LoginProvider provider, Activity activity, String redirectUrl, ILoginManager.Callback callback) {
    ILoginManager manager = this.managersMap.get(provider);
    // The error goes through the caller's callback instead of being thrown, so callers handle a
    // missing provider the same way as a failed login.
    if (manager == null) {
      callback.onLoginError(provider, redirectUrl,
          new Exception("Login provider not available: " + provider)
      );
    } else {
      manager.login(provider, activity, redirectUrl, callback);
    }
  }

  @Override
  public void logout(LoginProvider provider) {
    ILoginManager manager = this.managersMap.get(provider);
    // Logging out of a provider with no registered manager is silently ignored.
    if (manager != null) {
      manager.logout(provider);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Every manager that claims the request code receives the result, not only the first one.
    for (ILoginManager manager : this.managersMap.values()) {
      if (manager.handlesActivityResultForRequestCode(requestCode)) {
        manager.onActivityResult(requestCode, resultCode, intent);
      }
    }
  }

  @Override
  public void registerManager(LoginProvider provider, ILoginManager manager) {
    // Registering a provider again replaces its earlier manager.
    this.managersMap.put(provider, manager);
  }

}
