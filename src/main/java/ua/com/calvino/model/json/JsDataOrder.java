/*
 * Wraps an Orders array of JsOrder time-and-duration entries.
 */
package ua.com.calvino.model.json;

public class JsDataOrder {
    public JsOrder[] Orders;
}
