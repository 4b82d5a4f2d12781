/*
 * One day's working flag with its list of JsPeriod working periods.
 */
package ua.com.calvino.model.json;

public class JsDay {
    public boolean IsWorkingDay;
    public JsPeriod[] WorkingPeriodCollection;
}
