/*
 * Logs in as a guest from the start screen: a wrong password brings up the server's error dialog,
 * keeps the e-mail and empties only the password, and the Done key then logs in and sets up the
 * client's drawer menu.
 */
package ua.com.calvino.ui;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Test;

import ua.com.calvino.AppTestCase;
import ua.com.calvino.R;
import ua.com.calvino.ui.ActivityMain.Screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J5: logging in; a wrong password shows the server's error and clears only the password. */
public class LoginJobTest extends AppTestCase {

	@Test
	public void wrongPasswordShowsErrorThenDoneKeyLogsIn() {
		startApp();
		// The drawer handler is called directly, with the menu item's resource id passed as the
		// row id.
		activity.onItemClick(null, null, 0, R.id.menuItemLoginRegister);
		screen(Screen.START);
		click(R.id.btnStartLogin);
		screen(Screen.LOGIN);
		EditText name = view(R.id.editLoginName), password = view(R.id.editLoginPassword);
		name.setText("client@example.com");
		password.setText("wrong");
		click(R.id.btnLogin);
		waitFor(() -> alert() != null);
		assertEquals(activity.getString(R.string.errPasswordWrong), shadowOf(alert()).getMessage().toString());
		tap(alert().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(Screen.LOGIN, activity.getCurrentScreen());
		assertEquals("client@example.com", name.getText().toString());
		assertEquals("", password.getText().toString());
		// A refused login must leave no account behind.
		assertNull(account());

		password.setText("secret");
		// 6 is EditorInfo.IME_ACTION_DONE, so pressing Done on the password submits the form just
		// as the login button does.
		password.onEditorAction(6);
		screen(Screen.SERVICE_TYPE);
		assertEquals("client@example.com", account().email);
		// The drawer list wraps the menu adapter in a HeaderViewListAdapter, so the header is
		// unwrapped first, and the count of 5 excludes it.
		MenuAdapter menu = (MenuAdapter) ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.drawerListMenu))
				.getAdapter()).getWrappedAdapter();
		assertEquals(R.id.menuItemSpecialists, menu.getSelectedId());
		assertEquals(R.id.menuItemProfile, menu.getItemId(0));
		assertEquals(5, menu.getCount());
	}
}
