package ua.com.calvino.ui;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;

import org.junit.Test;

import ua.com.calvino.AppTestCase;
import ua.com.calvino.R;
import ua.com.calvino.model.MenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * J19: the client's drawer menu (profile row named after the account), an open drawer taking the back press, its
 * items replacing the whole stack, a tap on the selected item changing nothing, and back popping added screens,
 * then closing the app.
 */
public class DrawerJobTest extends AppTestCase {

	@Test
	public void drawerMenuAndBack() {
		startAs("client@example.com");
		screen(ActivityMain.Screen.SERVICE_TYPE);
		ListView menu = activity.findViewById(R.id.drawerListMenu);
		DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
		assertEquals(1 + 5, menu.getCount());
		assertEquals("OLENA KOVALENKO", ((MenuItem) menu.getItemAtPosition(1)).name);

		click(R.id.btnServTypeMenu);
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
		assertEquals(ActivityMain.Screen.SERVICE_TYPE, activity.getCurrentScreen());

		menu.performItemClick(null, 5, menu.getItemIdAtPosition(5));
		BaseFragment favorites = screen(ActivityMain.Screen.FAVORITES);
		menu.performItemClick(null, 5, menu.getItemIdAtPosition(5));
		idle();
		assertSame(favorites, top());

		tap(row(R.id.listFavorites, 0));
		screen(ActivityMain.Screen.SPECIALIST_DETAILS);
		activity.onBackPressed();
		assertSame(favorites, screen(ActivityMain.Screen.FAVORITES));
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
