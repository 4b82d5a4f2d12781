package ua.com.calvino.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;

import java.text.DateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Calendar;

import ua.com.calvino.AppTestCase;
import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.ui.ActivityMain.Screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J9: a specialist's details (services, feedback pages, today's hours, favourite), and a guest's order going
 * through the start screen's FROM_SPEC login on to booking. Seed specialist #2 (first of Hair) has 3 services,
 * 12 feedback and works 09-18 on weekdays, 10-16 on Saturday.
 */
public class SpecialistDetailsJobTest extends AppTestCase {

	/** From the service types, opens the details of the first Hair specialist (#2) through the map's list. */
	private void openDetails() {
		screen(Screen.SERVICE_TYPE);
		tap(row(R.id.list, 0));
		screen(Screen.MAP);
		waitFor(() -> App.getAppState().specialists.size() == 4);
		click(R.id.btnMapList);
		tap(row(R.id.listMap, 0));
		screen(Screen.SPECIALIST_DETAILS);
	}

	private String text(int id) {
		return this.<TextView>view(id).getText().toString();
	}

	private static String time(int hour) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		return DateFormat.getTimeInstance(DateFormat.SHORT).format(c.getTime());
	}

	@Test
	public void detailsShowServicesFeedbackPagesHoursAndToggleFavourite() {
		startAs("client@example.com");
		openDetails();
		waitFor(() -> "3".equals(text(R.id.lblSpecDetServiceNum)) && "12".equals(text(R.id.lblSpecDetFeedbackNum))
				&& text(R.id.lblSpecDetTime).length() > 0);
		assertEquals("Iryna Melnyk", text(R.id.lblSpecDetName));
		DayOfWeek day = LocalDate.now().getDayOfWeek();
		assertEquals(DayOfWeek.SUNDAY == day ? activity.getString(R.string.day_off) : DayOfWeek.SATURDAY == day
				? time(10) + " - " + time(16) : time(9) + " - " + time(18), text(R.id.lblSpecDetTime));

		tap(row(R.id.listSpecDet, 0));
		assertEquals(View.VISIBLE, view(R.id.order_layout).getVisibility());
		assertEquals(activity.getString(R.string.for_service_format, App.getAppState().currentService.procedureName),
				text(R.id.order_description));

		// The feedback tab shows the first page of 10; its loader row asks for the second.
		click(R.id.tabSpecDetFeedbackNum);
		assertEquals(View.GONE, view(R.id.order_layout).getVisibility());
		RecyclerView list = view(R.id.listSpecDet);
		assertEquals(11, list.getAdapter().getItemCount());
		row(R.id.listSpecDet, 10);
		waitFor(() -> 12 == list.getAdapter().getItemCount());

		// #2 is no favourite of client #1 yet: the first tap adds, the second takes it off.
		ImageButton favourite = view(R.id.btnSpecDetFavorite);
		assertEquals(View.VISIBLE, favourite.getVisibility());
		assertFalse(favourite.isSelected());
		tap(favourite);
		waitFor(favourite::isSelected);
		tap(favourite);
		waitFor(() -> !favourite.isSelected() && favourite.isClickable());
		assertFalse(App.getAppState().selectedSpecialist.isFavorite());
	}

	@Test
	public void oneServiceRowStaysSelected() {
		startApp();
		openDetails();
		waitFor(() -> "3".equals(text(R.id.lblSpecDetServiceNum)));
		tapBeforeLayout(R.id.listSpecDet, 0);
		assertEquals(View.GONE, view(R.id.order_layout).getVisibility());
		tap(row(R.id.listSpecDet, 0));
		// The services tab again binds the rows anew, the selected one in another view.
		click(R.id.tabSpecDetServiceNum);
		tap(row(R.id.listSpecDet, 1));
		assertFalse(row(R.id.listSpecDet, 0).isSelected());
		assertTrue(row(R.id.listSpecDet, 1).isSelected());
	}

	@Test
	public void guestOrderLogsInFromSpecialistAndGoesOnToBooking() {
		startApp();
		openDetails();
		assertEquals(View.GONE, view(R.id.btnSpecDetFavorite).getVisibility());
		tap(row(R.id.listSpecDet, 0));
		click(R.id.order_layout);
		screen(Screen.START_FROM_SPEC);
		click(R.id.btnStartLogin);
		screen(Screen.LOGIN_FROM_SPEC);
		this.<TextView>view(R.id.editLoginName).setText("client@example.com");
		this.<TextView>view(R.id.editLoginPassword).setText("secret");
		click(R.id.btnLogin);
		screen(Screen.ORDER_CALENDAR);
		activity.onBackPressed();
		screen(Screen.SPECIALIST_DETAILS);
	}
}
