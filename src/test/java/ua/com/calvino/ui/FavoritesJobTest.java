/*
 * As a logged-in client, opens the favourites through the activity's drawer click handler, checks
 * that the seeded list has exactly one specialist, and checks that tapping its row opens that
 * specialist's details.
 */
package ua.com.calvino.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import ua.com.calvino.AppTestCase;
import ua.com.calvino.R;
import ua.com.calvino.application.App;

import static org.junit.Assert.assertEquals;

/** J11: the drawer's favourites list the client's favourite specialists; a row opens its details. */
public class FavoritesJobTest extends AppTestCase {

	@Test
	public void favouriteOpensItsSpecialist() {
		startAs("client@example.com");
		activity.onItemClick(null, null, 0, R.id.menuItemFavorites);
		screen(ActivityMain.Screen.FAVORITES);
		View first = row(R.id.listFavorites, 0);
		assertEquals(1, ((RecyclerView) view(R.id.listFavorites)).getAdapter().getItemCount());
		assertEquals("Oksana Shevchuk", ((TextView) first.findViewById(R.id.name)).getText().toString());
		tap(first);
		screen(ActivityMain.Screen.SPECIALIST_DETAILS);
		// The row tap stores the chosen specialist in the app state, and this seeded favourite has
		// id 3.
		assertEquals(3, App.getAppState().selectedSpecialist.id);
	}
}
