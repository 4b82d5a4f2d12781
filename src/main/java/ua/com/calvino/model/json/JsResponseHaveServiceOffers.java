/*
 * Adds a primitive boolean Data, false unless set, to the inherited JsResponseBase fields.
 */
package ua.com.calvino.model.json;

public class JsResponseHaveServiceOffers extends JsResponseBase
{
    public boolean Data;
}
