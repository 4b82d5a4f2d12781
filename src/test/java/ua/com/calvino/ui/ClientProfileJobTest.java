/*
 * Drives the client profile end to end: a client with stored credentials opens the profile from
 * the drawer, enters the editor, swaps the avatar for a generated PNG file, hits the required-city
 * check, saves, and then logs out from the settings menu. The png helper writes the PNG byte array
 * into a folder owned by the TemporaryFolder rule, and the test later reads the saved avatar back
 * from the account's URL and compares it with that same array. The assertions after saving and
 * after logging out all read the current account, which must be null once the client has left.
 */
package ua.com.calvino.ui;

import android.Manifest;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.util.Base64;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import ua.com.calvino.AppTestCase;
import ua.com.calvino.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J14: the client profile; editing it (a city is required) with a new avatar picked from the device; logging out from
 * its menu.
 */
public class ClientProfileJobTest extends AppTestCase {

	/** A 1x1 PNG. */
	static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=", 0);

	/**
	 * JUnit creates a fresh folder before each test and deletes it afterwards, so png works only
	 * while a test is running.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A new PNG file in the test's temp dir, as a file Uri. */
	static Uri png(TemporaryFolder tmp) throws Exception {
		// createTempFile picks a unique name, so several calls within one test never overwrite
		// each other's file.
		File f = File.createTempFile("photo", ".png", tmp.getRoot());
		Files.write(f.toPath(), PNG);
		return Uri.fromFile(f);
	}

	@Test
	public void editProfileWithAvatarThenLogOut() throws Exception {
		startAs("client@example.com");
		activity.onItemClick(null, null, 0, R.id.menuItemProfile);
		screen(ActivityMain.Screen.CLIENT_PROFILE);
		assertEquals("Olena Kovalenko", ((TextView) view(R.id.lblClientProfName)).getText().toString());
		click(R.id.btnClientProfSettings);
		click(R.id.menu_item_edit);
		screen(ActivityMain.Screen.EDIT_CLIENT);
		assertEquals("501112233", ((TextView) view(R.id.editEditClientPhone)).getText().toString());

		// The permission is granted on the shadow application before the avatar tap, so a check
		// for reading external storage finds it already held.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		click(R.id.imgEditClientAvatar);
		// The temp file's Uri is handed to the screen as the image picked from the device.
		pick(png(tmp));
		TextInputLayout city = view(R.id.inputEditClientCity);
		((TextView) view(R.id.editEditClientCity)).setText("");
		click(R.id.btnEditClientSave);
		// String.valueOf turns a missing error into the text "null", so this fails as a mismatch
		// instead of throwing.
		assertEquals(activity.getString(R.string.errCityRequired), String.valueOf(city.getError()));
		((TextView) view(R.id.editEditClientCity)).setText("Lviv");
		// The error clears as soon as the text changes, before any second save.
		assertNull(city.getError());
		click(R.id.btnEditClientSave);
		screen(ActivityMain.Screen.CLIENT_PROFILE);
		assertEquals("Lviv", account().city);
		// The stored phone is the country code string followed by the nine digits shown in the
		// editor.
		assertEquals(activity.getString(R.string.phoneCodeUkraine) + "501112233", account().phone);
		// Reading the avatar URL back proves the upload kept exactly the PNG's bytes.
		try (InputStream in = new URL(account().avatarUrl).openStream()) {
			assertArrayEquals(PNG, in.readAllBytes());
		}
		assertEquals(true, ((TextView) view(R.id.lblClientProfInfo)).getText().toString().endsWith(", Lviv"));

		click(R.id.btnClientProfSettings);
		click(R.id.menu_item_exit);
		screen(ActivityMain.Screen.START);
		// After exit the start screen shows and no account remains.
		assertNull(account());
	}
}
