/*
 * Checks that Schedule and Day turn server JSON into calendar times. Each day's period is placed
 * on today's date moved forward by the day's index, keeping only the hour and minute of the given
 * epoch seconds. The helpers build JsDay values from start/end pairs and compare a Calendar with a
 * local day offset and a time.
 */
package ua.com.calvino.model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.model.json.JsDay;
import ua.com.calvino.model.json.JsPeriod;
import ua.com.calvino.model.json.JsSchedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Day and Schedule: working periods placed on today plus the day's index, and the day-off text. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	/** Epoch seconds of h:m local time on a day long past, so only the time of day can carry over. */
	private static long at(int h, int m) {
		// Divided by 1000 because the JSON carries seconds while Calendar gives milliseconds.
		return new GregorianCalendar(2001, Calendar.MARCH, 10, h, m).getTimeInMillis() / 1000;
	}

	private static JsDay day(boolean working, long... bounds) {
		JsDay d = new JsDay();
		d.IsWorkingDay = working;
		// Bounds are read as start/end pairs, so callers pass an even count.
		d.WorkingPeriodCollection = new JsPeriod[bounds.length / 2];
		for (int i = 0; i < bounds.length; i += 2) {
			JsPeriod p = d.WorkingPeriodCollection[i / 2] = new JsPeriod();
			p.StartTime = bounds[i];
			p.EndTime = bounds[i + 1];
		}
		return d;
	}

	private static void assertAt(int offset, int h, int m, Calendar c) {
		// The expected date comes from the current clock plus the offset, compared by year and day
		// of year, so a month or year boundary needs no special case.
		Calendar day = new GregorianCalendar();
		day.add(Calendar.DAY_OF_YEAR, offset);
		assertEquals(day.get(Calendar.YEAR), c.get(Calendar.YEAR));
		assertEquals(day.get(Calendar.DAY_OF_YEAR), c.get(Calendar.DAY_OF_YEAR));
		assertEquals(h, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(m, c.get(Calendar.MINUTE));
	}

	@Test
	public void scheduleDaysTakeTheFirstPeriodOnTodayPlusTheirIndex() {
		JsSchedule js = new JsSchedule();
		js.ID = 7;
		// The first day has two periods, 9:30 to 18:00 and 19:00 to 21:00, and only the first is
		// expected back. The off day has none, and index 2 expects the date two days ahead.
		js.WorkingDayCollection = new JsDay[] { day(true, at(9, 30), at(18, 0), at(19, 0), at(21, 0)),
				day(false), day(true, at(10, 0), at(16, 15)) };
		Schedule s = new Schedule(js);
		assertEquals(7, s.id);
		assertEquals(3, s.days.length);

		Day today = s.days[0];
		assertTrue(today.isWorking);
		assertAt(0, 9, 30, today.startTime);
		assertAt(0, 18, 0, today.endTime);
		DateFormat f = DateFormat.getTimeInstance(DateFormat.SHORT);
		assertEquals(f.format(today.startTime.getTime()) + " - " + f.format(today.endTime.getTime()), today.workingPeriod());

		assertFalse(s.days[1].isWorking);
		assertNull(s.days[1].startTime);
		assertNull(s.days[1].endTime);
		assertEquals(App.getAppResources().getString(R.string.day_off), s.days[1].workingPeriod());

		assertAt(2, 10, 0, s.days[2].startTime);
		assertAt(2, 16, 15, s.days[2].endTime);
	}

	@Test
	public void dayNotWorkingShowsDayOffEvenWithAPeriod() {
		// IsWorkingDay false wins over a period that is present: the text is still the day-off
		// string.
		assertEquals(App.getAppResources().getString(R.string.day_off), new Day(day(false, at(9, 0), at(18, 0)), 0).workingPeriod());
	}
}
