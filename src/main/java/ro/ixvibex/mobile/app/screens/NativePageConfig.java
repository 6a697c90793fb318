/*
 * Pairs a URL regular expression with the fragment class that renders the pages it matches. The
 * pattern is compiled once, and a single Matcher is kept and reused for every check.
 */
package ro.ixvibex.mobile.app.screens;

import androidx.fragment.app.Fragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NativePageConfig {
	private final Matcher urlMatcher;
	private final Class<? extends Fragment> fragmentClass;

	public NativePageConfig(String regex, Class<? extends Fragment> fragmentClass) {
		Pattern pattern = Pattern.compile(regex);
		this.urlMatcher = pattern.matcher("");
		this.fragmentClass = fragmentClass;
	}

	public Class<? extends Fragment> getFragmentClass() {
		return fragmentClass;
	}

	/**
	 * Resets the shared Matcher to the new URL, so its state changes on each call. The whole URL
	 * must fit the pattern, not just a part of it.
	 */
	public boolean matches(String url) {
		this.urlMatcher.reset(url);
		return this.urlMatcher.matches();
	}
}
