/*
 * Shows and hides the tab container (R.id.tabs) in response to vertical scroll gestures and slides
 * it by its own height as it changes. dispatchTouchEvent passes every touch to a gesture detector
 * without consuming it, so child views still receive all events. Scroll distance builds up in one
 * direction, and a change of visibility needs more than 24dp of distance and more than 500 ms
 * since the last change. tabsContainer is looked up in onFinishInflate, so the layout must be
 * inflated from XML before touches arrive or showTabs is called.
 */
package ro.ixvibex.mobile.app.mainscreen;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.GestureDetectorCompat;

import ro.ixvibex.mobile.R;

public class MainScreenLayout extends FrameLayout {

    /**
     * The minimum time between two visibility changes, which keeps the tabs from flickering during
     * a long scroll.
     */
    private static final long TABS_VISIBILITY_CHANGE_DELAY_MILLIS = 500;
    /**
     * Converted to pixels in init. For example, at density 2 this is 48 px.
     */
    private static final float TABS_VISIBILITY_CHANGE_MIN_SCROLL_DP = 24f;
    private View tabsContainer;
    private GestureDetectorCompat gestureDetector;
    private float tabsVisibilityChangeMinScroll;
    /**
     * A signed running total of scroll distance in the current direction. It is positive while the
     * finger moves up, which hides the tabs, and negative while it moves down, which shows them.
     */
    private float tabsContainerVisibilityChangeScroll;
    private long tabsContainerVisibilityChangeTimeMillis;
    private ObjectAnimator appearAnimation;
    private ObjectAnimator disappearAnimation;

    public MainScreenLayout(Context context) {
        super(context);

        init(context);
    }

    public MainScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public MainScreenLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        tabsVisibilityChangeMinScroll = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TABS_VISIBILITY_CHANGE_MIN_SCROLL_DP, context.getResources().getDisplayMetrics());
        gestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The total is reset at the start of each gesture. The detector's return value is
                // ignored in dispatchTouchEvent, so returning false does not stop later scroll
                // callbacks.
                tabsContainerVisibilityChangeScroll = 0;
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scrolls that are mostly horizontal are ignored and leave the total unchanged.
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    return false;
                }

                long currentTimeMillis = System.currentTimeMillis();

                if (distanceY > 0) {
                    // A change of direction resets the total. For example, a total of -10 followed
                    // by a step of +30 gives 30, not 20, which exceeds 24 dp at density 1 and
                    // hides the tabs if 500 ms have passed.
                    if (tabsContainerVisibilityChangeScroll < 0) {
                        tabsContainerVisibilityChangeScroll = 0;
                    }
                    tabsContainerVisibilityChangeScroll += distanceY;

                    if (tabsContainer.getVisibility() == View.VISIBLE) {
                        if (currentTimeMillis - tabsContainerVisibilityChangeTimeMillis > TABS_VISIBILITY_CHANGE_DELAY_MILLIS &&
                                Math.abs(tabsContainerVisibilityChangeScroll) > tabsVisibilityChangeMinScroll) {
                            tabsContainer.setVisibility(View.INVISIBLE);
                            tabsContainerVisibilityChangeTimeMillis = currentTimeMillis;
                            // The total is reset after a change, so the opposite change needs its
                            // own fresh 24 dp of scrolling.
                            tabsContainerVisibilityChangeScroll = 0;
                        }
                    }
                } else if (distanceY < 0) {
                    if (tabsContainerVisibilityChangeScroll > 0) {
                        tabsContainerVisibilityChangeScroll = 0;
                    }
                    tabsContainerVisibilityChangeScroll += distanceY;

                    if (tabsContainer.getVisibility() == View.INVISIBLE) {
                        if (currentTimeMillis - tabsContainerVisibilityChangeTimeMillis > TABS_VISIBILITY_CHANGE_DELAY_MILLIS &&
                                Math.abs(tabsContainerVisibilityChangeScroll) > tabsVisibilityChangeMinScroll) {
                            tabsContainer.setVisibility(View.VISIBLE);
                            tabsContainerVisibilityChangeTimeMillis = currentTimeMillis;
                            tabsContainerVisibilityChangeScroll = 0;
                        }
                    }
                }

                return true;
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tabsContainer = findViewById(R.id.tabs);
        setupLayoutTransitions();
    }

    private void setupLayoutTransitions() {
        final LayoutTransition transition = new LayoutTransition();
        // The 0-to-0 values are placeholders. startTransition replaces them with the tab
        // container's real height, which is only known when the transition runs.
        appearAnimation = ObjectAnimator.ofFloat(null, "translationY", 0, 0);
        disappearAnimation = ObjectAnimator.ofFloat(null, "translationY", 0, 0);
        transition.setAnimator(LayoutTransition.APPEARING, appearAnimation);
        transition.setStartDelay(LayoutTransition.APPEARING, 0);
        transition.setAnimator(LayoutTransition.DISAPPEARING, disappearAnimation);
        transition.setStartDelay(LayoutTransition.DISAPPEARING, 0);
        // Without change animators, sibling views do not animate their layout when the tabs appear
        // or disappear.
        transition.setAnimator(LayoutTransition.CHANGE_APPEARING, null);
        transition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, null);
        transition.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view,
                                        int type) {
                if (view == tabsContainer) {
                    // Appearing slides the tabs from one height below their place up to it.
                    // Disappearing slides them down by their height.
                    appearAnimation.setFloatValues(tabsContainer.getHeight(), 0);
                    disappearAnimation.setFloatValues(0, tabsContainer.getHeight());
                }
            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view,
                                      int type) {
            }
        });
        setLayoutTransition(transition);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every event reaches the detector first, and the superclass result is returned unchanged,
        // so the gesture tracking never takes touches away from children.
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Only an INVISIBLE container is shown; GONE is left as it is. The change timestamp is not
     * updated, so a scroll may hide the tabs again straight away.
     */
    public void showTabs() {
        if (tabsContainer.getVisibility() == View.INVISIBLE) {
            tabsContainer.setVisibility(View.VISIBLE);
        }
    }
}
