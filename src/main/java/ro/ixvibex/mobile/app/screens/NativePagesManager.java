/*
 * Maps web URLs onto native fragment pages shown in R.id.fragment_container, tagging each page on
 * the fragment back stack by a numeric index. overrideUrl checks the configs in the order they
 * were added. It stores the arguments of the first match under the next index and returns a native
 * page URL for that index. displayNativePage later reads the index back from the URI's pageIndex
 * parameter. It then either pops back to an earlier page or builds the new fragment from the
 * stored arguments. topNativePageIndex links the two calls, so overrideUrl runs before the
 * displayNativePage it prepares.
 */
package ro.ixvibex.mobile.app.screens;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.LinkedList;
import java.util.List;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.R;

public class NativePagesManager implements INativePagesManager {
	private static final String BUNDLE_KEY_STATE = "NativePagesState";
	private static final String BUNDLE_KEY_TOP_NATIVE_PAGE_INDEX = "topNativePageIndex";
	private static final String BUNDLE_KEY_NATIVE_PAGES_ARGS = "nativePagesArgs";
	private static final String BUNDLE_KEY_FRAGMENT_CLASS = "fragmentClass";
	private static final String NATIVE_FRAGMENT_BACK_STACK_TAG_PREFIX = "NativePage";

	private static final String LOG_TAG = "NativePagesManager";
	private final FragmentManager fragmentManager;
	/**
	 * Checked in the order added; the first pattern that fully matches a URL wins.
	 */
	private final List<NativePageConfig> nativePageConfigs;
	/**
	 * Fragment arguments keyed by page index, filled by overrideUrl and removed when
	 * displayNativePage pops back to that index.
	 */
	private final SparseArray<Bundle> nativePagesArgs;
	/**
	 * Index of the page displayed last; -1 means none yet, so the first override uses index 0.
	 */
	private int topNativePageIndex;
	private boolean nativePageOnScreen;

	public NativePagesManager(final Bundle initialState, FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
		this.nativePageConfigs = new LinkedList<>();
		this.nativePagesArgs = new SparseArray<Bundle>();
		this.topNativePageIndex = -1;
		this.nativePageOnScreen = false;
	}

	public void addNativePageConfig(String regex, Class<? extends Fragment> fragmentClass) {
		this.nativePageConfigs.add(new NativePageConfig(regex, fragmentClass));
	}

	@Override
	public void displayNativePage(Uri nativePageUri) {
		// A missing or non-numeric pageIndex makes parseInt throw NumberFormatException. Example:
		// with top at 2, pageIndex 1 takes the first branch and pageIndex 3 takes the second.
		int nativePageIndex = Integer.parseInt(nativePageUri.getQueryParameter("pageIndex"));
		if (nativePageIndex <= topNativePageIndex) {
			// Going back to an already displayed page: pop the back stack down to it
			nativePagesArgs.remove(nativePageIndex);
			try {
				// Flag 0 pops every entry above the one tagged NativePage plus the index, but
				// keeps that entry, so its fragment shows again. An IllegalStateException is only
				// logged, and the index is still recorded as top below.
				this.fragmentManager.popBackStack(NATIVE_FRAGMENT_BACK_STACK_TAG_PREFIX + nativePageIndex, 0);
			} catch (IllegalStateException exc) {
				Log.d(LOG_TAG, "popBackStack exception: " + exc, exc);
			}
		} else {
			Class<? extends Fragment> fragmentClass;
			Fragment nativePage;
			Bundle nativePageArgs = this.nativePagesArgs.get(nativePageIndex);
			// No arguments were stored for this index, so a blank fragment stands in.
			if (nativePageArgs == null) {
				nativePage = new EmptyFragment();
			} else {
				fragmentClass = (Class<? extends Fragment>) nativePageArgs.getSerializable(BUNDLE_KEY_FRAGMENT_CLASS);
				try {
					// Needs an accessible no-argument constructor; reflection failures are
					// rethrown unchecked.
					nativePage = fragmentClass.newInstance();
				} catch (InstantiationException ex) {
					throw new RuntimeException(ex);
				} catch (IllegalAccessException ex) {
					throw new RuntimeException(ex);
				}
				nativePage.setArguments(nativePageArgs);
			}
			FragmentTransaction transaction = this.fragmentManager.beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
			transaction.replace(R.id.fragment_container, nativePage);
			// The tag lets a later popBackStack return to exactly this page, for example
			// NativePage3.
			transaction.addToBackStack(NATIVE_FRAGMENT_BACK_STACK_TAG_PREFIX + nativePageIndex);
			// Commits even after the activity state is saved, at the cost that the change may be
			// lost on restore.
			transaction.commitAllowingStateLoss();
		}
		topNativePageIndex = nativePageIndex;
		nativePageOnScreen = true;
	}

	@Override
	public void hideNativePage() {
		// Acts only while a native page is shown. The blank fragment is pushed untagged, so
		// popping back to a native tag later removes it too.
		if(this.nativePageOnScreen) {
			FragmentTransaction transaction = this.fragmentManager.beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
			transaction.replace(R.id.fragment_container, new EmptyFragment());
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();
			this.nativePageOnScreen = false;
		}
	}

	@Override
	public boolean isNativePage(String url) {
		Uri uri = Uri.parse(url);
		return isNativePage(uri);
	}

	@Override
	public String overrideUrl(String url) {
		for (NativePageConfig config : this.nativePageConfigs) {
			if (config.matches(url)) {
				Bundle pageArgs = new Bundle();
				// Example: with top at 1, the args go under index 2, and the returned URL carries
				// 2 for displayNativePage to read.
				int nativePageIndex = topNativePageIndex + 1;
				pageArgs.putString("pageUrl", url);
				pageArgs.putSerializable(BUNDLE_KEY_FRAGMENT_CLASS, config.getFragmentClass());
				this.nativePagesArgs.put(nativePageIndex, pageArgs);
				return IxvibexUrls.getNativePageUrl(nativePageIndex);
			}
		}
		return url;
	}

	@Override
	public boolean isNativePage(Uri urlUri) {
		// Only the path is compared, so scheme, host and query play no part.
		return "/android_native_view".equals(urlUri.getPath());
	}

}
