/*
 * Plain field holder for one visit, joining client and specialist data with time, price, service,
 * duration and status. SpecialistAddress is a nested JsAddress object, and the last three fields
 * carry feedback, flagged by the int HasFeedback.
 */
package ua.com.calvino.model.json;

public class JsVisit
{
    public long ID;
    public String Brand;
    public int CategoryId;
    public long ClientId;
    public String ClientName;
    public int ClientBirthday;
    public String ClientPhone;
    public String ClientCity;
    public String ClientAvatarPath;
    public long SpecialistId;
    public String SpecialistName;
    public String SpecialistPhone;
    public JsAddress SpecialistAddress;
    public String SpecAvatarPath;
    public float SpecRating;
    public long AppointmentTime;
    public float Price;
    public String ServiceName;
    public int Duration;
    public int OrderStatus;

    public int HasFeedback;
    public float FeedbackRate;
    public String FeedbackText;
}
