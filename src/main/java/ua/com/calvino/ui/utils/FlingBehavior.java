/*
 * Tracks the direction of the latest nested pre-scroll and uses it to adjust nested flings before
 * the standard app bar behavior handles them. onNestedPreScroll must run before onNestedFling for
 * scrollingDown to describe the current gesture; until then it is false.
 */
package ua.com.calvino.ui.utils;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

public class FlingBehavior extends AppBarLayout.Behavior {
    private boolean scrollingDown;

    public FlingBehavior() {
        super();
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // A dy of zero counts as not scrolling down.
        scrollingDown = dy > 0;
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        // Make the fling direction match the last scroll direction
        if((velocityY > 0 && !scrollingDown) || (velocityY < 0 && scrollingDown)){
            // For example, a velocityY of 3000 with scrollingDown false becomes -3000.
            velocityY *= -1;
        }
        // Fast flings on scrolling views are passed on as not consumed
        if (target instanceof NestedScrollView && Math.abs(velocityY) > 8000) {
            consumed = false;
        }
        // The 8000 limit applies to the absolute value, so fast flings either way are marked not
        // consumed.
        if (target instanceof NestedScrollingChild && Math.abs(velocityY) > 8000) {
            consumed = false;
        }
        // The base behavior receives the possibly flipped velocity and the adjusted consumed flag.
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }
}
