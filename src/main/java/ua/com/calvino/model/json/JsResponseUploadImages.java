/*
 * Adds a String array as Data to the inherited JsResponseBase fields.
 */
package ua.com.calvino.model.json;

public class JsResponseUploadImages extends JsResponseBase
{
    public String[] Data;
}
