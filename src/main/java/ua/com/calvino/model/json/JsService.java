/*
 * Plain field holder for one service record: price, rating and duration, together with the ids and
 * names of its specialist, brand and procedure, plus address, coordinates, images, tags and phone.
 * IsFeatured is a boxed Integer, so unlike the int fields it can be null.
 */
package ua.com.calvino.model.json;

public class JsService
{
    public int ID;
    public float Price;
    public int SpecialistId;
    public String SpecialistName;
    public int BrandID;
    public String BrandName;
    public int ProcedureId;
    public String ProcedureName;
    public float Rating;
    public Integer IsFeatured;
    public int ServiceStatus;
    public int ServiceCategory;
    public String[] ServiceImages;
    public String ProcedureDescription;
    public String AdditionalInfo;
    public String SpecCity;
    public String SpecStreet;
    public int SpecStreetType;
    public String SpecHomeNumber;
    public double Latitude;
    public double Longitude;
    public int Duration;
    public String SpecAvatarPath;
    public String[] Tags;
    public String Phone;
}
