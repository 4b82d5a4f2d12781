package ua.com.calvino.ui;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import org.junit.Test;

import ua.com.calvino.AppTestCase;
import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.ui.ActivityMain.Screen;

import static org.junit.Assert.assertEquals;

/** J6: the service types show as tiles; the menu button opens the drawer; a tile opens the map for its category. */
public class ServiceTypeJobTest extends AppTestCase {

	@Test
	public void tileOpensTheMapForItsCategory() {
		startApp();
		screen(Screen.SERVICE_TYPE);
		assertEquals("Make-up", ((TextView) row(R.id.list, 3).findViewById(R.id.name)).getText().toString());
		click(R.id.btnServTypeMenu);
		DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
		// Robolectric draws no frames, so the drawer's slide is stepped here as drawing would.
		waitFor(() -> {
			drawer.computeScroll();
			return drawer.isDrawerOpen(Gravity.START);
		});
		activity.onBackPressed();
		waitFor(() -> {
			drawer.computeScroll();
			return !drawer.isDrawerVisible(Gravity.START);
		});

		row(R.id.list, 1).performClick();
		screen(Screen.MAP);
		assertEquals("Nails", App.getAppState().search.category.name);
		activity.onBackPressed();
		screen(Screen.SERVICE_TYPE);
	}
}
