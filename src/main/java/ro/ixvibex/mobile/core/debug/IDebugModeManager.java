/*
 * Declares turning a debug mode on and off, checking whether it is on, and overriding a base URL
 * and an API base URL.
 */
package ro.ixvibex.mobile.core.debug;

import android.content.Context;

@SuppressWarnings("unused")
public interface IDebugModeManager {

  void setBaseUrlOverride(String url);

  boolean isDebugModeEnabled();

  void enableDebugMode(Context applicationContext);

  void disableDebugMode();

  void setApiBaseUrlOverride(String url);
}
