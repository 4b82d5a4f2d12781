/*
 * Shows a badge with a filter icon, a summary text and a clear button. setFilter joins the names
 * of the filter's category, tag, brand and procedure with commas; with no names it falls back to a
 * red badge showing only the icon. collapse shrinks the badge to a round blue icon, and expand
 * brings back the text and clear button when there is text, or the red look otherwise. A tap on
 * the clear button resets the badge and notifies the listener; a tap on the badge body expands it
 * if collapsed, else notifies the listener.
 */
package ua.com.calvino.ui.control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.Filter;

public class FilterBadge extends LinearLayout
	implements View.OnClickListener
{
	public FilterBadge(Context context) {
		this(context, null, 0);
	}

	public FilterBadge(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Children are added in order icon, text, clear button; the text and button start visible with
	 * empty text until setFilter or collapse is called.
	 */
	public FilterBadge(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Init resources
		Resources res = App.getAppResources();
		
		// Init root
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER);
		final int minHeight = res.getDimensionPixelSize(R.dimen.filterBadgeMinHeight);
		this.setMinimumHeight(minHeight);
		this.setClickable(true);
		// The badge handles its own clicks; the clear button gets the id filterBadgeBtnClear so
		// onClick can tell the two apart.
		this.setOnClickListener(this);
		
		// Define common padding
		final int padding = res.getDimensionPixelSize(R.dimen.filterBadgePadding);
		
		// Init icon
		ImageView icon = new ImageView(context);
		icon.setPadding(padding, padding, padding, padding);
		icon.setImageResource(R.drawable.ic_filter);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.addView(icon, layoutParams);
		
		// Init text
		this.text = new TextView(context);
		this.text.setPadding(padding, padding, padding, padding);
		this.text.setTextColor(Color.WHITE);
		this.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.filterBadgeTextSize));
		this.text.setTypeface(Fonts.secondary);
		// Width 0 with weight 1 lets the text take the space left between the icon and the clear
		// button.
		layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		this.addView(text, layoutParams);
		
		// Init clear button
		this.clearButton = new ImageButton(context);
		this.clearButton.setId(R.id.filterBadgeBtnClear);
		this.clearButton.setPadding(padding, padding, padding, padding);
		this.clearButton.setImageResource(R.drawable.btn_clear);
		// setBackground exists only from JELLY_BEAN on; both branches clear the button's default
		// background.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			this.clearButton.setBackgroundDrawable(null);
		} else {
			this.clearButton.setBackground(null);
		}
		this.clearButton.setOnClickListener(this);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.addView(clearButton, layoutParams);
		
		// Init state
		this.collapsed = false;
	}
	
	/**
	 * Clearing the text to null leaves it empty, which expand uses to pick the red look; the
	 * collapsed flag is not changed here.
	 */
	private void resetState() {
		this.setBackgroundResource(R.drawable.bg_filter_red);
		this.text.setVisibility(View.GONE);
		this.text.setText(null);
		this.clearButton.setVisibility(View.GONE);
	}
	
	/**
	 * Shrinks to the round icon once; a second call does nothing while collapsed.
	 */
	public void collapse() {
		if (false == this.collapsed) {
			this.collapsed = true;
			this.setBackgroundResource(R.drawable.bg_filter_blue_round);
			this.text.setVisibility(View.GONE);
			this.clearButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Names are joined in the fixed order category, tag, brand, procedure; with category "A", no
	 * tag, brand "B" the text is "A, B", and a null filter or no names resets the badge.
	 */
	public void setFilter(Filter filter) {
		String filterSignature = null;
		if (null != filter) {
			if (null != filter.category)
				filterSignature = filter.category.name;
			if (null != filter.tag)
				filterSignature = (null == filterSignature) ? filter.tag.name : (filterSignature + ", " + filter.tag.name);
			if (null != filter.brand)
				filterSignature = (null == filterSignature) ? filter.brand.name : (filterSignature + ", " + filter.brand.name);
			if (null != filter.procedure)
				filterSignature = (null == filterSignature) ? filter.procedure.name : (filterSignature + ", " + filter.procedure.name);
		}
		if (null == filterSignature) {
			this.resetState();
		} else {
			this.setBackgroundResource(R.drawable.bg_filter_blue);
			this.text.setVisibility(View.VISIBLE);
			this.clearButton.setVisibility(View.VISIBLE);
			this.text.setText(filterSignature);
		}
	}
	
	public void expand() {
		if (this.collapsed) {
			this.collapsed = false;
			// Empty text means no filter is set, so only the red background returns and the text
			// and button stay hidden.
			if (this.text.getText().length() > 0) {
				this.setBackgroundResource(R.drawable.bg_filter_blue);
				this.text.setVisibility(View.VISIBLE);
				this.clearButton.setVisibility(View.VISIBLE);
			} else {
				this.setBackgroundResource(R.drawable.bg_filter_red);
			}
		}
	}

	// OnClickListener

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.filterBadgeBtnClear:
				this.resetState();
				if (null != this.listener)
					this.listener.onClearClicked();
				break;
			default:
				// While collapsed, the first tap only expands the badge and the listener is not
				// called.
				if (this.collapsed) {
					this.expand();
				} else if (null != this.listener) {
					this.listener.onBadgeClicked();
				}
				break;
		}
	}
	
	// BadgeListener
	
	public interface BadgeListener {
		void onBadgeClicked();
		void onClearClicked();
	}
	
	// Private
	
	private ImageButton clearButton;
	private TextView text;
	private BadgeListener listener;
	private boolean collapsed;
	
	// Public
	
	public void setListener(BadgeListener listener) {
		this.listener = listener;
	}

}
