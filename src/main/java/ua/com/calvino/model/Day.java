/*
 * Describes one schedule day: whether it is a working day, and its first working period placed on
 * a calendar date. The date comes from today plus an offset; only the time of day is taken from
 * the server timestamps.
 */
package ua.com.calvino.model;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.model.json.JsDay;

public class Day {
    private static final DateFormat FORMAT = DateFormat.getTimeInstance(DateFormat.SHORT);

    public boolean isWorking;
    public Calendar startTime;
    public Calendar endTime;

    public Day(JsDay jsDay, int offset) {
        isWorking = jsDay.IsWorkingDay;
        // Only the first working period is used; with no period, both times stay null.
        if ((null != jsDay.WorkingPeriodCollection) && (jsDay.WorkingPeriodCollection.length > 0)) {
            startTime = new GregorianCalendar();
            // Fixes the target date first: offset 2 on day-of-year 100 gives day 102, and the add
            // rolls into the next year when needed.
            startTime.add(Calendar.DAY_OF_YEAR, offset);
            int year = startTime.get(Calendar.YEAR);
            int day = startTime.get(Calendar.DAY_OF_YEAR);
            // Server seconds become milliseconds, then year and day-of-year are overwritten so
            // that only the time of day survives.
            startTime.setTimeInMillis(jsDay.WorkingPeriodCollection[0].StartTime * 1000L);
            startTime.set(Calendar.YEAR, year);
            startTime.set(Calendar.DAY_OF_YEAR, day);

            endTime = new GregorianCalendar();
            endTime.setTimeInMillis(jsDay.WorkingPeriodCollection[0].EndTime * 1000L);
            endTime.set(Calendar.YEAR, year);
            endTime.set(Calendar.DAY_OF_YEAR, day);
        }
        else {
            startTime = null;
            endTime = null;
        }
    }

    public String workingPeriod() {
        // Shows "start - end" in the device's short time format. Otherwise it shows the day-off
        // text, which also covers a working day with no period.
        return (isWorking && (null != startTime) && (null != endTime))
                ? String.format("%s - %s", FORMAT.format(startTime.getTime()), FORMAT.format(endTime.getTime()))
                : App.getAppResources().getString(R.string.day_off);
    }
}
