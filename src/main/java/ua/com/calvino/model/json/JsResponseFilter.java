package ua.com.calvino.model.json;

/**
 * A wrapper for a filter response.
 */
public class JsResponseFilter extends JsResponseBase {

    /**
     * Payload of a search response.
     */
    public JsDataFilter Data;
}
