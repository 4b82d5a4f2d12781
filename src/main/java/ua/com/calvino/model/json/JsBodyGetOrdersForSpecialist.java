/*
 * Request body for a specialist's orders in a time window. Millisecond bounds are cut to whole
 * seconds, so 1500 ms becomes 1. Statuses are fixed to 0 and 1.
 */
package ua.com.calvino.model.json;

public class JsBodyGetOrdersForSpecialist {
    private long CustomerId;
    private long StartDateTime;//in seconds! since timestamp 0
    private long EndDateTime;
    private int[] OrderStatuses = null;

    public JsBodyGetOrdersForSpecialist(long specialistId, long startDateTime, long endDateTime) {
        CustomerId = specialistId;
        StartDateTime = startDateTime / 1000;//msec to sec
        EndDateTime = endDateTime / 1000;
        OrderStatuses = new int[] {0, 1};
    }
}
