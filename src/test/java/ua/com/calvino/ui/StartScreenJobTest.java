/*
 * From the start screen opened through the drawer, each registration button opens the form with
 * the matching role title and back returns to the start screen; the login's close button also
 * returns there, and the start screen's own close button leads on to the service types.
 */
package ua.com.calvino.ui;

import android.widget.TextView;

import org.junit.Test;

import ua.com.calvino.AppTestCase;
import ua.com.calvino.R;
import ua.com.calvino.ui.ActivityMain.Screen;

import static org.junit.Assert.assertEquals;

/** J2: the start screen's buttons open the client or specialist registration and the login; close goes back. */
public class StartScreenJobTest extends AppTestCase {

	@Test
	public void buttonsOpenRegistrationAndLogin() {
		startApp();
		activity.onItemClick(null, null, 0, R.id.menuItemLoginRegister);
		screen(Screen.START);
		click(R.id.btnStartRegisterClient);
		screen(Screen.REGISTER);
		assertEquals(activity.getString(R.string.forClient), this.<TextView>view(R.id.lblRegisterTitleType).getText().toString());
		activity.onBackPressed();
		screen(Screen.START);
		click(R.id.btnStartRegisterCosmetologist);
		screen(Screen.REGISTER);
		assertEquals(activity.getString(R.string.forSpecialist), this.<TextView>view(R.id.lblRegisterTitleType).getText().toString());
		activity.onBackPressed();
		screen(Screen.START);
		click(R.id.btnStartLogin);
		screen(Screen.LOGIN);
		// Closing the login goes back to the start screen rather than to the service types.
		click(R.id.btnLoginClose);
		screen(Screen.START);
		// Closing the start screen leaves to the service types, the screen behind it in the stack.
		click(R.id.btnStartClose);
		screen(Screen.SERVICE_TYPE);
	}
}
