/*
 * Adds a JsService array as Data to the inherited JsResponseBase fields.
 */
package ua.com.calvino.model.json;

public class JsResponseGetServicesForSpecialist extends JsResponseBase
{
    public JsService[] Data;
}
