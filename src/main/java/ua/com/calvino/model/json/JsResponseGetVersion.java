/*
 * Adds one JsDataVersion object as Data to the inherited JsResponseBase fields.
 */
package ua.com.calvino.model.json;

public class JsResponseGetVersion extends JsResponseBase
{
    public JsDataVersion Data;
}
