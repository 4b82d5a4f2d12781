/*
 * Exposes the layout's horizontal position as a fraction of AppFormats.scale through a getter and
 * setter pair, which together form a float property named xFraction.
 */
package ua.com.calvino.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ua.com.calvino.application.AppFormats;

public class AnimatedLinearLayout extends LinearLayout {
	
	public AnimatedLinearLayout(Context context) {
		super(context);
	}
	
	public AnimatedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AnimatedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Divides the pixel X by AppFormats.scale; if scale were 1080 and X were 540, this returns
	 * 0.5, and setXFraction(0.5) moves the view back to X 540.
	 */
	public float getXFraction() {
		return this.getX() / AppFormats.scale;
	}
	
	public void setXFraction(float xFraction) {
		setX((AppFormats.scale * xFraction));
	}
	
}
