/*
 * Response envelope whose Data holds a JsService record.
 */
package ua.com.calvino.model.json;

public class JsResponseCreateService extends JsResponseBase {
    public JsService Data;
}
