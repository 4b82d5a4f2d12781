package ua.com.calvino.model.json;

/**
 * The "Data" field within filter responses.
 */
public class JsDataFilter extends JsPagedData {
    public JsFilter[] Records;
}
