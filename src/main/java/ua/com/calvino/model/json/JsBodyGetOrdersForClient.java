/*
 * Request body holding the client's id under the CustomerId key.
 */
package ua.com.calvino.model.json;

public class JsBodyGetOrdersForClient {
    private long CustomerId;

    public JsBodyGetOrdersForClient(long clientId) {
        CustomerId = clientId;
    }
}
