/*
 * Adds a JsCategory array, Data, to the fields inherited from JsResponseBase.
 */
package ua.com.calvino.model.json;

public class JsResponseGetCategories extends JsResponseBase
{
    public JsCategory[] Data;
}
