/*
 * Read by the Service and Specialist constructors. Price, ProcedureDuration and SpecialistAddress
 * are nullable. Brands is flattened to brand names by Specialist.
 */
package ua.com.calvino.model.json;

/**
 * A narrowed specialist's response structure (<code>Records</code> item).
 */
public class JsFilter {
    public int ServiceId;
    public String ProcedureName;
    public Float Price;
    public Integer ProcedureDuration;
    public JsSpecialOffer[] SpecialOffers;
    public JsBrand[] Brands;
    public int SpecialistId;
    public String SpecialistFirstName;
    public String SpecialistLastName;
    public String AvatarPath;
    public float SpecialistRate;
    public JsAddress SpecialistAddress;
    public String[] ArtWorkImages;

}
