package ua.com.calvino.ui.adapter;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import ua.com.calvino.application.App;
import ua.com.calvino.model.Order;
import ua.com.calvino.model.Schedule;
import ua.com.calvino.model.Service;
import ua.com.calvino.model.json.JsDay;
import ua.com.calvino.model.json.JsOrder;
import ua.com.calvino.model.json.JsPeriod;
import ua.com.calvino.model.json.JsSchedule;
import ua.com.calvino.model.json.JsService;
import ua.com.calvino.ui.UiHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** CalendarAdapter's free half-hour slots for the service being booked: schedule first, then the orders. */
@RunWith(RobolectricTestRunner.class)
public class CalendarAdapterTest {

	private static final long HOUR = 3600000L;
	private final TimeZone zone = TimeZone.getDefault();
	private final Locale locale = Locale.getDefault();

	/** Local time h:m, offset days from today, in ms. */
	private static long at(int offset, int h, int m) {
		Calendar c = new GregorianCalendar();
		c.add(Calendar.DAY_OF_YEAR, offset);
		c.set(Calendar.HOUR_OF_DAY, h);
		c.set(Calendar.MINUTE, m);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** The day's key in the slot map, as the calendar looks it up. */
	private static long key(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, offset);
		UiHelper.normalizeToUtc(c);
		return c.getTimeInMillis();
	}

	private static JsDay day(boolean working, long start, long end) {
		JsDay d = new JsDay();
		d.IsWorkingDay = working;
		JsPeriod p = new JsPeriod();
		p.StartTime = start / 1000;
		p.EndTime = end / 1000;
		d.WorkingPeriodCollection = new JsPeriod[] { p };
		return d;
	}

	/** Today all day, tomorrow 10:00-13:00, the day after off. */
	private static CalendarAdapter adapter() {
		JsSchedule js = new JsSchedule();
		js.WorkingDayCollection = new JsDay[] { day(true, at(0, 0, 0), at(0, 23, 59)), day(true, at(1, 10, 0), at(1, 13, 0)),
				day(false, at(2, 10, 0), at(2, 13, 0)) };
		CalendarAdapter a = new CalendarAdapter(key(0), key(2), null);
		a.setSchedule(new Schedule(js));
		return a;
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
		Locale.setDefault(locale);
	}

	@Before
	public void hourLongService() {
		JsService s = new JsService();
		s.Duration = 60;
		App.getAppState().currentService = new Service(s);
	}

	@Test
	public void slotsFitTheServiceBetweenOrdersEvenWhenBookedLateInTheEvening() {
		// A zone where it is now after 23:30, so today's start is rounded up past midnight.
		long day = 24 * HOUR, late = Math.floorMod(23 * HOUR + HOUR / 2 - System.currentTimeMillis() % day / (HOUR / 2) * (HOUR / 2), day);
		TimeZone.setDefault(new SimpleTimeZone((int) (late < day / 2 ? late : late - day), "Late"));
		JsOrder o = new JsOrder();
		o.AppointmentTime = at(1, 11, 15) / 1000;
		o.Duration = 30;
		CalendarAdapter a = adapter();
		a.setOrders(new Order[] { new Order(o) });
		// 10:30 to 11:30 would run into the order at 11:15-11:45; 12:00 ends just at closing.
		assertEquals(Arrays.asList(at(1, 10, 0), at(1, 12, 0)), a.getSlots().get(key(1)));
		assertNull(a.getSlots().get(key(0)));
		assertNull(a.getSlots().get(key(2)));
	}

	@Test
	public void everyDayOfEveryMonthIsShownWhereAWeekNeedsFourDays() {
		// Germany's weeks start on Monday and need four days, so a month starting on Friday to Sunday has a short first week.
		Locale.setDefault(Locale.GERMANY);
		CalendarAdapter a = new CalendarAdapter(key(0), key(430), null);
		Calendar month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);
		for (int i = 0; i < a.getItemCount(); i++, month.add(Calendar.MONTH, 1)) {
			CalendarAdapter.MonthHolder holder = a.createHolder(new FrameLayout(App.getAppContext()), 0);
			a.bindMonth(holder, i);
			ViewGroup weeks = (ViewGroup) holder.itemView;
			int days = 0;
			for (int w = 1; w < weeks.getChildCount(); w++)
				for (int d = 0; d < 7; d++)
					days += ((TextView) ((ViewGroup) weeks.getChildAt(w)).getChildAt(d)).length() > 0 ? 1 : 0;
			assertEquals("days of month " + i, month.getActualMaximum(Calendar.DAY_OF_MONTH), days);
		}
	}

	@Test
	public void withoutOrdersTheWholeDayIsFreeAndTodayStartsNow() {
		long now = System.currentTimeMillis();
		CalendarAdapter a = adapter();
		a.setOrders(null);
		assertEquals(Arrays.asList(at(1, 10, 0), at(1, 10, 30), at(1, 11, 0), at(1, 11, 30), at(1, 12, 0)), a.getSlots().get(key(1)));
		List<Long> today = a.getSlots().get(key(0));
		// None when the day is nearly over.
		if (null != today) {
			assertTrue(today.get(0) >= now && today.get(0) < now + HOUR / 2 + 60000);
			assertTrue(today.get(today.size() - 1) + HOUR <= at(0, 23, 59));
			for (int i = 1; i < today.size(); i++) {
				assertEquals(today.get(i - 1) + HOUR / 2, (long) today.get(i));
			}
		}
	}
}
