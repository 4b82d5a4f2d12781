/*
 * Opens the client registration form from the menu's login entry. Each of the form's two links is
 * then followed to the WEB screen, whose title and WebView URL come from the resources and
 * AppFormats. The license page is left by the toolbar back button and the policy page by system
 * back, and both must return to REGISTER.
 */
package ua.com.calvino.ui;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

import ua.com.calvino.AppTestCase;
import ua.com.calvino.R;
import ua.com.calvino.application.AppFormats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J18: the registration form's links open the web page with its title and address; back returns to the form. */
public class WebJobTest extends AppTestCase {

	@Test
	public void registrationLinksOpenWebPages() {
		startApp();
		screen(ActivityMain.Screen.SERVICE_TYPE);
		activity.onItemClick(null, null, 0, R.id.menuItemLoginRegister);
		screen(ActivityMain.Screen.START);
		click(R.id.btnStartRegisterClient);
		screen(ActivityMain.Screen.REGISTER);

		click(R.id.lblRegisterLicense);
		screen(ActivityMain.Screen.WEB);
		assertEquals(activity.getString(R.string.licenseAgreement), ((TextView) view(R.id.title)).getText().toString());
		// The shadow records the last URL the WebView was asked to load.
		assertEquals(AppFormats.licenseAgreementLink, shadowOf((WebView) view(R.id.web)).getLastLoadedUrl());
		click(R.id.btnServTypeBack);
		screen(ActivityMain.Screen.REGISTER);

		click(R.id.lblRegisterConfPolicy);
		screen(ActivityMain.Screen.WEB);
		assertEquals(AppFormats.confPolicyLink, shadowOf((WebView) view(R.id.web)).getLastLoadedUrl());
		activity.onBackPressed();
		screen(ActivityMain.Screen.REGISTER);
	}
}
