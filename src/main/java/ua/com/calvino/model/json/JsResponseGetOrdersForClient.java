/*
 * Adds a single JsDataVisit object as Data to the inherited JsResponseBase fields.
 */
package ua.com.calvino.model.json;

public class JsResponseGetOrdersForClient extends JsResponseBase
{
    public JsDataVisit Data;
}
