/*
 * Runs the client's visits journey end to end against the ApiServer through AppTestCase's helpers.
 * The client signs in, opens My visits from the menu, and waits for five rows to load. One booked
 * visit is cancelled from its page, and feedback is sent on the one finished visit still without
 * it. Leaving and reopening the list then shows that both changes come back from the server. A
 * second test stops the server and expects a network error alert.
 */
package ua.com.calvino.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;

import ua.com.calvino.AppTestCase;
import ua.com.calvino.R;
import ua.com.calvino.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J13: the client's visits (newest first: in 5 days, in 2 days, 3 days ago and so finished, cancelled, finished with
 * feedback); a booked visit is cancelled from its page, and feedback is sent on the finished one only.
 */
public class VisitsJobTest extends AppTestCase {

	@Test
	public void cancelVisitAndSendFeedback() {
		startAs("client@example.com");
		// The menu item's id, passed as the last argument, chooses the screen to open.
		activity.onItemClick(null, null, 0, R.id.menuItemMyVisits);
		screen(ActivityMain.Screen.VISIT_LIST);
		waitFor(() -> ((RecyclerView) view(R.id.list)).getAdapter().getItemCount() == 5);
		// Only row 2, the finished visit without feedback, offers the feedback button.
		for (int i = 0; i < 5; i++)
			assertEquals("feedback button of row " + i, i == 2 ? View.VISIBLE : View.GONE,
					row(R.id.list, i).findViewById(R.id.send_feedback).getVisibility());
		// A tap through tapBeforeLayout must not open the visit; the screen stays on the list.
		tapBeforeLayout(R.id.list, 0);
		assertEquals(ActivityMain.Screen.VISIT_LIST, activity.getCurrentScreen());

		tap(row(R.id.list, 0));
		screen(ActivityMain.Screen.VISIT);
		assertEquals(View.GONE, view(R.id.send_feedback).getVisibility());
		for (int id : new int[]{R.id.service_name, R.id.price, R.id.duration, R.id.visit_date})
			assertInWindow(view(id));
		click(R.id.cancel);
		screen(ActivityMain.Screen.VISIT_LIST);
		// The status changes only after the cancellation round trip, hence the wait.
		waitFor(() -> activity.getString(R.string.visit_status_cancelled)
				.equals(((TextView) row(R.id.list, 0).findViewById(R.id.statusText)).getText().toString()));

		tap(row(R.id.list, 2));
		screen(ActivityMain.Screen.VISIT);
		click(R.id.send_feedback);
		screen(ActivityMain.Screen.FEEDBACK);
		// Sending with no rating or comment is refused, and the screen stays on FEEDBACK.
		click(R.id.send);
		assertEquals(ActivityMain.Screen.FEEDBACK, activity.getCurrentScreen());
		((RatingBar) view(R.id.rating)).setRating(4);
		((TextView) view(R.id.comment)).setText("Neat work.");
		click(R.id.send);
		screen(ActivityMain.Screen.VISIT);
		click(R.id.btnServTypeBack);
		screen(ActivityMain.Screen.VISIT_LIST);
		waitFor(() -> row(R.id.list, 2).findViewById(R.id.send_feedback).getVisibility() == View.GONE);

		// The list as the server now tells it.
		activity.onItemClick(null, null, 0, R.id.menuItemFavorites);
		activity.onItemClick(null, null, 0, R.id.menuItemMyVisits);
		screen(ActivityMain.Screen.VISIT_LIST);
		waitFor(() -> ((RecyclerView) view(R.id.list)).getAdapter().getItemCount() == 5);
		assertEquals(activity.getString(R.string.visit_status_cancelled),
				((TextView) row(R.id.list, 0).findViewById(R.id.statusText)).getText().toString());
		assertEquals(View.GONE, row(R.id.list, 2).findViewById(R.id.send_feedback).getVisibility());
	}

	@Test
	public void failedLoadShowsError() {
		startAs("client@example.com");
		// With the server stopped, the load fails and the alert's message includes the errNetwork
		// text.
		ApiServer.stop();
		activity.onItemClick(null, null, 0, R.id.menuItemMyVisits);
		screen(ActivityMain.Screen.VISIT_LIST);
		waitFor(() -> alert() != null);
		assertTrue(shadowOf(alert()).getMessage().toString().contains(activity.getString(R.string.errNetwork)));
	}
}
