/*
 * Draws thin translucent white separator strips between the rows of a RecyclerView and reserves
 * room for them. getItemOffsets pushes every item except adapter position 0 down by
 * delimiterHeight, and onDraw paints a strip of that same height just below each visible child,
 * from leftMargin to the parent's inner right edge.
 */
package ua.com.calvino.ui.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ua.com.calvino.R;
import ua.com.calvino.application.App;

public class DelimiterItemDecoration extends RecyclerView.ItemDecoration {
    private final int leftMargin;
    private final Paint paint;

    /**
     * Read from the application context when the decoration is built; both methods use it, so the
     * reserved gap and the painted strip have the same height.
     */
    private final int delimiterHeight = App.getAppContext().getResources().getDimensionPixelOffset(R.dimen.delimiter_height);

    public DelimiterItemDecoration(int leftMargin) {
        this.leftMargin = leftMargin;

        paint = new Paint();
        paint.setColor(Color.WHITE);
        // Alpha 25 out of 255 gives a faint, roughly ten percent opaque white.
        paint.setAlpha(25);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        // Stops before the last visible child, because the strip under child i fills the gap
        // reserved above child i + 1.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + delimiterHeight;

            c.drawRect(leftMargin, top, right, bottom, paint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The first adapter item gets no top offset, so nothing appears above the list.
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.top = delimiterHeight;
        }
    }
}
