/*
 * Common response envelope: a response code and an array of errors.
 */
package ua.com.calvino.model.json;

public class JsResponseBase {
    public int ResponseCode;
    public JsError[] ErrorCollection;
}
