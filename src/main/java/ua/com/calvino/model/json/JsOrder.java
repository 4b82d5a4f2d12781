/*
 * An order's AppointmentTime and Duration as raw numbers.
 */
package ua.com.calvino.model.json;

public class JsOrder {
    public long AppointmentTime;
    public int Duration;
}
