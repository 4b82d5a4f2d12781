/*
 * Adds one JsSpecialist object as Data to the inherited JsResponseBase fields.
 */
package ua.com.calvino.model.json;

public class JsResponseSpecialist extends JsResponseBase
{
    public JsSpecialist Data;
}
