package ua.com.calvino.ui;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import ua.com.calvino.AppTestCase;
import ua.com.calvino.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J12: a client picks a service, a free day and slot in the calendar and books it; it joins the visits. */
public class BookingJobTest extends AppTestCase {

	@Test
	public void bookFreeSlot() {
		startAs("client@example.com");
		activity.onItemClick(null, null, 0, R.id.menuItemFavorites);
		screen(ActivityMain.Screen.FAVORITES);
		tap(row(R.id.listFavorites, 0));
		screen(ActivityMain.Screen.SPECIALIST_DETAILS);
		tap(row(R.id.listSpecDet, 0));
		click(R.id.order_layout);
		screen(ActivityMain.Screen.ORDER_CALENDAR);
		ViewGroup slots = view(R.id.slotsCalendar);
		waitFor(() -> ((RecyclerView) view(R.id.listCalendar)).getAdapter() != null && alert() == null);
		View day = freeDay(view(R.id.listCalendar));
		if (day == null) // at a month's end the free days may all be in the next month
			day = freeDay(row(R.id.listCalendar, 1));
		assertTrue("no free day shown", day != null);
		tap(day);
		assertTrue(slots.getChildCount() > 0);
		assertFalse(view(R.id.btnCalendarOrder).isEnabled());
		tap(slots.getChildAt(0));
		assertTrue(view(R.id.btnCalendarOrder).isEnabled());
		click(R.id.btnCalendarOrder);
		screen(ActivityMain.Screen.VISIT_LIST);
		RecyclerView visits = view(R.id.list);
		waitFor(() -> visits.getAdapter().getItemCount() == 6);
	}

	/** The first day cell drawn white: a working day with a free slot. */
	private View freeDay(View v) {
		if (v instanceof TextView && v.getTag() instanceof Long && ((TextView) v).getCurrentTextColor() == Color.WHITE)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View d = freeDay(((ViewGroup) v).getChildAt(i));
				if (d != null)
					return d;
			}
		return null;
	}
}
