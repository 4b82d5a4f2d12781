/*
 * Checks UiHelper's field validators and formatters under Robolectric. Each validator is called
 * with a TextInputLayout and returns true or false. On failure the field shows a string resource
 * as its error; on success the error is cleared to null. The validators are run in sequence on the
 * same fields, so each assertion also shows that an earlier error was replaced or removed. The
 * formatters are checked against fixed inputs with worked results.
 */
package ua.com.calvino.ui;

import android.support.design.widget.TextInputLayout;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.AppFormats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ua.com.calvino.ui.UiHelper.ImageSize.LARGE;
import static ua.com.calvino.ui.UiHelper.ImageSize.SMALL;

/** UiHelper's form validators (the error each field shows) and its formats. */
@RunWith(RobolectricTestRunner.class)
public class UiHelperTest {

	/**
	 * JUnit builds a new instance for each test, so every test starts with two fields that have no
	 * error set.
	 */
	private final TextInputLayout a = field(), b = field();

	private static TextInputLayout field() {
		// The field is built on the app context wrapped in the app's theme, so the widget finds
		// the theme attributes it is styled from.
		return new TextInputLayout(new ContextThemeWrapper(App.getAppContext(), R.style.AppTheme));
	}

	private static String s(int id) {
		return App.getAppResources().getString(id);
	}

	private static String error(TextInputLayout f) {
		// getError gives a CharSequence or null; turning it into a String lets assertEquals
		// compare it with the resource text, and null means no error is shown.
		return null == f.getError() ? null : f.getError().toString();
	}

	@Test
	public void phoneNeedsExactlyItsDigits() {
		// An empty number reports required, nine digits pass, and eight digits or a letter among
		// nine report incorrect.
		assertFalse(UiHelper.validatePhone("", a));
		assertEquals(s(R.string.errPhoneRequired), error(a));
		assertTrue(UiHelper.validatePhone("501234567", a));
		assertNull(error(a));
		assertFalse(UiHelper.validatePhone("50123456", a));
		assertEquals(s(R.string.errPhoneIncorrect), error(a));
		assertFalse(UiHelper.validatePhone("50123456a", a));
		assertEquals(s(R.string.errPhoneIncorrect), error(a));
	}

	@Test
	public void emailMustBeGivenAndWellFormed() {
		assertFalse(UiHelper.validateEmail("", a));
		assertEquals(s(R.string.errEmailRequired), error(a));
		assertFalse(UiHelper.validateEmail("client.example.com", a));
		assertEquals(s(R.string.errEmailFormat), error(a));
		assertTrue(UiHelper.validateEmail("client@example.com", a));
		assertNull(error(a));
	}

	@Test
	public void passwordsMustBothBeGivenAndMatchExactly() {
		// The comparison is case sensitive: "secret" against "Secret" marks both fields as not
		// matching.
		assertFalse(UiHelper.validatePasswords("secret", "Secret", a, b));
		assertEquals(s(R.string.errConfirmNotMatch), error(a));
		assertEquals(s(R.string.errConfirmNotMatch), error(b));
		// Only the missing confirmation is flagged, and the password field's earlier mismatch
		// error is cleared.
		assertFalse(UiHelper.validatePasswords("secret", "", a, b));
		assertNull(error(a));
		assertEquals(s(R.string.errConfirmPasswordRequired), error(b));
		assertFalse(UiHelper.validatePasswords("", "secret", a, b));
		assertEquals(s(R.string.errPasswordRequired), error(a));
		assertNull(error(b));
		assertTrue(UiHelper.validatePasswords("secret", "secret", a, b));
		assertNull(error(a));
		assertNull(error(b));
	}

	@Test
	public void oneNameGenderAndCityAreRequired() {
		// Both names empty flag both fields, but one given name is enough to pass and clears both
		// errors.
		assertFalse(UiHelper.validateNames("", "", a, b));
		assertEquals(s(R.string.errFirstNameRequired), error(a));
		assertEquals(s(R.string.errSurnameRequired), error(b));
		assertTrue(UiHelper.validateNames("", "Kovalenko", a, b));
		assertNull(error(a));
		assertNull(error(b));

		// -1 stands for no gender chosen.
		assertFalse(UiHelper.validateGender(-1, a));
		assertEquals(s(R.string.errGenderRequired), error(a));
		assertTrue(UiHelper.validateGender(1, a));
		assertNull(error(a));

		assertFalse(UiHelper.validateCity("", a));
		assertEquals(s(R.string.errCityRequired), error(a));
		assertTrue(UiHelper.validateCity("Kyiv", a));
		assertNull(error(a));
	}

	@Test
	public void durationsAndAddress() {
		// The input is milliseconds: 5400000 is 90 minutes, so "1 h 30 min"; 7200000 drops the
		// zero minutes, and 2700000 drops the zero hours.
		assertEquals("1 h 30 min", UiHelper.formatDuration(5400000));
		assertEquals("2 h", UiHelper.formatDuration(7200000));
		assertEquals("45 min", UiHelper.formatDuration(2700000));
		// The input is minutes: 125 gives 2 hours 5 minutes, a count of one takes the singular,
		// and 0 gives null.
		assertEquals("2 hours 5 minutes", UiHelper.formatHoursMinutes(125));
		assertEquals("1 hour", UiHelper.formatHoursMinutes(60));
		assertEquals("1 minute", UiHelper.formatHoursMinutes(1));
		assertNull(UiHelper.formatHoursMinutes(0));
		// Street type 1 is rendered as the streetTypeStreet resource, placed between the city and
		// the street name.
		assertEquals("Kyiv, " + s(R.string.streetTypeStreet) + " Khreshchatyk, 22", UiHelper.formatAddress("Kyiv", 1, "Khreshchatyk", "22"));
	}

	@Test
	public void datesAndImageSizes() {
		assertEquals("", UiHelper.formatTime(null));
		// Null gives an empty string; otherwise the time is written as 24-hour hours and minutes.
		assertEquals("14:07", UiHelper.formatTime(new GregorianCalendar(2020, Calendar.MARCH, 5, 14, 7).getTime()));

		// A birthday picked in any zone is sent as that same date at 04:00 UTC.
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("Pacific/Kiritimati"));
		// clear zeroes the seconds and milliseconds that set does not touch.
		c.clear();
		c.set(2020, Calendar.MARCH, 10, 1, 30);
		// This computes the instant from the set fields while the zone is still UTC+14, so
		// normalizing starts from 01:30 on the 10th, which is the 9th in UTC, and the date must
		// still come out as the 10th.
		c.getTimeInMillis();
		UiHelper.normalizeToUtc(c);
		assertEquals("UTC", c.getTimeZone().getID());
		assertEquals("2020-03-10T04:00:00", AppFormats.dateFormat.format(c.getTime()));

		// The size suffix goes before the extension, with the path kept: SMALL adds _64x64 and
		// LARGE adds _256x256.
		assertEquals("http://h/a/b_64x64.jpg", UiHelper.resizeImageUrl("http://h/a/b.jpg", SMALL));
		assertEquals("b_256x256.png", UiHelper.resizeImageUrl("b.png", LARGE));
		// A name that is only an extension comes back unchanged, and null gives null.
		assertEquals(".jpg", UiHelper.resizeImageUrl(".jpg", SMALL));
		assertNull(UiHelper.resizeImageUrl(null, SMALL));
	}
}
