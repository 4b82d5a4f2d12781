/*
 * Covers registration for both roles, starting from the drawer's start screen. openRegister opens
 * the form, fill types the fields both roles share, and sendAndConfirmAlert checks the message of
 * an alert and closes it. A Geocoder shadow returns one fixed address for any lookup, so a
 * specialist's street resolves to known coordinates. The tests check the registration-complete
 * screen (its e-mail, role title, resend and login), empty-form validation, the form refilled
 * after going back, and the server's refusal of an e-mail that is already registered.
 */
package ua.com.calvino.ui;

import android.app.AlertDialog;
import android.location.Address;
import android.location.Geocoder;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ua.com.calvino.AppTestCase;
import ua.com.calvino.R;
import ua.com.calvino.model.Specialist;
import ua.com.calvino.ui.ActivityMain.Screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J3 and J4: registering a client or a specialist, then the registration-complete screen (resend, log in, back
 * to the refilled form);
 * a taken e-mail shows the server's error.
 */
@Config(shadows = RegisterJobTest.GeocoderShadow.class)
public class RegisterJobTest extends AppTestCase {

	/** The platform geocoder has no service under Robolectric and would time out; this one finds every address. */
	@Implements(Geocoder.class)
	public static class GeocoderShadow {
		/**
		 * Robolectric routes Geocoder.getFromLocationName here for every name, ignoring max, and
		 * returns a single US-locale address.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			Address a = new Address(Locale.US);
			// These coordinates are what the specialist test later finds as the account's
			// latitude, 50.44.
			a.setLatitude(50.44);
			a.setLongitude(30.51);
			return Collections.singletonList(a);
		}
	}

	/** Opens the start screen from the drawer and taps the given registration button. */
	private void openRegister(int button) {
		startApp();
		activity.onItemClick(null, null, 0, R.id.menuItemLoginRegister);
		screen(Screen.START);
		click(button);
		screen(Screen.REGISTER);
	}

	private void type(int id, String text) {
		this.<EditText>view(id).setText(text);
	}

	private String text(int id) {
		return this.<TextView>view(id).getText().toString();
	}

	/** Fills the fields both roles have; a client also picks the gender from its dialog. */
	private void fill(String email, boolean client) {
		// The e-mail goes into the field whose id ends in Name, which serves as the login.
		type(R.id.editRegisterName, email);
		type(R.id.editRegisterPassword, "secret");
		type(R.id.editRegisterConfirmPassword, "secret");
		type(R.id.editRegisterPhone, "501112299");
		type(R.id.editRegisterFirstName, "Ivan");
		type(R.id.editRegisterSurname, "Franko");
		type(R.id.editRegisterCity, "Kyiv");
		if (client) {
			click(R.id.editRegisterGender);
			// Only a client has a gender field, and it is set by choosing the first row of the
			// dialog that the click opens.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			// Lets the dialog's choice be posted into the form before any further input.
			idle();
		}
	}

	private void sendAndConfirmAlert(int button, int message) {
		click(button);
		// The message is shown asynchronously, so the test waits for the alert before reading it.
		waitFor(() -> alert() != null);
		assertEquals(activity.getString(message), shadowOf(alert()).getMessage().toString());
		tap(alert().getButton(AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void clientRegistersResendsMailAndLogsIn() {
		openRegister(R.id.btnStartRegisterClient);
		fill("new@example.com", true);
		click(R.id.btnRegister);
		screen(Screen.REG_COMPLETE);
		assertEquals("new@example.com", text(R.id.lblRegisterComplMail));
		assertEquals(activity.getString(R.string.forClient), text(R.id.lblRegisterComplTitleType));
		sendAndConfirmAlert(R.id.btnRegisterComplSendAgain, R.string.checkEmail);
		click(R.id.btnRegisterComplLogin);
		screen(Screen.SERVICE_TYPE);
		assertEquals("new@example.com", account().email);
		// A client account carries role 2, and the specialist test expects role 1.
		assertEquals(2, account().role);
	}

	@Test
	public void specialistRegistersAndLogsInToProfile() {
		openRegister(R.id.btnStartRegisterCosmetologist);
		fill("salon@example.com", false);
		// Street and building are typed only for a specialist and feed the geocoder lookup.
		type(R.id.editRegisterStreetName, "Shota Rustaveli");
		type(R.id.editRegisterBuilding, "12");
		click(R.id.btnRegister);
		screen(Screen.REG_COMPLETE);
		assertEquals(activity.getString(R.string.forSpecialist), text(R.id.lblRegisterComplTitleType));
		click(R.id.btnRegisterComplLogin);
		screen(Screen.SPECIALIST_PROFILE);
		assertEquals("salon@example.com", account().email);
		assertEquals(1, account().role);
		assertEquals(50.44, ((Specialist) account()).lat, 1e-6);
	}

	@Test
	public void backFromCompleteRefillsTheFormAndTheTakenEmailShowsServerError() {
		openRegister(R.id.btnStartRegisterClient);
		// Sending an empty client form keeps the register screen and sets errors on both the
		// e-mail and the gender inputs.
		click(R.id.btnRegister);
		assertEquals(activity.getString(R.string.errEmailRequired), this.<TextInputLayout>view(R.id.inputRegisterName).getError());
		assertNotNull(this.<TextInputLayout>view(R.id.inputRegisterGender).getError());
		assertEquals(Screen.REGISTER, activity.getCurrentScreen());

		fill("new@example.com", true);
		click(R.id.btnRegister);
		screen(Screen.REG_COMPLETE);
		// Going back from the complete screen reopens the form with the e-mail, phone and client
		// title filled in again.
		activity.onBackPressed();
		screen(Screen.REGISTER);
		assertEquals("new@example.com", text(R.id.editRegisterName));
		assertEquals("501112299", text(R.id.editRegisterPhone));
		assertEquals(activity.getString(R.string.forClient), text(R.id.lblRegisterTitleType));
		// The passwords are typed again before the resend, and after the server refuses the
		// already registered e-mail, both password fields are expected to be empty.
		type(R.id.editRegisterPassword, "secret");
		type(R.id.editRegisterConfirmPassword, "secret");
		sendAndConfirmAlert(R.id.btnRegister, R.string.errEntityAlreadyExists);
		assertEquals(Screen.REGISTER, activity.getCurrentScreen());
		assertEquals("", text(R.id.editRegisterPassword));
		assertEquals("", text(R.id.editRegisterConfirmPassword));
	}
}
