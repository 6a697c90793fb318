/*
 * Contentless fragment used to fill the page container with nothing.
 */
package ro.ixvibex.mobile.app.screens;

import androidx.fragment.app.Fragment;

public class EmptyFragment extends Fragment {
}
