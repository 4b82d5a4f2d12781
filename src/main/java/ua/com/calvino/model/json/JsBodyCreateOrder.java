package ua.com.calvino.model.json;

public class JsBodyCreateOrder {
    private long CosmetologistId; //- id of specialist
    private long ServiceId; //- id of service, not procedure
    private long ClientId; //- id of user
    private long AppointmentTime; //- appointment time in seconds since 1970
    private int Duration; //- duration in minutes
    private String OrderMark;
    private int Price;//- price for service

    /**
     * Takes milliseconds and converts them for the server; integer division drops remainders, so
     * 90,500 ms becomes 1 minute.
     */
    public JsBodyCreateOrder(long cosmetologistId, long serviceId, long clientId, long appointmentTime, int duration, int price) {
        CosmetologistId = cosmetologistId;
        ServiceId = serviceId;
        ClientId = clientId;
        Duration = duration / 60000;//msec to min
        AppointmentTime = appointmentTime / 1000;//msec to sec
        Price = price;
        OrderMark = null;
    }
}
