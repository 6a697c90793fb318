/*
 * Fragment that inflates the page-error layout and registers itself as the click listener of its
 * reload button, so taps on that button arrive in its onClick method.
 */
package ro.ixvibex.mobile.app.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import ro.ixvibex.mobile.R;

public class ErrorPageFragment extends Fragment implements View.OnClickListener {

	private Button reloadPageButton;
	
	public ErrorPageFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // attachToRoot is false because the fragment manager adds the returned view to the
	    // container itself; the lookup below expects the layout to define reloadPageButton.
	    View view = inflater.inflate(R.layout.fragment_page_error, container, false);
	    reloadPageButton = view.findViewById(R.id.reloadPageButton);
	    reloadPageButton.setOnClickListener(this);
	    return view;
	}

	@Override
	public void onClick(View button) {
	
	}
	
	
}
