/*
 * Adds a single JsDataOrder object as Data to the inherited JsResponseBase fields.
 */
package ua.com.calvino.model.json;

public class JsResponseGetOrdersForSpecialist extends JsResponseBase
{
    public JsDataOrder Data;
}
