/*
 * Response envelope whose Data holds one client's account data.
 */
package ua.com.calvino.model.json;

public class JsResponseClient extends JsResponseBase {
    public JsDataClient Data;
}
