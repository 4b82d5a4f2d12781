/*
 * Builds a schedule from its payload, creating one Day for each working-day entry.
 */
package ua.com.calvino.model;

import java.io.Serializable;

import ua.com.calvino.model.json.JsSchedule;

public class Schedule implements Serializable {
    public int id;
    public Day[] days;

    public Schedule(JsSchedule jsSchedule) {
        id = jsSchedule.ID;
        days = new Day[jsSchedule.WorkingDayCollection.length];
        for (int i = 0; i < jsSchedule.WorkingDayCollection.length; i++) {
            // The array index is the day offset, so entry 0 falls on today, entry 1 on tomorrow,
            // and so on.
            days[i] = new Day(jsSchedule.WorkingDayCollection[i], i);
        }
    }
}
