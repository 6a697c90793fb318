/*
 * Shows and hides a map location bubble with scale animations. maximize grows the bubble from zero
 * to full size. minimize shrinks it to zero and registers this object as the animator listener, so
 * onAnimationEnd can hide the bubble once the shrink finishes. Both methods scale around the same
 * pivot, set just before animating because the view's size may not be known at construction.
 */
package ro.ixvibex.mobile.core.map;

import android.animation.Animator;
import android.view.View;

public class AnimatedLocationIndicatorHandler
    implements ILocationIndicatorHandler, Animator.AnimatorListener {

  private View locationBubble;
  /**
   * Pixel height of the shadow drawn at the bubble's bottom, kept out of the pivot so scaling
   * centres on the bubble body.
   */
  private int bubbleShadowHeight;
  private View locationPin;

  public AnimatedLocationIndicatorHandler(View locationBubble, int bubbleShadowHeight, View locationPin) {
    this.locationBubble = locationBubble;
    this.bubbleShadowHeight = bubbleShadowHeight;
    this.locationPin = locationPin;

    // render the bubble in a hardware layer for its scale animations
    this.locationBubble.setLayerType(View.LAYER_TYPE_HARDWARE, null);
  }

  @Override
  public void maximize() {
    // Horizontal centre, using integer division. A width of 201 gives a pivot of 100.
    this.locationBubble.setPivotX(this.locationBubble.getWidth() / 2);
    // Vertical pivot just above the shadow. For example, a height of 120 with an 8 px shadow gives
    // 112.
    this.locationBubble.setPivotY(this.locationBubble.getHeight() - this.bubbleShadowHeight);

    // Resetting to zero makes the grow animation start from nothing every time, even if the bubble
    // is already showing.
    this.locationBubble.setScaleX(0f);
    this.locationBubble.setScaleY(0f);
    this.locationBubble.setVisibility(View.VISIBLE);
    // The listener is cleared so that the end of the grow does not trigger onAnimationEnd and hide
    // the bubble again.
    this.locationBubble.animate()
        .scaleX(1f)
        .scaleY(1f)
        .setListener(null);
  }

  @Override
  public void minimize() {
    this.locationBubble.setPivotX(this.locationBubble.getWidth() / 2);
    this.locationBubble.setPivotY(this.locationBubble.getHeight() - this.bubbleShadowHeight);

    // Registering this object as the listener makes onAnimationEnd hide the bubble after it
    // shrinks.
    this.locationBubble.animate()
        .scaleX(0f)
        .scaleY(0f)
        .setListener(this);
  }

  @Override
  public void onAnimationStart(Animator animation) {

  }

  @Override
  public void onAnimationEnd(Animator animation) {
    // INVISIBLE keeps the bubble's layout space. Its scale stays at zero until the next maximize
    // resets it.
    this.locationBubble.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onAnimationCancel(Animator animation) {

  }

  @Override
  public void onAnimationRepeat(Animator animation) {

  }
}
