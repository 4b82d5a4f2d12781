/*
 * Plain field holder for one specialist: identity and role, name and contact data, address and
 * coordinates, image paths and brands, and a rating with its count. The status flags are ints,
 * except IsFeatured, a boxed Integer that can be null.
 */
package ua.com.calvino.model.json;

public class JsSpecialist
{
    public int ID;
    public int RoleId;
    public String AvatarPath;
    public int IsLocked;
    public int IsConfirmed;
    public Integer IsFeatured;
    public int IsDeleted;
    public String FirstName;
    public String LastName;
    public String City;
    public String Street;
    public int StreetType;
    public String House;
    public String Apartment;
    public String PhoneAlter;
    public String Phone;
    public String Email;
    public String AdditionalInfo;
    public String[] SampleImages;
    public String[] BrandsUsed;
    public double Longitude;
    public double Latitude;
    public long DeadLineDate;
    public float Rating;
    public int NumberRated;
}
