package ua.com.calvino.ui.control;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.com.calvino.R;
import ua.com.calvino.application.Fonts;

/**
 * Vertical item: a horizontal row holding an optional icon and a label, above a one-pixel
 * separator line.
 */
public class BottomMenuItem extends LinearLayout {
	
	private LinearLayout row = null;
	private TextView label = null;
	private ImageView icon = null;
	private View separator = null;
	
	public BottomMenuItem(Context context) {
		this(context, null);
	}
	
	public BottomMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		setClickable(true);
		setBaselineAligned(false);
		
		row = new LinearLayout(context);
		// The row mirrors the item's pressed and selected state so colour state lists on the label
		// react to clicks on the item.
		row.setDuplicateParentStateEnabled(true);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		// Zero height with weight 1 lets the row take all height left after the separator.
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		
		// The label and separator are built only when XML attributes are present; an item made in
		// code has neither until a setter creates them.
		if (null != attrs) {
			TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
					R.styleable.BottomMenuItem, 0, 0);
			String xmlText = null;
			int xmlTextSize = 0;
			ColorStateList xmlTextColor = null;
			int xmlPaddingStart = 0;
			int xmlPaddingEnd = 0;
			Drawable xmlIcon = null;
			int xmlIconPadding = 0;
			int xmlSeparatorColor = 0;
			int xmlSeparatorMarginStart = 0;
			int xmlSeparatorMarginEnd = 0;
			try {
				xmlText = attributes.getString(R.styleable.BottomMenuItem_bmiText);
				xmlTextSize = attributes.getDimensionPixelSize(R.styleable.BottomMenuItem_bmiTextSize, 0);
				xmlTextColor = attributes.getColorStateList(R.styleable.BottomMenuItem_bmiTextColor);
				xmlPaddingStart = attributes.getDimensionPixelSize(R.styleable.BottomMenuItem_bmiPaddingStart,
						0);
				xmlPaddingEnd = attributes.getDimensionPixelSize(R.styleable.BottomMenuItem_bmiPaddingEnd, 0);
				xmlIcon = attributes.getDrawable(R.styleable.BottomMenuItem_bmiIcon);
				xmlIconPadding = attributes.getDimensionPixelSize(R.styleable.BottomMenuItem_bmiIconPadding, 0);
				xmlSeparatorColor = attributes.getColor(R.styleable.BottomMenuItem_bmiSeparatorColor, 0);
				xmlSeparatorMarginStart = attributes.getDimensionPixelSize(
						R.styleable.BottomMenuItem_bmiSeparatorMarginStart, 0);
				xmlSeparatorMarginEnd = attributes.getDimensionPixelSize(
						R.styleable.BottomMenuItem_bmiSeparatorMarginEnd, 0);
			} finally {
				// The typed array is recycled even when a read throws.
				attributes.recycle();
			}
			
			if (null != xmlIcon) {
				icon = new ImageView(context);
				icon.setImageDrawable(xmlIcon);
				
				LayoutParams iconLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// The icon padding is the icon's right margin, the gap between icon and label.
				iconLp.rightMargin = xmlIconPadding;
				row.addView(icon, iconLp);
			}
			
			label = new TextView(context);
			label.setDuplicateParentStateEnabled(true);
			label.setGravity(Gravity.CENTER);
			label.setTypeface(Fonts.primary);
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, xmlTextSize);
			if (null != xmlTextColor) {
				label.setTextColor(xmlTextColor);
			}
			label.setPadding(xmlPaddingStart, 0, xmlPaddingEnd, 0);
			label.setText(xmlText);
			row.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			separator = new View(context);
			// A colour of 0 (attribute absent) is fully transparent, so the line takes space but
			// is not seen.
			separator.setBackgroundColor(xmlSeparatorColor);
			LayoutParams separatorLp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
			separatorLp.leftMargin = xmlSeparatorMarginStart;
			separatorLp.rightMargin = xmlSeparatorMarginEnd;
			addView(separator, separatorLp);
		}
	}
	
	/**
	 * Creates a bare label at the end of the row on first use; it has no typeface or size from
	 * XML.
	 */
	private void ensureLabel() {
		if (null == label) {
			label = new TextView(getContext());
			label.setDuplicateParentStateEnabled(true);
			row.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}
	
	private void ensureIcon() {
		if (null == icon) {
			icon = new ImageView(getContext());
			// Index 0 keeps the icon to the left of any existing label.
			row.addView(icon, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}
	
	/**
	 * Sets the icon of the item from a drawable resource.
	 * 
	 * @param resId
	 *            Drawable resource to set
	 */
	public void setIconResource(int resId) {
		ensureIcon();
		icon.setImageResource(resId);
	}
	
	/**
	 * Sets a drawable as the icon of the item.
	 * 
	 * @param drawable
	 *            Drawable to set
	 */
	public void setIconDrawable(Drawable drawable) {
		ensureIcon();
		icon.setImageDrawable(drawable);
	}
	
	/**
	 * Sets a {@link android.graphics.Bitmap Bitmap} as the icon of the item.
	 * 
	 * @param bitmap
	 *            Bitmap to set
	 */
	public void setIconBitmap(Bitmap bitmap) {
		ensureIcon();
		icon.setImageBitmap(bitmap);
	}
	
	/**
	 * Sets the color of the line under the item.
	 */
	public void setSeparatorColor(int color) {
		// An item made in code gets its line on first use.
		if (null == separator) {
			separator = new View(getContext());
			addView(separator, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		}
		separator.setBackgroundColor(color);
	}
	
	/**
	 * Sets the text of the item from a string resource.
	 * 
	 * @param text
	 *            Text to set
	 */
	public void setText(int text) {
		ensureLabel();
		label.setText(text);
	}
	
	/**
	 * Sets the text of the item.
	 * 
	 * @param text
	 *            Text to set
	 */
	public void setText(CharSequence text) {
		ensureLabel();
		label.setText(text);
	}
	
	/**
	 * Sets the color of the text.
	 * 
	 * @param color
	 *            Color
	 */
	public void setTextColor(int color) {
		ensureLabel();
		label.setTextColor(color);
	}
	
	/**
	 * Sets the color of the text to a color state list.
	 * 
	 * @param color
	 *            Color
	 */
	public void setTextColor(ColorStateList color) {
		ensureLabel();
		label.setTextColor(color);
	}
	
	/**
	 * Sets the right margin of the icon, in pixels.
	 * <p>
	 * ({@link android.widget.LinearLayout.LayoutParams LayoutParams.rightMargin} of the icon).
	 * 
	 * @param padding
	 *            Space
	 */
	public void setIconPadding(int padding) {
		// The gap between icon and label is the icon's right margin, as read from XML.
		ensureIcon();
		LayoutParams lp = (LayoutParams) icon.getLayoutParams();
		lp.rightMargin = padding;
	}
	
	/**
	 * Returns the drawable image of the item.
	 * 
	 * @return Drawable
	 */
	public Drawable getIcon() {
		return (null == icon ? null : icon.getDrawable());
	}
	
	/**
	 * Returns the text of the item.
	 * 
	 * @return Text
	 */
	public CharSequence getText() {
		// Returns an empty string, not null, when no label exists.
		return (null == label ? "" : label.getText());
	}
	
	/**
	 * Returns the color of the text.
	 * 
	 * @return Color state list
	 */
	public ColorStateList getTextColor() {
		return (null == label ? null : label.getTextColors());
	}
	
	/**
	 * Returns the size of the text.
	 * 
	 * @return Size
	 */
	public float getTextSize() {
		return (null == label ? 0 : label.getTextSize());
	}
	
	/**
	 * Returns the right margin of the icon, in pixels.
	 * <p>
	 * ({@link android.widget.LinearLayout.LayoutParams LayoutParams.rightMargin} of the icon).
	 * 
	 * @return Space
	 */
	public int getIconPadding() {
		return (null == icon ? 0 : ((LayoutParams) icon.getLayoutParams()).rightMargin);
	}
	
}
