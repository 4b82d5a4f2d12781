/*
 * Drives ActivityMain's screen stack directly and checks which fragments sit in
 * R.id.fragmentContainer, bottom to top by tag, along with getCurrentScreen. Each test starts as a
 * guest, whose first screen after the splash is SERVICE_TYPE. It keeps the controller so the
 * activity can be recreated partway through a test.
 */
package ua.com.calvino.ui;

import android.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ua.com.calvino.AppTestCase;
import ua.com.calvino.R;
import ua.com.calvino.application.AppFormats;
import ua.com.calvino.ui.ActivityMain.Screen;
import ua.com.calvino.ui.ActivityMain.TransitionMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ua.com.calvino.ui.ActivityMain.Screen.LOGIN;
import static ua.com.calvino.ui.ActivityMain.Screen.POP_ALL;
import static ua.com.calvino.ui.ActivityMain.Screen.SERVICE_TYPE;
import static ua.com.calvino.ui.ActivityMain.Screen.START;
import static ua.com.calvino.ui.ActivityMain.Screen.WEB;
import static ua.com.calvino.ui.ActivityMain.TransitionMode.ADD;
import static ua.com.calvino.ui.ActivityMain.TransitionMode.REPLACE;

/** ActivityMain's screen stack: openScreen, navigateBackTo, back, and the stack kept over a recreate. */
public class ActivityMainTest extends AppTestCase {

	/**
	 * Kept because recreate needs the controller; after a recreate the activity field must be read
	 * again from controller.get().
	 */
	private ActivityController<ActivityMain> controller;

	/** A guest start, kept by its controller so it can be recreated. */
	private void start() {
		controller = Robolectric.buildActivity(ActivityMain.class).setup();
		activity = controller.get();
		screen(SERVICE_TYPE);
	}

	private void open(Screen screen, TransitionMode mode, Screen popTo) {
		// Every call passes the same string resource and link whatever the screen, since these
		// tests check only where screens land.
		activity.openScreen(screen, mode, popTo, ActivityMain.Animation.FADE, R.string.licenseAgreement, AppFormats.licenseAgreementLink);
		idle();
	}

	private void back() {
		activity.onBackPressed();
		idle();
	}

	/** The screens in the container, bottom to top; the one on top must be the current screen. */
	private void assertScreens(Screen... screens) {
		List<String> shown = new ArrayList<>();
		for (Fragment f : activity.getFragmentManager().getFragments()) {
			// Only fragments in the screen container count, so other fragments of the activity
			// stay out of the comparison.
			if (R.id.fragmentContainer == f.getId()) {
				shown.add(f.getTag());
			}
		}
		assertEquals(Arrays.toString(screens), shown.toString());
		assertEquals(screens[screens.length - 1], activity.getCurrentScreen());
	}

	@Test
	public void openScreenAddsReplacesAndPopsTo() {
		start();
		assertScreens(SERVICE_TYPE);
		open(WEB, ADD, null);
		assertScreens(SERVICE_TYPE, WEB);
		open(LOGIN, REPLACE, null);
		assertScreens(SERVICE_TYPE, LOGIN);
		open(WEB, ADD, null);
		// With SERVICE_TYPE as popTo, the stack is popped down to SERVICE_TYPE before START is
		// added: [SERVICE_TYPE, LOGIN, WEB] becomes [SERVICE_TYPE, START].
		open(START, ADD, SERVICE_TYPE);
		assertScreens(SERVICE_TYPE, START);
		// POP_ALL empties the stack before the replace, leaving LOGIN alone.
		open(LOGIN, REPLACE, POP_ALL);
		assertScreens(LOGIN);
	}

	@Test
	public void backPopsAndGoesToFixedScreens() {
		start();
		open(LOGIN, ADD, null);
		open(WEB, ADD, null);
		back();
		assertScreens(SERVICE_TYPE, LOGIN);
		// Back from LOGIN does not reveal SERVICE_TYPE; START takes LOGIN's place over it, and the
		// activity stays open.
		back();
		assertScreens(SERVICE_TYPE, START);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void navigateBackToPopsAndFinishesWhenNothingIsLeft() {
		start();
		open(WEB, ADD, null);
		open(LOGIN, ADD, null);
		activity.navigateBackTo(SERVICE_TYPE, ActivityMain.Animation.FADE);
		idle();
		assertScreens(SERVICE_TYPE);
		assertFalse(activity.isFinishing());
		activity.navigateBackTo(POP_ALL, ActivityMain.Animation.NONE);
		// No idle comes before this check, so finishing must already be set by navigateBackTo
		// itself.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void stackSurvivesRecreate() {
		start();
		open(WEB, ADD, null);
		open(LOGIN, ADD, null);
		controller.recreate();
		activity = controller.get();
		idle();
		assertScreens(SERVICE_TYPE, WEB, LOGIN);
		// After the recreate, back from LOGIN again puts START in its place, now over WEB.
		back();
		assertScreens(SERVICE_TYPE, WEB, START);
	}
}
