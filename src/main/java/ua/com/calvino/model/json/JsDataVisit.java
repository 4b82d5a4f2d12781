/*
 * Wraps an Orders array of JsVisit records, each convertible into a Visit.
 */
package ua.com.calvino.model.json;

public class JsDataVisit {
    public JsVisit[] Orders;
}
