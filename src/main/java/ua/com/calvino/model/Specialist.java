/*
 * Assembles a Specialist profile from one of four sources: an Artwork's creator fields, another
 * SpecialistServiceBase such as a Service, a search-result JsFilter, or a full JsSpecialist. Each
 * constructor fills only what its source carries and leaves the other fields null or 0. Role is
 * fixed at 1 in every path except JsSpecialist, which supplies RoleId. Only the base-class and
 * JsSpecialist paths set a favourite flag. Only JsSpecialist supplies numberRated and phoneAlter.
 * A brand-name list comes either ready-made from JsSpecialist or built from JsFilter brand
 * objects.
 */
package ua.com.calvino.model;

import ua.com.calvino.model.json.JsBrand;
import ua.com.calvino.model.json.JsFilter;
import ua.com.calvino.model.json.JsSpecialist;

/**
 * Describes a specialist.
 * Comprised loosely from different API responses.
 */
public class Specialist extends SpecialistServiceBase {

    public String apartment;
    public String phoneAlter;
    /**
     * Count of ratings. It is non-zero only when taken from JsSpecialist, and the other
     * constructors leave it 0.
     */
    public int numberRated;
    public String[] brandsUsed;


    /**
     * Special constructor for an artwork item.
     */
    public Specialist(Artwork fromArtwork) {
        // The creator's whole name goes into firstName, so lastName, address and email stay null.
        // The empty base constructor leaves isFavorite null.
        this.id = fromArtwork.creatorId;
        this.role = 1;

        this.firstName = fromArtwork.creatorName;
        this.avatarUrl = fromArtwork.creatorAvatar;

        this.rating = fromArtwork.creatorRating;
    }

    /**
     * Special constructor for a service or other specialist-based item.
     */
    public Specialist(SpecialistServiceBase fromService) {
        // Arrays such as sampleImages are copied by reference, so both objects share one array.
        // Fields that exist only on Specialist are reset, because the source has none.
        this.id = fromService.id;
        this.role = 1;

        this.firstName = fromService.firstName;
        this.lastName = fromService.lastName;
        this.email = fromService.email;

        this.phone = fromService.phone;
        this.avatarUrl = fromService.avatarUrl;

        this.city = fromService.city;
        this.lat = fromService.lat;
        this.lng = fromService.lng;
        this.streetType = fromService.streetType;
        this.street = fromService.street;
        this.house = fromService.house;
        this.apartment = null;

        this.rating = fromService.rating;
        this.numberRated = 0;
        this.brandsUsed = null;
        this.sampleImages = fromService.sampleImages;
        this.phoneAlter = null;

        this.additionalInfo = fromService.additionalInfo;
        // Copying the Boolean keeps all three states, including null for unknown.
        this.isFavorite = fromService.isFavorite;
    }

    /**
     * Special constructor for a filter (search result) item.
     */
    public Specialist(JsFilter fromNetwork) {
        this.id = fromNetwork.SpecialistId;
        this.role = 1;

        this.firstName = fromNetwork.SpecialistFirstName;
        this.lastName = fromNetwork.SpecialistLastName;
        this.email = null;

        this.phone = null;
        this.avatarUrl = fromNetwork.AvatarPath;

        // Unlike the Service path, this path also clears apartment when the address is missing,
        // and fills it from SpecApartment when present.
        if (fromNetwork.SpecialistAddress == null) {
            this.city = null;
            this.streetType = 0;
            this.street = null;
            this.house = null;
            this.apartment = null;

            this.lat = 0;
            this.lng = 0;

        } else {
            this.city = fromNetwork.SpecialistAddress.SpecCity;
            this.streetType = fromNetwork.SpecialistAddress.SpecStreetType;
            this.street = fromNetwork.SpecialistAddress.SpecStreet;
            this.house = fromNetwork.SpecialistAddress.SpecHome;
            this.apartment = fromNetwork.SpecialistAddress.SpecApartment;

            this.lat = fromNetwork.SpecialistAddress.Latitude;
            this.lng = fromNetwork.SpecialistAddress.Longitude;
        }
        this.rating = fromNetwork.SpecialistRate;
        this.numberRated = 0;
        // Flattens the brand objects into their names in the same order, so two brands give a
        // two-element array. A null or empty Brands array leaves brandsUsed null rather than an
        // empty array.
        if ((fromNetwork.Brands != null) && (fromNetwork.Brands.length > 0)) {
            this.brandsUsed = new String[fromNetwork.Brands.length];
            // A separate index is needed because the enhanced for loop gives no position.
            int ii=0;
            for (JsBrand brand : fromNetwork.Brands)
                this.brandsUsed[ii++] = brand.BrandName;
        } else {
            this.brandsUsed = null;
        }
        this.sampleImages = fromNetwork.ArtWorkImages;
        this.phoneAlter = null;

        this.additionalInfo = null;
    }

    /**
     * Special constructor for a JsSpecialist (concrete) item.
     */
    public Specialist(JsSpecialist fromNetwork) {
        // IsFeatured maps to the tri-state isFavorite: null stays null, 0 gives false and any
        // other value gives true.
        super(fromNetwork.IsFeatured);

        this.id = fromNetwork.ID;
        // Role comes from the record here instead of the fixed 1 used by the other constructors.
        this.role = fromNetwork.RoleId;
        this.firstName = fromNetwork.FirstName;
        this.lastName = fromNetwork.LastName;
        this.email = fromNetwork.Email;
        this.phone = fromNetwork.Phone;
        this.avatarUrl = fromNetwork.AvatarPath;
        this.city = fromNetwork.City;
        this.lat = fromNetwork.Latitude;
        this.lng = fromNetwork.Longitude;
        this.streetType = fromNetwork.StreetType;
        this.street = fromNetwork.Street;
        this.house = fromNetwork.House;
        this.apartment = fromNetwork.Apartment;
        this.rating = fromNetwork.Rating;
        this.numberRated = fromNetwork.NumberRated;
        this.brandsUsed = fromNetwork.BrandsUsed;
        this.sampleImages = fromNetwork.SampleImages;
        this.phoneAlter = fromNetwork.PhoneAlter;

        this.additionalInfo = fromNetwork.AdditionalInfo;
    }
}
