/*
 * Adds a JsDataBrand array, Data, to the fields inherited from JsResponseBase.
 */
package ua.com.calvino.model.json;

public class JsResponseGetBrands extends JsResponseBase
{
    public JsDataBrand[] Data;
}
