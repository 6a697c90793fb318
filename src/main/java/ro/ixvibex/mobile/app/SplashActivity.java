/*
 * Shows the splash layout, then finishes itself and starts the app's launch intent after
 * SPLASH_DURATION milliseconds. A branding image is shown, and the logo gets bottom padding, when
 * the build's branding type is VODAFONE or the SIM operator code equals one fixed value; otherwise
 * the image is removed from layout. The delayed launch is posted in onResume and cancelled in
 * onPause, so leaving the screen stops it and each return restarts the full wait.
 */
package ro.ixvibex.mobile.app;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import ro.ixvibex.mobile.core.AppConstants;
import ro.ixvibex.mobile.core.AppUtils;
import ro.ixvibex.mobile.utils.TelephonyUtils;

public class SplashActivity extends AppCompatActivity {

    private Handler handler;
    private Runnable startNextActivityRunnable;

    /**
     * Delay in milliseconds passed to postDelayed; it is public and not final, so other code can
     * change it before onResume runs.
     */
    public static long SPLASH_DURATION = 2000;

    private void launchIxvibexActivity() {
        finish();
        startActivity(AppUtils.createAppLaunchIntent(this));
        // Passing 0 for both animations switches off the transition between the splash and the
        // next screen.
        overridePendingTransition(0, 0);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ImageView ixvibexLogo = findViewById(R.id.img_splash_logo);
        ImageView branding = findViewById(R.id.img_splash_branding);
        String simOperator = TelephonyUtils.getSimOperator(this);

        // String-first equals keeps a null operator from throwing and simply fails the match.
        if (AppConstants.BRANDING_TYPE == AppConstants.BrandingType.VODAFONE || "22601".equals(simOperator)) {
            branding.setImageResource(R.drawable.splash_branding);
            branding.setVisibility(View.VISIBLE);
            ixvibexLogo.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.main_menu_fan_linear_layout_end_padding));
        } else {
            branding.setVisibility(View.GONE);
        }

        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread, so the runnable runs there.
        handler = new Handler();
        startNextActivityRunnable = new Runnable() {
            @Override
            public void run() {
                launchIxvibexActivity();
            }
        };
    }


    @Override
    protected void onPause() {
        // Without this removal a paused splash would still launch the next screen when the delay
        // ran out.
        handler.removeCallbacks(startNextActivityRunnable);
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(startNextActivityRunnable, SPLASH_DURATION);
    }
}
