/*
 * Builds a Service model from one of two network records: a search-result JsFilter or a full
 * JsService. Both constructors fill the specialist fields inherited from SpecialistServiceBase
 * together with the service's own id and price. The JsService path also fills procedure, category,
 * tag, duration, favourite flag and a ready specialist name. fullName returns that name when
 * present and otherwise uses the inherited name.
 */
package ua.com.calvino.model;

import ua.com.calvino.model.json.JsFilter;
import ua.com.calvino.model.json.JsService;

/**
 * A service definition that can be provided by a specialist.
 */
public class Service extends SpecialistServiceBase {

    public int serviceId;
    public int procedureId;
    public int categoryId;
    public String procedureName;
    public String procedureDescription;
    public String brandName;
    public String tag;
    public int duration;
    public int price;
    public String specialistName;


    /**
     * This path calls the empty base constructor, so isFavorite stays null and isFavorite()
     * reports false. Role is fixed at 1 and email and phone are cleared, because the search record
     * does not carry them.
     */
    public Service(JsFilter fromNetwork) {
        this.id = fromNetwork.SpecialistId;
        this.serviceId = fromNetwork.ServiceId;
        this.role = 1;

        this.firstName = fromNetwork.SpecialistFirstName;
        this.lastName = fromNetwork.SpecialistLastName;
        this.email = null;
        this.phone = null;
        this.avatarUrl = fromNetwork.AvatarPath;

        // A missing nested address clears every location field and sets the coordinates to 0
        // instead of dereferencing null.
        if (fromNetwork.SpecialistAddress == null) {
            this.city = null;
            this.streetType = 0;
            this.street = null;
            this.house = null;
            this.lat = 0;
            this.lng = 0;
        } else {
            this.city = fromNetwork.SpecialistAddress.SpecCity;
            this.streetType = fromNetwork.SpecialistAddress.SpecStreetType;
            this.street = fromNetwork.SpecialistAddress.SpecStreet;
            this.house = fromNetwork.SpecialistAddress.SpecHome;
            this.lat = fromNetwork.SpecialistAddress.Latitude;
            this.lng = fromNetwork.SpecialistAddress.Longitude;
        }
        this.rating = fromNetwork.SpecialistRate;
        this.sampleImages = fromNetwork.ArtWorkImages;

        // Price is a nullable Float here. Null becomes 0, and intValue truncates any fraction, so
        // 149.9 gives 149.
        if (fromNetwork.Price == null) {
            this.price = 0;
        } else {
            this.price = fromNetwork.Price.intValue();
        }
        this.additionalInfo = null;
    }

    public Service(JsService fromNetwork) {
        // IsFeatured becomes isFavorite: null stays unknown, 0 gives false and any other value
        // gives true.
        super(fromNetwork.IsFeatured);

        this.id = fromNetwork.SpecialistId;
        this.procedureId = fromNetwork.ProcedureId;
        this.procedureName = fromNetwork.ProcedureName;
        this.procedureDescription = fromNetwork.ProcedureDescription;
        this.brandName = fromNetwork.BrandName;

        // Only the first tag is kept. A null or empty Tags array leaves tag null.
        if ((fromNetwork.Tags != null) && (fromNetwork.Tags.length > 0))
            this.tag = fromNetwork.Tags[0];
        this.categoryId = fromNetwork.ServiceCategory;
        // The cast drops any fraction, so 99.5 becomes 99.
        this.price = (int) fromNetwork.Price;
        // For example, 45 minutes gives 2,700,000 ms. Values above about 35,791 minutes overflow
        // int.
        this.duration = fromNetwork.Duration * 60000;//min to msec
        this.sampleImages = fromNetwork.ServiceImages;

        this.serviceId = fromNetwork.ID;

        this.specialistName = fromNetwork.SpecialistName;
        this.phone = fromNetwork.Phone;
        this.city = fromNetwork.SpecCity;
        this.street = fromNetwork.SpecStreet;
        this.streetType = fromNetwork.SpecStreetType;
        this.house = fromNetwork.SpecHomeNumber;

        this.rating = fromNetwork.Rating;

        this.lat =  fromNetwork.Latitude;
        this.lng =  fromNetwork.Longitude;
        this.avatarUrl = fromNetwork.SpecAvatarPath;
        this.additionalInfo = fromNetwork.AdditionalInfo;
    }

    @Override
    public String fullName() {
        return (specialistName == null) ? super.fullName() : specialistName;
    }
}
