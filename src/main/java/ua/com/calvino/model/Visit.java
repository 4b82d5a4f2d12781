/*
 * Converts a JsVisit record into a Serializable appointment. Minutes become milliseconds, epoch
 * seconds become a Date, the integer feedback flag becomes a boolean, and the nested address
 * becomes one formatted string.
 */
package ua.com.calvino.model;

import java.io.Serializable;
import java.util.Date;

import ua.com.calvino.model.json.JsVisit;

/**
 * An appointment (visit) entry built from a network response.
 */
public class Visit implements Serializable {

    public long id;
    public float price;
    public int duration;
    public boolean hasFeedback;

    public Date time;
    public String service;
    public String brand;
    public String address;
    public String phone;
    public String specName;
    public String specAvatarUrl;
    public float rating;
    public int orderStatus;

    public Visit(JsVisit fromNetwork) {
        // For example, 30 minutes becomes 1,800,000 ms.
        this.duration = fromNetwork.Duration * 60000;//min to msec
        this.specAvatarUrl = fromNetwork.SpecAvatarPath;
        this.orderStatus = fromNetwork.OrderStatus;
        this.rating = fromNetwork.SpecRating;
        this.specName = fromNetwork.SpecialistName;
        this.service = fromNetwork.ServiceName;
        this.price = fromNetwork.Price;
        // The 1000L multiply keeps the conversion in long arithmetic, so 1,700,000,000 s becomes
        // 1,700,000,000,000 ms without int overflow.
        this.time = new Date(fromNetwork.AppointmentTime * 1000L);
        // SpecialistAddress must be present, because it is dereferenced without a null check.
        this.address = fromNetwork.SpecialistAddress.fullAddress();
        this.phone = fromNetwork.SpecialistPhone;
        this.brand = fromNetwork.Brand;
        // Any non-zero value counts as having feedback.
        this.hasFeedback = fromNetwork.HasFeedback != 0;
        this.id = fromNetwork.ID;
    }
}
