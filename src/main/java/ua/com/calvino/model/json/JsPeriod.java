/*
 * A period with raw start and end times, listed inside JsDay.
 */
package ua.com.calvino.model.json;

public class JsPeriod {
    public long StartTime;
    public long EndTime;
}
