/*
 * Alpha animation that carries an int tag, so a listener shared by several animations can tell
 * through getTag which one started or ended.
 */
package ua.com.calvino.ui.control;

import android.view.animation.AlphaAnimation;

public class TaggedAlphaAnimation extends AlphaAnimation
	implements TaggedAnimation
{
	
	private int tag;
	
	public TaggedAlphaAnimation(int tag, float fromA, float toA, long duration, AnimationListener listener) {
		super(fromA, toA);
		
		this.tag = tag;
		this.setDuration(duration);
		this.setAnimationListener(listener);
	}
	
	// TaggedAnimation
	
	@Override
	public int getTag() {
		return this.tag;
	}
	
}
