/*
 * Holds an int ID and an array of JsDay entries in WorkingDayCollection.
 */
package ua.com.calvino.model.json;

public class JsSchedule
{
    public int ID;
    public JsDay[] WorkingDayCollection;
}
