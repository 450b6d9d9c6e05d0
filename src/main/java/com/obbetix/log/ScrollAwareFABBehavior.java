/*
 * Makes a floating action button in a CoordinatorLayout shrink and fade out when a nested scroll
 * consumes positive dy, moving further down the content. It grows the button back when the scroll
 * consumes negative dy. onStartNestedScroll opts into vertical scrolls so that onNestedScroll is
 * called. That method checks the sign of dyConsumed and the button's visibility, then calls hide
 * or show. Both animate through ViewCompat on API 14 and up, or through XML animations below it.
 * The animating flag, set by the hide listeners, stops a second hide from starting while one runs.
 */
package com.obbetix.log;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    /**
     * One static interpolator shared by every instance and both animation paths; it keeps no
     * per-animation state.
     */
    private static final Interpolator interpolator = new FastOutSlowInInterpolator();

    /**
     * True from the start of a hide animation until its end or cancel; show does not read it.
     */
    private boolean animating = false;

    /**
     * CoordinatorLayout calls this two-argument constructor when the behavior is named in a layout
     * attribute; the arguments are unused.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Scroll axes are a bitmask, and == accepts only a scroll whose axes are exactly
        // SCROLL_AXIS_VERTICAL. Returning false here would mean onNestedScroll is not called for
        // that scroll.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // Hides only a visible button that is not already hiding, and shows a button that is
        // INVISIBLE or GONE. A dyConsumed of 0 does neither.
        if (dyConsumed > 0 && !animating && child.getVisibility() == View.VISIBLE) {
            hide(child);
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            show(child);
        }
    }

    private void hide(final FloatingActionButton fab) {
        // ICE_CREAM_SANDWICH is API level 14; older devices take the XML animation branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            //new api here
            ViewCompat.animate(fab)
                    .scaleX(0f)
                    .scaleY(0f)
                    .alpha(0f)
                    .setInterpolator(interpolator)
                    .withLayer()
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            animating = true;
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            animating = false;
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            animating = false;
                            // The view is set to INVISIBLE only when the animation ends, so a cancelled
                            // hide leaves the button visible. CoordinatorLayout passes no scroll to a
                            // GONE child, which could then never be shown again.
                            view.setVisibility(View.INVISIBLE);
                        }
                    }).start();
        } else {
            //old api here
            Animation anim = AnimationUtils.loadAnimation(fab.getContext(), R.anim.fab_out);
            // Sets a 200 ms duration and the shared curve on the loaded fab_out animation, in
            // place of any it defines.
            anim.setInterpolator(interpolator);
            anim.setDuration(200);
            anim.setAnimationListener(
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            animating = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            animating = false;
                            fab.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    }
            );
            fab.startAnimation(anim);
        }
    }

    private void show(FloatingActionButton fab) {
        // Made visible before animating so the growth from scale 0 can be seen; the targets of 1
        // undo the scale and alpha that hide left at 0.
        fab.setVisibility(View.VISIBLE);
        // The setListener(null) below clears hide's listener. It would otherwise stay on the
        // view's animator and set the button INVISIBLE when this show animation ended.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            //new api here
            ViewCompat.animate(fab)
                    .scaleX(1f)
                    .scaleY(1f)
                    .alpha(1f)
                    .setInterpolator(interpolator)
                    .withLayer()
                    .setListener(null)
                    .start();

        } else {
            //old api here
            Animation anim = AnimationUtils.loadAnimation(fab.getContext(), R.anim.fab_in);
            // Same 200 ms duration and interpolator as the old-API hide, in place of any set in
            // fab_in.
            anim.setDuration(200);
            anim.setInterpolator(interpolator);
            fab.startAnimation(anim);
        }
    }
}
