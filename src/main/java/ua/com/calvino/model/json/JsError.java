/*
 * One error entry of a response: a numeric code and a message.
 */
package ua.com.calvino.model.json;

public class JsError {
    public int Code;
    public String Message;
}
