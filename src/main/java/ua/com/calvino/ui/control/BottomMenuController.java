/*
 * Shows and hides a bottom menu of BottomMenuItem rows together with a fade view behind it. The
 * menu slides in or out by its own height while the fade changes alpha, both over a time that
 * grows with the number of visible items. The state moves GONE, SHOWING, SHOWN, HIDING, GONE; the
 * steps out of SHOWING and HIDING happen in the animation callbacks, which tell the animations
 * apart by their tags. A tap on the fade or on an item tells the listener and hides the menu.
 */
package ua.com.calvino.ui.control;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import ua.com.calvino.R;

public class BottomMenuController
	implements View.OnClickListener, Animation.AnimationListener
{
	
	/**
	 * onMenuHidden is called when the tap happens, before the hide animation runs; onMenuShown is
	 * called only when an animated show ends, never after show(false).
	 */
	public interface MenuListener {
		void onMenuShown(int menuId);
		void onMenuHidden(int menuId);
		void onItemSelected(int itemId);
	}
	
	/**
	 * The view found by menuId becomes the parent, so bottomMenu and bottomMenuFade are looked up
	 * inside it.
	 */
	public BottomMenuController(View parent, int menuId, MenuListener listener) {
		this(parent.findViewById(menuId), listener);
	}
	
	/**
	 * Every child of bottomMenu must be a BottomMenuItem or the cast fails; visible items are
	 * counted once here, so later visibility changes do not alter the animation time.
	 */
	public BottomMenuController(View parent, MenuListener listener) {
		// Find components
		this.menu = (LinearLayout)parent.findViewById(R.id.bottomMenu);
		this.fade = parent.findViewById(R.id.bottomMenuFade);
		
		// Bind components
		this.fade.setOnClickListener(this);
		this.visibleItemCount = 0;
		for (int i = 0; i < this.menu.getChildCount(); ++i) {
			BottomMenuItem item = (BottomMenuItem)this.menu.getChildAt(i);
			item.setOnClickListener(this);
			if (View.VISIBLE == item.getVisibility())
				++this.visibleItemCount;
		}
		// The menu starts hidden in GONE, so the first show call is the one that acts.
		this.menu.setVisibility(View.INVISIBLE);
		this.state = BottomMenuController.GONE;
		
		// Init listener
		this.listener = listener;
	}
	
	public int getState() {
		return this.state;
	}
	
	/**
	 * Acts only from GONE and returns the time either way; with 4 visible items the time is 4 * 90
	 * = 360 ms, and the menu slides up from one menu height below to its place.
	 */
	public int show(boolean animated) {
		final int duration = this.visibleItemCount * BottomMenuController.ITEM_ANIMATION_DURATION;
		if (BottomMenuController.GONE == this.state) {
			if (animated) {
				this.state = BottomMenuController.SHOWING;
				Animation translate = new TaggedTranslateAnimation(BottomMenuController.ANIMATION_SHOW,
						0, 0, this.menu.getHeight(), 0, 0, duration, this);
				this.menu.startAnimation(translate);
				Animation alpha = new TaggedAlphaAnimation(BottomMenuController.ANIMATION_SHOW_FADE,
						0, 1, duration, this);
				this.fade.startAnimation(alpha);
			} else {
				this.state = BottomMenuController.SHOWN;
				this.menu.setVisibility(View.VISIBLE);
				this.fade.setVisibility(View.VISIBLE);
			}
		}
		return duration;
	}
	
	/**
	 * Acts only from SHOWN, so a hide during the show animation is ignored and the menu stays
	 * shown.
	 */
	public int hide(boolean animated) {
		final int duration = this.visibleItemCount * BottomMenuController.ITEM_ANIMATION_DURATION;
		if (BottomMenuController.SHOWN == this.state) {
			if (animated) {
				this.state = BottomMenuController.HIDING;
				Animation translate = new TaggedTranslateAnimation(BottomMenuController.ANIMATION_HIDE,
						0, 0, 0, this.menu.getHeight(), 0, duration, this);
				this.menu.startAnimation(translate);
				Animation alpha = new TaggedAlphaAnimation(BottomMenuController.ANIMATION_HIDE_FADE,
						1, 0, duration, this);
				this.fade.startAnimation(alpha);
			} else {
				this.state = BottomMenuController.GONE;
				this.menu.setVisibility(View.INVISIBLE);
				this.fade.setVisibility(View.INVISIBLE);
			}
		}
		return duration;
	}

	// View.OnClickListener
	
	@Override
	public void onClick(View v) {
		// Both branches call hide(true), which does nothing unless the menu is SHOWN; an item tap
		// also reports the item's id after onMenuHidden.
		switch (v.getId()) {
			case R.id.bottomMenuFade:
				if (null != this.listener)
					this.listener.onMenuHidden(this.menu.getId());
				// Hide menu
				this.hide(true);
				break;
			default:
				// Call the listener
				if (null != this.listener) {
					this.listener.onMenuHidden(this.menu.getId());
					this.listener.onItemSelected(v.getId());
				}
				// Hide menu
				this.hide(true);
				break;
		}
	}
	
	// Animation.AnimationListener

	@Override
	public void onAnimationEnd(Animation animation) {
		// The menu and the fade finish separately: ANIMATION_HIDE sets GONE and hides the menu,
		// while the fade is hidden only when its own alpha animation ends.
		switch (((TaggedAnimation)animation).getTag()) {
			case BottomMenuController.ANIMATION_SHOW:
				this.state = BottomMenuController.SHOWN;
				if (null != this.listener)
					this.listener.onMenuShown(this.menu.getId());
				break;
			case BottomMenuController.ANIMATION_HIDE:
				this.menu.setVisibility(View.INVISIBLE);
				this.state = BottomMenuController.GONE;
				break;
			case BottomMenuController.ANIMATION_HIDE_FADE:
				this.fade.setVisibility(View.INVISIBLE);
				break;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {
		// The views are still INVISIBLE when the show animations start, so they are made visible
		// here, as the animation begins.
		switch (((TaggedAnimation)animation).getTag()) {
			case BottomMenuController.ANIMATION_SHOW:
				this.menu.setVisibility(View.VISIBLE);
				break;
			case BottomMenuController.ANIMATION_SHOW_FADE:
				this.fade.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	// Private
	
	private static final int SHOWN = 1;
	/**
	 * show and hide compare only against GONE and SHOWN, so this value blocks both while an
	 * animation runs.
	 */
	private static final int SHOWING = 2;
	private static final int GONE = 0;
	// Shares the animating state with SHOWING
	private static final int HIDING = 2;
	private static final int ANIMATION_SHOW = 201;
	private static final int ANIMATION_HIDE = 202;
	private static final int ANIMATION_SHOW_FADE = 203;
	private static final int ANIMATION_HIDE_FADE = 204;
	/**
	 * Milliseconds of animation per visible item.
	 */
	private static final int ITEM_ANIMATION_DURATION = 90;
	
	private LinearLayout menu;
	private View fade;
	private MenuListener listener;
	private int visibleItemCount;
	private int state;

}
