/*
 * Shows one calendar week as a horizontal row of seven equal-width text cells. initDayViews must
 * be called first: until then dayViews holds only nulls and every setter throws a
 * NullPointerException. setDayText and setWeekDaysText write plain labels and remove click
 * handling, while setDayDetails turns a cell into a tappable day with its own color, background
 * and timestamp.
 */
package ua.com.calvino.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.com.calvino.ui.UiHelper;

public class CalendarWeek extends LinearLayout {
    /**
     * Indexed 0 to 6; any other day index throws ArrayIndexOutOfBoundsException.
     */
    private TextView[] dayViews = new TextView[7];

    public CalendarWeek(Context context) {
        super(context);
    }

    public CalendarWeek(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarWeek(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDayText(int day, String text) {
        dayViews[day].setText(text);
        dayViews[day].setOnClickListener(null);
    }

    public void setDayDetails(int day, String text, int textColor, long timestamp,
            BitmapDrawable bgDrawable, View.OnClickListener listener) {
        dayViews[day].setText(text);
        dayViews[day].setTextColor(textColor);
        // The timestamp is kept as the view's tag, so the click listener can tell from the view
        // which day was tapped.
        dayViews[day].setTag(timestamp);
        UiHelper.setBackgroundCompat(dayViews[day], bgDrawable);
        dayViews[day].setOnClickListener(listener);
    }

    public void initDayViews(Typeface font) {
        setOrientation(HORIZONTAL);

        // Width 0 with weight 1 splits the row width equally across the seven cells, which all
        // share this one params object.
        LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.gravity = Gravity.CENTER;

        // Calling this again adds seven more views and points the array at the new ones.
        for (int i = 0; i < 7; i++) {
            TextView view = new TextView(getContext());
            view.setLayoutParams(params);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            view.setTypeface(font);
            addView(view);
            dayViews[i] = view;
        }
    }

    public void setWeekDaysText(String[] dayNames) {
        for (int i = 0; i < 7; i++) {
            // A shorter array fills only the first cells; with five names, cells 5 and 6 keep
            // their text. Names beyond seven are ignored.
            if (i < dayNames.length) {
                dayViews[i].setText(dayNames[i]);
                dayViews[i].setOnClickListener(null);
            } else {
                break;
            }
        }
    }
}
