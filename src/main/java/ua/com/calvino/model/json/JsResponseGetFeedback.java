/*
 * Adds a single JsDataFeedback object, Data, to the fields inherited from JsResponseBase.
 */
package ua.com.calvino.model.json;

public class JsResponseGetFeedback extends JsResponseBase
{
    public JsDataFeedback Data;
}
