/*
 * Lists the providers that login managers are registered under and looked up by.
 */
package ro.ixvibex.mobile.core.login;

public enum LoginProvider {
  FACEBOOK,
  GOOGLE,
  HUAWEI,
}
