/*
 * Specialist registration body that copies each argument unchanged into its field. The address is
 * split into street type id, street, house number and apartment number, alongside boxed
 * coordinates.
 */
package ua.com.calvino.model.json;

public class JsBodyRegisterSpecialist {
    public String Email;
    public String Password;
    public String FirstName;
    public String LastName;
    public String Phone;
    public String City;
    public int StreetTypeID;
    public String Street;
    public String HouseNumber;
    public String ApartmentNumber;
    /**
     * Coordinates are boxed, so a missing location can stay null instead of defaulting to 0.
     */
    public Double Latitude;
    public Double Longitude;


    public JsBodyRegisterSpecialist(String email, String password, String firstName, String lastName,
                                    String phone, String city, int streetType, String street, String house, String apartment,
                                    Double latitude, Double longitude)   {
        Email = email;
        Password = password;
        FirstName = firstName;
        LastName = lastName;
        Phone = phone;
        City = city;
        StreetTypeID = streetType;
        Street = street;
        HouseNumber = house;
        ApartmentNumber = apartment;
        Latitude = latitude;
        Longitude = longitude;
    }
}
