package ua.com.calvino.model.json;

/**
 * The "Data" field within paged feedback responses.
 */
public class JsDataFeedback extends JsPagedData {
    public JsFeedback[] Records;
}
