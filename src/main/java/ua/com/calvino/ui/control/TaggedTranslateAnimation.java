/*
 * Translate animation that carries an int tag, so a listener shared by several animations can tell
 * through getTag which one started or ended.
 */
package ua.com.calvino.ui.control;

import android.view.animation.TranslateAnimation;

public class TaggedTranslateAnimation extends TranslateAnimation
	implements TaggedAnimation
{

	private int tag;

	public TaggedTranslateAnimation(int tag, float fromXDelta, float toXDelta, float fromYDelta,
			float toYDelta, long startOffset, long duration, AnimationListener listener) {
		super(fromXDelta, toXDelta, fromYDelta, toYDelta);
		this.tag = tag;
		// A zero or negative start offset or duration is skipped, leaving the Animation default
		// for that setting.
		if (startOffset > 0)
			this.setStartOffset(startOffset);
		if (duration > 0)
			this.setDuration(duration);
		this.setAnimationListener(listener);
	}
	
	// TaggedAnimation
	
	@Override
	public int getTag() {
		return this.tag;
	}

}
