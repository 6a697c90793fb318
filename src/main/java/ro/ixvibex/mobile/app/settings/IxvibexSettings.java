/*
 * Settings activity that shows its fragment container only while the support fragment back stack
 * holds entries, so pushed pages appear over the preferences. Once the stack empties, it hides the
 * container again and restores the settings title.
 */
package ro.ixvibex.mobile.app.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import ro.ixvibex.mobile.R;

public class IxvibexSettings extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener {

	private FrameLayout fragmentContainer;

	@Override
	public void onBackStackChanged() {
		if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
			fragmentContainer.setVisibility(View.VISIBLE);
		} else {
			fragmentContainer.setVisibility(View.INVISIBLE);
			setTitle(R.string.activity_label_app_settings);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_preferences);
		fragmentContainer = findViewById(R.id.fragment_container);

		// Registered only after fragmentContainer is assigned, since the callback reads that
		// field.
		getSupportFragmentManager().addOnBackStackChangedListener(this);
	}
}
