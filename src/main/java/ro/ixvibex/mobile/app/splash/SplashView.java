/*
 * Immutable holder pairing an Android View with an integer duration in seconds, both fixed in the
 * constructor and returned by getters.
 */
package ro.ixvibex.mobile.app.splash;

import android.view.View;

public class SplashView {

    private final View view;
    private final int durationSeconds;

    public SplashView(View view, int durationSeconds) {
        this.view = view;
        this.durationSeconds = durationSeconds;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public View getView() {
        return view;
    }
}
