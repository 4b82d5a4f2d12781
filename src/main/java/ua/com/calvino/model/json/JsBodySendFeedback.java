/*
 * Request body pairing an order id with its rating and feedback text.
 */
package ua.com.calvino.model.json;

public class JsBodySendFeedback {
    private long OrderId;
    private int Rate;
    private String FeedBackText = null;

    public JsBodySendFeedback(long orderId, int rate, String feedback) {
        OrderId = orderId;
        Rate = rate;
        FeedBackText = feedback;
    }
}
