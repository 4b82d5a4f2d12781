/*
 * Request body carrying only the id of the order to cancel.
 */
package ua.com.calvino.model.json;

public class JsBodyCancelOrder {
    private long OrderId;

    public JsBodyCancelOrder(long orderId) {
        OrderId = orderId;
    }
}
