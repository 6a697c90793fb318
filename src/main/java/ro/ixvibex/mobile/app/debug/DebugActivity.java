package ro.ixvibex.mobile.app.debug;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ro.ixvibex.mobile.app.R;

/**
 * Hosts the debug screens: DebugMainFragment first, in rootContainer, where DebugMainFragment
 * puts the cookies list on top.
 */
public class DebugActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_activity);
        // After a recreation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.rootContainer, new DebugMainFragment())
                    .commit();
        }
    }
}
