/*
 * Adds one JsDataLogin object as Data to the inherited JsResponseBase fields.
 */
package ua.com.calvino.model.json;

public class JsResponseLogin extends JsResponseBase
{
    public JsDataLogin Data;
}
