package ro.ixvibex.mobile.core.nativeweboverlay;

/**
 * Bundle key plus placeholder content for pages shown natively.
 */
public class NativePageConstants {
  public static final String BUNDLE_KEY_PAGE_URL = "pageUrl";

  // placeholder page content loaded in the WebView when a native page is shown
  public static final String NATIVE_PAGE_PLACEHOLDER_PAGE_MIME_TYPE = "text/html";
  public static final String NATIVE_PAGE_PLACEHOLDER_PAGE_CONTENT = "<html/>";
}
