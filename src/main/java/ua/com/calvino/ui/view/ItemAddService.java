/*
 * Builds in code a clickable row with a title, an optional value line beneath it and a chevron on
 * the right. It starts disabled with a dim title and a faded chevron; setAvailable switches
 * enabled state, colors and chevron opacity together. setValue shows or hides the value line and
 * switches the title between the two text sizes, so a row with a value displays its title at the
 * header size.
 */
package ua.com.calvino.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.Fonts;

public class ItemAddService extends LinearLayout {
    private TextView titleView;
    private TextView valueView;
    private ImageView chevronView;

    /**
     * These static sizes and colors are read once, when the class loads, from the App resources,
     * so App must already hold its context before this class is first used.
     */
    private static final int textSize = App.getAppResources().getDimensionPixelSize(R.dimen.addServiceTextSize);
    private static final int headerTextSize = App.getAppResources().getDimensionPixelSize(R.dimen.addServiceHeaderTextSize);
    private static final int unavailableColor = ContextCompat.getColor(App.getAppContext(), R.color.white10);
    private static final int availableColor = ContextCompat.getColor(App.getAppContext(), R.color.white30);

    public ItemAddService(Context context) {
        // Both shorter constructors delegate with defStyleAttr 0 so the child views are built in
        // one place.
        this(context, null, 0);
    }

    public ItemAddService(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemAddService(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        // The row accepts clicks only after setAvailable(true) enables it.
        setEnabled(false);

        LinearLayout main = new LinearLayout(context);
        main.setOrientation(VERTICAL);
        main.setGravity(Gravity.CENTER_VERTICAL);

        titleView = new TextView(context);
        titleView.setTypeface(Fonts.primary);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleView.setTextColor(unavailableColor);

        LayoutParams textParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        main.addView(titleView, textParams);

        valueView = new TextView(context);
        valueView.setTypeface(Fonts.primary);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        valueView.setTextColor(Color.WHITE);
        // The value line takes no space until setValue receives a non-null string.
        valueView.setVisibility(GONE);

        LayoutParams valueParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        main.addView(valueView, valueParams);

        // Width 0 with weight 1 lets the text column take all width left over after the chevron.
        LayoutParams params = new LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        addView(main, params);

        chevronView = new ImageView(context);
        chevronView.setImageResource(R.drawable.ic_chevron);
        // This 0.2 opacity matches the unavailable state set by setAvailable(false).
        chevronView.setAlpha(.2f);

        LayoutParams chevronParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(chevronView, chevronParams);
    }

    public void setAvailable(boolean available) {
        if (available) {
            setEnabled(true);
            titleView.setTextColor(availableColor);
            chevronView.setAlpha(1f);
            valueView.setTextColor(Color.WHITE);
        } else {
            setEnabled(false);
            titleView.setTextColor(unavailableColor);
            chevronView.setAlpha(.2f);
            // When unavailable, the value text uses the white30 color while the title uses
            // white10.
            valueView.setTextColor(availableColor);
        }
    }

    public void setHeader(int stringRes) {
        // Takes a string resource id, not literal text.
        titleView.setText(stringRes);
    }

    public void setValue(String value) {
        // Null hides the value and restores the normal title size; an empty string still counts as
        // a value, showing an empty line and the header-sized title.
        if(value == null) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            valueView.setText("");
            valueView.setVisibility(GONE);
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
            valueView.setText(value);
            valueView.setVisibility(VISIBLE);
        }
    }

}
