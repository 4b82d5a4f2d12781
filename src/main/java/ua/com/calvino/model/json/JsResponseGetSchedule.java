/*
 * Adds one JsSchedule as Data to the inherited JsResponseBase fields.
 */
package ua.com.calvino.model.json;

public class JsResponseGetSchedule extends JsResponseBase
{
    public JsSchedule Data;
}
