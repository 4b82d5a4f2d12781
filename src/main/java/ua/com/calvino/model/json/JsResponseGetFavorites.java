/*
 * Adds a JsSpecialist array, Data, to the fields inherited from JsResponseBase.
 */
package ua.com.calvino.model.json;

public class JsResponseGetFavorites extends JsResponseBase
{
    public JsSpecialist[] Data;
}
