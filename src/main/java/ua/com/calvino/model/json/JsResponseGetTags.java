/*
 * Adds a JsDataTag array as Data to the inherited JsResponseBase fields.
 */
package ua.com.calvino.model.json;

public class JsResponseGetTags extends JsResponseBase
{
    public JsDataTag[] Data;
}
