/*
 * Holds the scheme names that WebViewUrlUtil compares against parsed URIs.
 */
package ro.ixvibex.mobile.app.web;

public class WebConstants {

    public static final String URI_SCHEME_HTTP = "http";
    public static final String URI_SCHEME_HTTPS = "https";

}
