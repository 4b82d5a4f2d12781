package ua.com.calvino.ui;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ua.com.calvino.AppTestCase;
import ua.com.calvino.application.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** J1: the start runs the version check, then logs in with stored credentials or opens the service types. */
public class StartJobTest extends AppTestCase {

	@Test
	public void guestStartShowsServiceTypes() {
		startApp();
		screen(ActivityMain.Screen.SERVICE_TYPE);
		assertNull(account());
		waitFor(() -> App.getAppState().categories != null);
		assertEquals(4, App.getAppState().categories.length);
	}

	@Test
	public void pauseDuringTheSplashDelayStillOpensTheMainScreen() {
		App.getCredentialStore().setLogin("client@example.com");
		App.getCredentialStore().setPassword("secret");
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
		activity = controller.get();
		// The login answers well within the splash's 2 s, so the main screen waits for the rest.
		waitFor(() -> account() != null);
		idle();
		controller.pause().resume();
		waitFor(() -> ActivityMain.Screen.SPLASH != activity.getCurrentScreen());
	}

	@Test
	public void storedCredentialsLogIn() {
		startAs("client@example.com");
		assertEquals("client@example.com", account().email);
	}
}
