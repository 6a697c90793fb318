/*
 * Shows page load progress on one ProgressBar. showProgress resets it to visible, opaque and at
 * value 1; setProgress scales a value out of 100 onto the bar's range; hideProgress fades it out
 * and hides it in the animation end callback.
 */
package ro.ixvibex.mobile.app.mainscreen;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ProgressBar;

import ro.ixvibex.mobile.core.mainscreen.IPageLoadProgressHandler;

public class PageLoadProgressHandler implements IPageLoadProgressHandler, Animator.AnimatorListener {

    private final ProgressBar pageLoadProgressBar;
    private ViewPropertyAnimator pageLoadProgressBarAnimator;

    public PageLoadProgressHandler(ProgressBar pageLoadProgressBar) {
        this.pageLoadProgressBar = pageLoadProgressBar;
    }

    @Override
    public void hideProgress() {
        // Fades to transparent over 1000 ms; the bar only becomes invisible when onAnimationEnd
        // runs, and the animator is kept so showProgress can cancel it.
        pageLoadProgressBarAnimator = pageLoadProgressBar.animate().alpha(0f).setDuration(1000).setListener(this);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // Intentional
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        pageLoadProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        // Intentional
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // Intentional
    }

    @Override
    public void setProgress(int progress) {
        // Multiplies before dividing to keep precision: 50 with max 1000 gives 500; 1 with max 50
        // gives 50 / 100 = 0, raised below to 1.
        int scaledProgress = progress * pageLoadProgressBar.getMax() / 100;
        if (scaledProgress == 0) {
            scaledProgress = 1;
        }
        pageLoadProgressBar.setProgress(scaledProgress);
    }

    @Override
    public void showProgress() {
        if (pageLoadProgressBarAnimator != null) {
            // Cancelling first stops a running fade from finishing later and hiding the bar again.
            pageLoadProgressBarAnimator.cancel();
        }
        pageLoadProgressBar.setAlpha(1f);
        pageLoadProgressBar.setProgress(1);
        pageLoadProgressBar.setVisibility(View.VISIBLE);
    }
}
