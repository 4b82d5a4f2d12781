/*
 * Logs a specialist in straight to their own profile, waits for the profile's service count of 3,
 * then opens the editor from the settings menu. It changes the street, empties the extra phone and
 * sets a description, saves, and reads the changes back from both the account and the profile's
 * labels.
 */
package ua.com.calvino.ui;

import android.widget.TextView;

import org.junit.Test;

import ua.com.calvino.AppTestCase;
import ua.com.calvino.R;
import ua.com.calvino.model.Specialist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J15: a specialist logs in to their profile, with its services, and edits it from the settings menu. */
public class SpecialistProfileJobTest extends AppTestCase {

	@Test
	public void editProfile() {
		startAs("master@example.com");
		screen(ActivityMain.Screen.SPECIALIST_PROFILE);
		assertEquals("Iryna Melnyk", ((TextView) view(R.id.lblSpecDetName)).getText().toString());
		waitFor(() -> "3".equals(((TextView) view(R.id.lblSpecDetServiceNum)).getText().toString()));

		// On the specialist's own profile, this button opens the settings menu holding the edit
		// item.
		click(R.id.btnSpecDetFavorite);
		click(R.id.menu_item_edit);
		screen(ActivityMain.Screen.EDIT_SPECIALIST);
		((TextView) view(R.id.editEditSpecStreetName)).setText("Sahaidachnoho");
		((TextView) view(R.id.editEditSpecAddPhone)).setText("");
		((TextView) view(R.id.editEditSpecDescription)).setText("Colour and cuts.");
		click(R.id.btnEditSpecSave);
		screen(ActivityMain.Screen.SPECIALIST_PROFILE);
		Specialist me = (Specialist) account();
		assertEquals("Sahaidachnoho", me.street);
		// An emptied extra phone is saved as null rather than as an empty string.
		assertNull(me.phoneAlter);
		assertEquals("Colour and cuts.", ((TextView) view(R.id.lblSpecDetDescription)).getText().toString());
		// The address label is built from the new street, so it changes along with the account.
		assertTrue(((TextView) view(R.id.lblSpecDetAddress)).getText().toString().contains("Sahaidachnoho"));
	}
}
