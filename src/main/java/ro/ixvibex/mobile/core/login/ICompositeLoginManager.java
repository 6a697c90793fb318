/*
 * Adds per-provider registration to the login contract, so one object can stand in for several
 * providers.
 */
package ro.ixvibex.mobile.core.login;

public interface ICompositeLoginManager
    extends ILoginManager {
  void registerManager(LoginProvider provider, ILoginManager manager);

}
