/*
 * Checks the text model.Error gives the user, built from a single int code and from an array of
 * server JsError entries. Expected strings are read through App's resources, so the test follows
 * the resource files rather than fixed wording.
 */
package ua.com.calvino.model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.model.json.JsError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** model.Error: the text the user is shown for each code, local and from the server. */
@RunWith(RobolectricTestRunner.class)
public class ErrorTest {

	private static String s(int id) {
		return App.getAppResources().getString(id);
	}

	@Test
	public void localCodesHaveTheirOwnTexts() {
		assertEquals(s(R.string.errNetwork), new Error(Error.NETWORK).message());
		assertEquals(s(R.string.errDataFormat), new Error(Error.DATA_FORMAT).message());
		assertEquals(s(R.string.errUnknown), new Error(Error.UNKNOWN).message());
		// NONE adds no text but is still a failure.
		Error none = new Error(Error.NONE);
		assertFalse(none.isSuccess());
		assertEquals("", none.message());
	}

	@Test
	public void everyServerCodeHasADistinctKnownText() throws Exception {
		Set<String> texts = new HashSet<>();
		// Reflection covers every public static field named BE_..., so a new server code is
		// checked without editing the test. Each must give non-empty text other than the unknown
		// text, with no trailing newline and shared with no other code.
		for (Field f : Error.class.getFields()) {
			if (Modifier.isStatic(f.getModifiers()) && f.getName().startsWith("BE_")) {
				String m = new Error(f.getInt(null)).message();
				assertNotEquals(f.getName(), s(R.string.errUnknown), m);
				assertFalse(f.getName(), m.isEmpty() || m.endsWith("\n"));
				assertTrue(f.getName() + " shares its text", texts.add(m));
			}
		}
	}

	@Test
	public void codeWithoutCaseIsUnknown() {
		assertEquals(s(R.string.errUnknown), new Error(8).message());
	}

	@Test
	public void errorCollectionGivesOneLinePerCodeAndNoneMeansSuccess() {
		// A null array and an empty one both count as success, the empty one with empty text. With
		// two entries the texts are joined by a newline in array order, and the code without a
		// case adds the unknown text.
		assertTrue(new Error((JsError[]) null).isSuccess());
		Error empty = new Error(new JsError[0]);
		assertTrue(empty.isSuccess());
		assertEquals("", empty.message());

		Error two = new Error(new JsError[] { jsError(Error.BE_PASSWORD_WRONG), jsError(8) });
		assertFalse(two.isSuccess());
		assertEquals(s(R.string.errPasswordWrong) + "\n" + s(R.string.errUnknown), two.message());
	}

	private static JsError jsError(int code) {
		JsError e = new JsError();
		e.Code = code;
		return e;
	}
}
