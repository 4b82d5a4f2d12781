/*
 * Adds a JsDataProcedure array as Data to the inherited JsResponseBase fields.
 */
package ua.com.calvino.model.json;

public class JsResponseGetProcedures extends JsResponseBase
{
    public JsDataProcedure[] Data;
}
