/*
 * Keeps an appointment's start time and duration, both in milliseconds.
 */
package ua.com.calvino.model;

import ua.com.calvino.model.json.JsOrder;

public class Order {
    public long time;
    public int duration;

    public Order(final JsOrder jsOrder) {
        // Seconds from the server are widened to long before scaling.
        time = jsOrder.AppointmentTime * 1000L;
        // For example, 30 becomes 30 * 60 * 1000 = 1,800,000 ms.
        duration = jsOrder.Duration * 60 * 1000; //in minutes in JSON
    }
}
