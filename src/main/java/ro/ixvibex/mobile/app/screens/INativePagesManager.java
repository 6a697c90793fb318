/*
 * Contract for routing URLs to native pages: rewriting matching URLs, recognising native page
 * URIs, and showing or hiding those pages.
 */
package ro.ixvibex.mobile.app.screens;

import android.net.Uri;

public interface INativePagesManager {
	public void displayNativePage(Uri nativePageUri);
	public void hideNativePage();
	public boolean isNativePage(String url);
	public boolean isNativePage(Uri uri);
	public String overrideUrl(String url);
}
