/*
 * Checks that the service types load as tiles in the seeded order, that a tap made before layout
 * changes nothing, that a laid-out tile opens the map with its category stored in the search
 * state, and that back returns to the tiles.
 */
package ua.com.calvino.ui;

import android.widget.TextView;

import org.junit.Test;

import ua.com.calvino.AppTestCase;
import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.ui.ActivityMain.Screen;

import static org.junit.Assert.assertEquals;

/** J6: the service types show as tiles; a tile opens the map for its category. */
public class ServiceTypeJobTest extends AppTestCase {

	@Test
	public void tileOpensTheMapForItsCategory() {
		startApp();
		screen(Screen.SERVICE_TYPE);
		assertEquals("Make-up", ((TextView) row(R.id.list, 3).findViewById(R.id.name)).getText().toString());

		// A tap made before the list is laid out must leave the screen where it is.
		tapBeforeLayout(R.id.list, 1);
		assertEquals(Screen.SERVICE_TYPE, activity.getCurrentScreen());
		tap(row(R.id.list, 1));
		screen(Screen.MAP);
		assertEquals("Nails", App.getAppState().search.category.name);
		activity.onBackPressed();
		screen(Screen.SERVICE_TYPE);
	}
}
