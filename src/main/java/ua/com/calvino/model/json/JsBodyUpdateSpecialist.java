/*
 * Specialist update body that copies each argument as given into its field. The address is split
 * into street type id, street, house and apartment. Coordinates are boxed, so they can be null.
 */
package ua.com.calvino.model.json;

/**
 * Profile data for a specialist update (except email).
 */
public class JsBodyUpdateSpecialist {
    public long ID;
    public String FirstName;
    public String LastName;
    public String Phone;
    public String PhoneAlter;
    public String City;
    public String Street;
    public int StreetTypeID;
    public String HouseNumber;
    public String ApartmentNumber;
    public String AvatarPath;
    public String AdditionalInfo;
    public int IsLocked;
    public Double Latitude;
    public Double Longitude;


    public JsBodyUpdateSpecialist(long id,  String firstName, String lastName, String phone, String phoneAlter,
                                  String city, int streetType, String street, String house, String apartment,
                                  String avatarPath, String additionalInfo, Double latitude, Double longitude)   {
        // Arrays and strings are stored as passed, with no trimming or validation.
        ID = id;
        FirstName = firstName;
        LastName = lastName;
        Phone = phone;
        PhoneAlter = phoneAlter;
        City = city;
        StreetTypeID = streetType;
        Street = street;
        HouseNumber = house;
        ApartmentNumber = apartment;
        AvatarPath = avatarPath;
        AdditionalInfo = additionalInfo;
        // IsLocked is fixed at 0, and no constructor argument sets it.
        IsLocked = 0;
        Latitude = latitude;
        Longitude = longitude;
    }
}
